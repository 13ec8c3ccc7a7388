package com.melralor.au.torrens.qr.common.executor;

import android.os.AsyncTask;

/**
 * {@link AsyncTaskExecInterface} that uses the default API to run an {@link AsyncTask}.
 * This can be replaced by an alternative version.
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

    @Override
    public <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
        // Plain execute uses the platform default executor, which runs tasks one at a time.
        task.execute(params);
    }
}
