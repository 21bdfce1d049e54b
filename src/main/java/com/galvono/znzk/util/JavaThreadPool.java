/*
 * Process-wide cached pool. Each task runs on an idle thread or on a new one, with no upper limit,
 * so no task waits in a queue behind others.
 */
package com.galvono.znzk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JavaThreadPool {
    private static final JavaThreadPool instance = new JavaThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static JavaThreadPool getInstance() {
        return instance;
    }

    public void excute(Runnable runnable) {
        executor.execute(runnable);
    }
}
