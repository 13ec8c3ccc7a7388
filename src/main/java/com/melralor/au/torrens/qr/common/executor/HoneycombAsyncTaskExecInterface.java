package com.melralor.au.torrens.qr.common.executor;

import android.os.AsyncTask;

/**
 * Honeycomb implementation of {@link AsyncTaskExecInterface}; substitute this for
 * {@link DefaultAsyncTaskExecInterface} as needed.
 */
public final class HoneycombAsyncTaskExecInterface implements AsyncTaskExecInterface {

    @Override
    public <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
        // The thread pool executor lets several tasks run in parallel instead of queuing serially.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
