/*
 * Builds HTTP request wrappers through static factory methods and sends their execution to one of
 * two transport backends. Each get, post, download and upload overload fills in defaults (null
 * context, Normal priority, null params, headers and host) and hands off to its longest form. That
 * form creates an HttpRequestCoreWrapper and configures it with chained setters, and nothing is
 * sent at build time. A wrapper's own execute or executeSync later calls back into the shared
 * singleton, whose urlConnectionEnable flag picks HttpUrlConnectionUtils or HttpClientUtils. The
 * singleton also holds the Context passed to initContext.
 */
package com.mirotra.android.core.network;

import android.content.Context;
import android.util.Log;

import com.mirotra.android.core.network.http.HttpClientUtils;
import com.mirotra.android.core.network.http.HttpUrlConnectionUtils;
import com.mirotra.android.core.network.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpManager {

    private static final String TAG = "HttpManager";
    /**
     * The single shared instance is created lazily by initContext or getInstance. Both methods are
     * synchronized, so concurrent first calls still produce only one object.
     */
    private static HttpManager INSTANCE = null;

    /**
     * Creates the singleton if needed, then overwrites its stored context on every call, so the
     * most recent context wins.
     */
    public static synchronized void initContext(Context context) {
        if(null == INSTANCE) {
            INSTANCE = new HttpManager();
        }

        INSTANCE.context = context;
    }

    /**
     * Returns null until initContext has supplied a context, because getInstance alone creates an
     * instance whose context is still null.
     */
    public static Context getContext() {
        return HttpManager.getInstance().context;
    }

    public static synchronized HttpManager getInstance() {
        if(null == INSTANCE) {
            INSTANCE = new HttpManager();
        }
        return INSTANCE;
    }

    public static HttpRequestCoreWrapper get(String url, HttpResponseHandler<?> responseHandler) {
        return get(null, url, responseHandler);
    }

    public static HttpRequestCoreWrapper get(Context c, String url, HttpResponseHandler<?> responseHandler) {
        return get(c, url, responseHandler, HttpRequestCoreWrapper.HttpPriority.Normal);
    }

    public static HttpRequestCoreWrapper get(String url, HttpResponseHandler<?> responseHandler, HttpRequestCoreWrapper.HttpPriority priority) {
        return get(null, url, responseHandler, priority);
    }

    public static HttpRequestCoreWrapper get(Context c, String url, HttpResponseHandler<?> responseHandler, HttpRequestCoreWrapper.HttpPriority priority) {
        return get(c, url, responseHandler, priority, null, null, null);
    }

    /**
     * The context set here belongs to this one request and is separate from the singleton's
     * context. Attaching the params and the handler also links each of them back to this wrapper.
     */
    public static HttpRequestCoreWrapper get(Context c, String url, HttpResponseHandler<?> responseHandler, HttpRequestCoreWrapper.HttpPriority priority, RequestParams params, List<Header> headers, IRequestHost requestHost) {
        Log.d(TAG, "get(), url: " + url);
        HttpRequestCoreWrapper requestWrapper = new HttpRequestCoreWrapper(HttpRequestCoreWrapper.HttpType.Get, url);
        requestWrapper.setContext(c)
                    .setResponseHandler(responseHandler)
                    .setRequestParams(params)
                    .setHeaders(headers)
                    .setRequestHost(requestHost)
                    .setPriority(priority);

        return requestWrapper;
    }

    public static HttpRequestCoreWrapper post(String url, HttpResponseHandler<?> responseHandler) {
        return post(null, url, responseHandler);
    }

    public static HttpRequestCoreWrapper post(Context c, String url, HttpResponseHandler<?> responseHandler) {
        return post(c, url, responseHandler, HttpRequestCoreWrapper.HttpPriority.Normal);
    }

    public static HttpRequestCoreWrapper post(String url, HttpResponseHandler<?> responseHandler, HttpRequestCoreWrapper.HttpPriority priority) {
        return post(null, url, responseHandler, priority);
    }

    public static HttpRequestCoreWrapper post(Context c, String url, HttpResponseHandler<?> responseHandler, HttpRequestCoreWrapper.HttpPriority priority) {
        // The cast is required: a bare null as the sixth argument would match both the
        // RequestParams and the HttpEntity overloads, and the call would not compile.
        return post(c, url, responseHandler, priority, null, (RequestParams)null, null, null);
    }

    /**
     * Unlike get, headers come before params in this signature, so positional callers must keep
     * that order.
     */
    public static HttpRequestCoreWrapper post(Context c, String url, HttpResponseHandler<?> responseHandler,
                                              HttpRequestCoreWrapper.HttpPriority priority,
                                              List<Header> headers, RequestParams params,
                                              String contentType,
                                              IRequestHost requestHost) {
        Log.d(TAG, "post(), url: " + url);
        HttpRequestCoreWrapper requestWrapper = new HttpRequestCoreWrapper(HttpRequestCoreWrapper.HttpType.Post, url);
        requestWrapper.setContext(c)
                    .setResponseHandler(responseHandler)
                    .setRequestParams(params)
                    .setHeaders(headers)
                    .setRequestHost(requestHost)
                    .setPriority(priority)
                    .setContentType(contentType)
                    ;

        return requestWrapper;
    }

    /**
     * This variant carries a raw HttpEntity instead of RequestParams, so the wrapper's params stay
     * null unless they are set later.
     */
    public static HttpRequestCoreWrapper post(Context c, String url, HttpResponseHandler<?> responseHandler,
                                             HttpRequestCoreWrapper.HttpPriority priority,
                                             List<Header> headers, HttpEntity entity, String contentType,
                                             IRequestHost requestHost) {
        Log.d(TAG, "post(), url: " + url);
        HttpRequestCoreWrapper requestWrapper = new HttpRequestCoreWrapper(HttpRequestCoreWrapper.HttpType.Post, url);
        requestWrapper.setContext(c)
                .setResponseHandler(responseHandler)
                .setHeaders(headers)
                .setHttpEntity(entity)
                .setContentType(contentType)
                .setRequestHost(requestHost)
                .setPriority(priority)
        ;

        return requestWrapper;
    }



    public static HttpRequestCoreWrapper download(String url, String saveFilePath, HttpResponseHandler<?> responseHandler) {
        return download(null, url, saveFilePath, responseHandler);
    }

    public static HttpRequestCoreWrapper download(Context c, String url, String saveFilePath, HttpResponseHandler<?> responseHandler) {
        return download(c, url, saveFilePath, responseHandler, HttpRequestCoreWrapper.HttpPriority.Normal, null);
    }

    /**
     * A download is sent as a GET. downloadFile stores the save path in RequestParams, which it
     * creates on demand because this path never sets params explicitly.
     */
    public static HttpRequestCoreWrapper download(Context c, String url, String saveFilePath, HttpResponseHandler<?> responseHandler, HttpRequestCoreWrapper.HttpPriority priority, IRequestHost requestHost) {
        Log.d(TAG, "download(), url: " + url + ", saveFilePath: " + saveFilePath);
        HttpRequestCoreWrapper requestWrapper = new HttpRequestCoreWrapper(HttpRequestCoreWrapper.HttpType.Get, url);
        requestWrapper.setContext(c)
                .setResponseHandler(responseHandler)
                .setRequestHost(requestHost)
                .setPriority(priority)
                .downloadFile(saveFilePath);

        return requestWrapper;
    }

    public static HttpRequestCoreWrapper upload(String url, String uploadFilePath, HttpResponseHandler<?> responseHandler) {
        return upload(null, url, uploadFilePath, responseHandler);
    }

    public static HttpRequestCoreWrapper upload(Context c, String url, String uploadFilePath, HttpResponseHandler<?> responseHandler) {
        return upload(c, url, uploadFilePath, responseHandler, HttpRequestCoreWrapper.HttpPriority.Normal, null);
    }

    /**
     * An upload is sent as a POST, with the file path stored in params that are created on demand
     * in the same way.
     */
    public static HttpRequestCoreWrapper upload(Context c, String url, String uploadFilePath, HttpResponseHandler<?> responseHandler, HttpRequestCoreWrapper.HttpPriority priority, IRequestHost requestHost) {
        Log.d(TAG, "upload(), url: " + url + ", uploadFilePath: " + uploadFilePath);
        HttpRequestCoreWrapper requestWrapper = new HttpRequestCoreWrapper(HttpRequestCoreWrapper.HttpType.Post, url);
        requestWrapper.setContext(c)
                .setResponseHandler(responseHandler)
                .setRequestHost(requestHost)
                .setPriority(priority)
                .uploadFile(uploadFilePath);

        return requestWrapper;
    }



    /**
     * The constructor is private, so instances come only from getInstance or initContext.
     */
    private HttpManager() {
    }

    /**
     * Reads the flag through INSTANCE, which is this object when reached through getInstance. A
     * null wrapper is ignored without error. The log line runs only on the HttpClientUtils branch.
     */
    protected void execute(HttpRequestCoreWrapper requestWrapper) {
        if(null != requestWrapper) {
            if(INSTANCE.urlConnectionEnable) {
                HttpUrlConnectionUtils.execute(requestWrapper);
            } else {
                HttpClientUtils.getInstance().execute(requestWrapper);
                Log.e(TAG,"Request Body:::::::::::"+requestWrapper.getContentType()+"URL"+requestWrapper.getUrl());
            }
        }
    }

    /**
     * Same routing as execute, but it calls the blocking executeSync of whichever backend the flag
     * selects.
     */
    protected void executeSync(HttpRequestCoreWrapper requestWrapper) {
        if(null != requestWrapper) {
            if(INSTANCE.urlConnectionEnable) {
                HttpUrlConnectionUtils.executeSync(requestWrapper);
            } else {
                HttpClientUtils.getInstance().executeSync(requestWrapper);
            }
        }
    }

    /**
     * Stops requests only on the backend the flag currently selects; the other backend is not
     * called.
     */
    public static void stopAll(boolean mayInterruptIfRunning) {
        if(INSTANCE.urlConnectionEnable) {
            HttpUrlConnectionUtils.stopAll(mayInterruptIfRunning);
        } else {
            HttpClientUtils.getInstance().stopAll(mayInterruptIfRunning);
        }
    }

    private Context context = null;
    /**
     * Public and mutable, and false by default, so HttpClientUtils handles requests unless a
     * caller sets it to true. Flipping it while requests are running makes stopAll address a
     * different backend from the one running them.
     */
    public boolean urlConnectionEnable = false;
}
