/*
 * Lazily creates one process-wide DebugSingleton with double-checked locking; whichever
 * getInstance overload runs first decides whether it holds a context, and later calls get that
 * same object whatever they pass.
 */
package com.pelraro.debug;

import android.content.Context;

public class DebugSingleton {
    private static DebugSingleton instance = null;
    private Context context;

    private DebugSingleton() {}

    private DebugSingleton(Context c) {
        context = c;
    }

    public static DebugSingleton getInstance() {
        if (instance == null) {
            synchronized (DebugSingleton.class) {
                if (instance == null) {
                    instance = new DebugSingleton();
                }
            }
        }

        return instance;
    }

    public static DebugSingleton getInstance(Context c) {
        if (instance == null) {
            synchronized (DebugSingleton.class) {
                if (instance == null) {
                    // Keeps the application context rather than c itself.
                    instance = new DebugSingleton(c.getApplicationContext());
                }
            }
        }

        return instance;
    }
}
