/*
 * Runs the task that newTask builds straight on the caller's thread, so sendRequest does not
 * return until that task's run() has finished.
 */
package com.mirotra.android.core.network.http;

import com.mirotra.android.core.network.HttpRequestCoreWrapper;

/**
 * Runs the request on the calling thread; the handler's callbacks come before sendRequest
 * returns when that thread has no Looper.
 */
public class SyncHttpClient extends AsyncHttpClient {

    @Override
    public void sendRequest(HttpRequestCoreWrapper requestWrapper) {
        newTask(requestWrapper).run();
    }
}
