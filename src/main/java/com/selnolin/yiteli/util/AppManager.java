package com.selnolin.yiteli.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps a stack of the app's activities, newest on top, shared through one instance.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    /**
     * Synchronized, so two threads making the first call cannot create two instances.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Pushes an activity onto the stack.
     */
    public void addActivity(Activity activity) {
        // Stack.add appends at the end, which is the top of the stack.
        activityStack.add(activity);
    }
}
