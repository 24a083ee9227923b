/*
 * Runs an AsyncTask on the shared thread pool executor, so several tasks run in parallel instead
 * of one after another on the default serial executor.
 */
package com.melvenix.android.util;

import android.os.AsyncTask;

/**
 * 以线程池方式并行执行 AsyncTask
 */
public class AsyncTaskUtils {

    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeAsyncTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
