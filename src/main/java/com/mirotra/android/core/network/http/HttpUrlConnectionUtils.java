/*
 * Forwards execute, executeSync and stopAll unchanged to the HttpClientUtils singleton, so this
 * transport behaves exactly like the HttpClient one.
 */
package com.mirotra.android.core.network.http;

import com.mirotra.android.core.network.HttpRequestCoreWrapper;

/**
 * The transport HttpManager picks when urlConnectionEnable is set. Nothing sets that flag, so
 * requests go on to the HttpClient transport.
 */
public class HttpUrlConnectionUtils {

    public static void execute(HttpRequestCoreWrapper requestWrapper) {
        HttpClientUtils.getInstance().execute(requestWrapper);
    }

    public static void executeSync(HttpRequestCoreWrapper requestWrapper) {
        HttpClientUtils.getInstance().executeSync(requestWrapper);
    }

    public static void stopAll(boolean mayInterruptIfRunning) {
        HttpClientUtils.getInstance().stopAll(mayInterruptIfRunning);
    }
}
