/*
 * Starts an AsyncTask with its parameters through a replaceable strategy.
 */
package com.melralor.au.torrens.qr.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T, ?, ?> paramAsyncTask, T... params);
}
