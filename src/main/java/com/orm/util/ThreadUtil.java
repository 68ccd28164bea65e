/*
 * Runs one task on a fresh background thread and returns its Future, so callers can wait for the
 * result or cancel it.
 */
package com.orm.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ThreadUtil {
    private ThreadUtil(){

    }

    /**
     * Each call makes its own executor, so tasks never queue behind one another.
     */
    public static Future doInBackground(Callable callerFunction) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future future = executorService.submit(callerFunction);
        // the submitted task still runs; the thread ends after it
        executorService.shutdown();
        return future;
    }
}
