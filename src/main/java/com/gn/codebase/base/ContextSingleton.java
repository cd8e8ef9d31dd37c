package com.gn.codebase.base;

import android.content.Context;

public class ContextSingleton {
    private ContextSingleton(Context context) {

    }

    public static ContextSingleton instance;

    /**
     * The context is ignored. The first call creates the one instance; synchronization makes
     * concurrent callers share it.
     */
    public synchronized static ContextSingleton getInstance(Context context) {

        if (instance == null) {

            instance = new ContextSingleton(context);
        }
        return instance;
    }
}
