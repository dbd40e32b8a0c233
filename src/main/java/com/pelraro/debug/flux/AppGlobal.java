package com.pelraro.debug.flux;

import com.pelraro.debug.flux.stores.TodoStore;

/**
 * Eagerly created singleton; the counters are plain public ints with no synchronization.
 */
public class AppGlobal {
    public TodoStore todoStore = new TodoStore();

    private static AppGlobal ourInstance = new AppGlobal();

    public int activityCount = 0;

    public int dummyCount = 0;

    public static AppGlobal getInstance() {
        return ourInstance;
    }

    private AppGlobal() {
    }
}
