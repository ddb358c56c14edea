package com.selnolin.yiteli.util;

import android.content.Context;

/**
 * A single shared image loader handle. Callers only obtain it; the images themselves are loaded
 * with Universal Image Loader.
 */
public class AsyncImageLoader {

    private static AsyncImageLoader instance;

    private AsyncImageLoader() {
    }

    /**
     * Returns the shared instance. The context is accepted for the callers' sake and not kept.
     */
    public static synchronized AsyncImageLoader getInstance(Context context) {
        // Created on the first call; synchronized keeps concurrent first calls to one instance.
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }
}
