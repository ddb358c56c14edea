package com.selnolin.yiteli.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (user id, token, name, guide state...), in one preferences file.
 */
public class PreferencesUtils {
    /**
     * Every method here reads and writes this one file; renaming it leaves values saved under the
     * old name unread.
     */
    private static final String NAME = "yiteli";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Returns the saved value, or null when none is saved. */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * Returns defaultValue only when the key has no saved value.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit writes at once and returns false when the write fails; the same holds for
        // putBoolean.
        return prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }
}
