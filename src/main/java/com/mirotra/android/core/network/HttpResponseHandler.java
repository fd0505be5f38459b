/*
 * Bridges a worker thread and the code waiting for a response. The worker calls sendStart, then
 * sendResponse or sendFailure, then sendFinish; each becomes a Runnable that deliver posts to the
 * Looper captured at construction, or runs at once. The cancelled flag, set by sendCancelMessage,
 * is checked when a success or failure runs, so results already posted are dropped too.
 */
package com.mirotra.android.core.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * Receives the result of one request. The send*Message methods may be called from any thread;
 * the on* callbacks run on the thread that created the handler when it has a Looper (the UI
 * thread for screens), otherwise directly on the calling thread.
 */
public abstract class HttpResponseHandler<T> {
    private static final String TAG = "HttpResponseHandler";

    private final Handler handler;
    private HttpRequestCoreWrapper requestWrapper;
    /**
     * Volatile because it is written on the cancelling thread and read by callbacks on the
     * delivery thread.
     */
    private volatile boolean cancelled = false;

    public HttpResponseHandler() {
        Looper looper = Looper.myLooper();
        // The Looper comes from the constructing thread. A handler built on the UI thread posts
        // callbacks there; one built on a loader thread with no Looper, as in
        // RecyclingUtils.download, runs them synchronously inside the send calls.
        handler = looper == null ? null : new Handler(looper);
    }

    /**
     * Called by HttpRequestCoreWrapper.setResponseHandler; getRequestWrapper returns the same
     * wrapper.
     */
    public void setHttpRequestWrapper(HttpRequestCoreWrapper requestWrapper) {
        this.requestWrapper = requestWrapper;
    }

    public HttpRequestCoreWrapper getRequestWrapper() {
        return requestWrapper;
    }

    /**
     * Turns the body into the result type. Runs on the worker thread.
     */
    protected abstract T parseResponse(int statusCode, HttpEntity entity);

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onCancel() {
    }

    public void onSuccess(T content) {
    }

    public void onSuccess(int statusCode, T content) {
        // Subclasses may override either overload; this one forwards, so an override of
        // onSuccess(T) still gets called.
        onSuccess(content);
    }

    /**
     * Only logs; subclasses report the failure themselves.
     */
    public void onFailure(Throwable error, T content) {
        Log.w(TAG, "onFailure(), error: " + error);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void sendStartMessage() {
        deliver(new Runnable() {
            public void run() {
                onStart();
            }
        });
    }

    public void sendFinishMessage() {
        deliver(new Runnable() {
            public void run() {
                onFinish();
            }
        });
    }

    /**
     * Marks the handler cancelled, so no success or failure follows, and delivers onCancel.
     */
    public void sendCancelMessage() {
        cancelled = true;
        deliver(new Runnable() {
            public void run() {
                onCancel();
            }
        });
    }

    /**
     * Reads the body here, then delivers onSuccess for a status below 300 and onFailure otherwise.
     */
    public void sendResponseMessage(HttpResponse response) {
        final StatusLine status = response.getStatusLine();
        final T body = parseResponse(status.getStatusCode(), response.getEntity());
        // The body is parsed before this check, so an error status still hands its parsed content
        // to onFailure. For example, a 404 gives HttpResponseException(404, reason phrase).
        if (status.getStatusCode() < 300) {
            deliver(new Runnable() {
                public void run() {
                    if (!cancelled) {
                        onSuccess(status.getStatusCode(), body);
                    }
                }
            });
        } else {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(),
                    status.getReasonPhrase()), body);
        }
    }

    public void sendFailureMessage(final Throwable error, final T content) {
        deliver(new Runnable() {
            public void run() {
                // The flag filters only results; start, cancel and finish callbacks always run.
                if (!cancelled) {
                    onFailure(error, content);
                }
            }
        });
    }

    /**
     * Runs r on the creating thread's Looper, or right away when that thread had none.
     */
    private void deliver(Runnable r) {
        if (handler == null) {
            r.run();
        } else {
            // Posted runnables run in posting order, so start, result and finish arrive as sent.
            handler.post(r);
        }
    }
}
