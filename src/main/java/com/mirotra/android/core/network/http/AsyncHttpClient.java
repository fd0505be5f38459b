/*
 * Runs each HttpRequestCoreWrapper as a FutureTask on an injected thread pool. newTask registers
 * the task in requestList and gives it to the wrapper; done removes it, and a successful cancel
 * also tells the response handler. makeRequest uses a fresh DefaultHttpClient per request, builds
 * the GET or POST from the wrapper, and drives the handler's start, result and finish messages in
 * that order.
 */
package com.mirotra.android.core.network.http;

import android.content.Context;

import com.mirotra.android.core.network.HttpRequestCoreWrapper;
import com.mirotra.android.core.network.HttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Sends a request on its thread pool with a DefaultHttpClient and reports to the wrapper's
 * response handler. Each request's Future is stored on the wrapper, so wrapper.cancel works.
 */
public class AsyncHttpClient {
    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Must be set with setThreadPool before sendRequest, which dereferences it.
     */
    private ExecutorService threadPool;
    /** Requests not yet finished; each task removes itself when done. */
    private final List<Future<?>> requestList = new LinkedList<Future<?>>();

    public void setThreadPool(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }

    public void sendRequest(HttpRequestCoreWrapper requestWrapper) {
        // newTask registers the task before execute, so stopAllRequest can cancel it even while it
        // still waits in the pool queue.
        threadPool.execute(newTask(requestWrapper));
    }

    /**
     * HttpClientUtils makes one client per request and files it under that request's Context, so
     * every request of this client has that Context.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        // The context argument is ignored; every tracked request is stopped.
        stopAllRequest(mayInterruptIfRunning);
    }

    public void stopAllRequest(boolean mayInterruptIfRunning) {
        List<Future<?>> copy;
        synchronized (requestList) {
            // Cancelling runs done on this same thread, which removes the task from requestList.
            // Iterating a copy outside the lock avoids a ConcurrentModificationException from that
            // removal.
            copy = new ArrayList<Future<?>>(requestList);
        }
        for (Future<?> f : copy) {
            f.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * A task that runs the request, registered here and stored on the wrapper. Cancelling it also
     * cancels the handler, so the handler hears onCancel and no result.
     */
    protected FutureTask<Object> newTask(final HttpRequestCoreWrapper requestWrapper) {
        FutureTask<Object> task = new FutureTask<Object>(new Runnable() {
            public void run() {
                makeRequest(requestWrapper);
            }
        }, null) {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                // super.cancel returns false when the task already finished or was cancelled, so
                // the handler hears onCancel at most once.
                boolean cancelled = super.cancel(mayInterruptIfRunning);
                if (cancelled) {
                    requestWrapper.getResponseHandler().sendCancelMessage();
                }
                return cancelled;
            }

            @Override
            protected void done() {
                // done runs on normal completion, on an exception and on cancel, so every task
                // leaves the list.
                synchronized (requestList) {
                    requestList.remove(this);
                }
            }
        };
        synchronized (requestList) {
            requestList.add(task);
        }
        requestWrapper.setRequestFuture(task);
        return task;
    }

    /**
     * Runs on the calling thread: start, the call, then response or failure, then finish.
     */
    private static void makeRequest(HttpRequestCoreWrapper requestWrapper) {
        HttpResponseHandler<?> handler = requestWrapper.getResponseHandler();
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
        // A new client per request, with its connection manager shut down in finally, so no
        // connections outlive the call.
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        handler.sendStartMessage();
        try {
            HttpResponse response = client.execute(buildRequest(requestWrapper));
            handler.sendResponseMessage(response);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendFailureMessage(e, null);
        } finally {
            // Finish is sent on every path, after the result or failure.
            handler.sendFinishMessage();
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * A POST sends the wrapper's own entity, else the upload file, else the params' fields
     * url-encoded; a GET carries the fields as its query string.
     */
    private static HttpUriRequest buildRequest(HttpRequestCoreWrapper requestWrapper) throws IOException {
        RequestParams params = requestWrapper.getRequestParams();
        HttpUriRequest request;
        if (requestWrapper.getType() == HttpRequestCoreWrapper.HttpType.Post) {
            HttpPost post = new HttpPost(requestWrapper.getUrl());
            // The body is chosen in this order: the wrapper's entity, then the upload file, then
            // url-encoded fields. With none of these the POST has no body.
            if (requestWrapper.getHttpEntity() != null) {
                post.setEntity(requestWrapper.getHttpEntity());
            } else if (params != null && params.getUploadFilePath() != null) {
                post.setEntity(new FileEntity(new File(params.getUploadFilePath())));
            } else if (params != null) {
                post.setEntity(new UrlEncodedFormEntity(params.getFields(), "UTF-8"));
            }
            request = post;
        } else {
            String url = requestWrapper.getUrl();
            if (params != null && !params.getFields().isEmpty()) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(params.getFields(), "UTF-8");
            }
            request = new HttpGet(url);
        }
        Header[] headers = requestWrapper.getHeaders();
        if (headers != null) {
            request.setHeaders(headers);
        }
        if (requestWrapper.getContentType() != null) {
            // Applied after setHeaders, so this Content-Type replaces any Content-Type among the
            // wrapper's headers.
            request.setHeader("Content-Type", requestWrapper.getContentType());
        }
        return request;
    }
}
