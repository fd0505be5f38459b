package com.mirotra.android.core.network.http;

import android.content.Context;

import com.mirotra.android.core.network.HttpRequestCoreWrapper;
import com.mirotra.android.core.network.HttpResponseHandler;
import com.mirotra.android.core.network.IRequestHost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sends a request on its thread pool with a DefaultHttpClient and reports to the wrapper's
 * response handler. Each request's Future is stored on the wrapper, so wrapper.cancel works.
 */
public class AsyncHttpClient {
    private static final int TIMEOUT = 30000;
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    private ExecutorService threadPool;
    /** Requests not yet finished; each task removes itself when done. */
    private final List<Future<?>> requestList = new LinkedList<Future<?>>();

    public AsyncHttpClient() {
    }

    public void setThreadPool(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }

    public void sendRequest(HttpRequestCoreWrapper requestWrapper) {
        threadPool.execute(newTask(requestWrapper));
    }

    /**
     * Cancels this client's unfinished requests made with the given Context.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        for (Future<?> f : copyRequests()) {
            if (((RequestTask) f).requestWrapper.getContext() == context) {
                f.cancel(mayInterruptIfRunning);
            }
        }
    }

    public void stopAllRequest(boolean mayInterruptIfRunning) {
        for (Future<?> f : copyRequests()) {
            f.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * A task that runs the request, registered here and stored on the wrapper.
     */
    protected FutureTask<Object> newTask(final HttpRequestCoreWrapper requestWrapper) {
        RequestTask task = new RequestTask(requestWrapper, new Runnable() {
            public void run() {
                makeRequest(requestWrapper);
            }
        }, requestList);
        requestWrapper.setRequestFuture(task);
        return task;
    }

    private List<Future<?>> copyRequests() {
        synchronized (requestList) {
            return new ArrayList<Future<?>>(requestList);
        }
    }

    /**
     * Runs on the calling thread: start, the call, then response or failure, then finish.
     */
    private void makeRequest(HttpRequestCoreWrapper w) {
        HttpResponseHandler<?> handler = w.getResponseHandler();
        DefaultHttpClient client = createHttpClient();
        try {
            if (handler != null) {
                handler.sendStartMessage();
            }
            if (isHostGone(w)) {
                if (handler != null) {
                    handler.sendCancelMessage();
                }
                return;
            }
            HttpResponse response = client.execute(buildRequest(w));
            HttpEntity entity = response.getEntity();
            if (entity != null && entity.getContentEncoding() != null
                    && entity.getContentEncoding().getValue().toLowerCase().contains("gzip")) {
                response.setEntity(new GzipEntity(entity));
            }
            if (handler != null && !Thread.currentThread().isInterrupted()) {
                if (isHostGone(w)) {
                    handler.sendCancelMessage();
                } else {
                    handler.sendResponseMessage(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                handler.sendFailureMessage(e, null);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (handler != null) {
                handler.sendFailureMessage(e, null);
            }
        } finally {
            if (handler != null) {
                handler.sendFinishMessage();
            }
            client.getConnectionManager().shutdown();
        }
    }

    private static DefaultHttpClient createHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        return new DefaultHttpClient(httpParams);
    }

    static boolean isHostGone(HttpRequestCoreWrapper w) {
        IRequestHost host = w.getRequestHost();
        return host != null && !host.isActive();
    }

    /**
     * The URL with the params' fields as a query string, for requests without a body.
     */
    static String getUrlWithQuery(HttpRequestCoreWrapper w) {
        String url = w.getUrl();
        RequestParams params = w.getRequestParams();
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        return url;
    }

    /**
     * The wrapper's own entity, else the upload file, else the params' fields url-encoded.
     */
    static HttpEntity buildEntity(HttpRequestCoreWrapper w) throws IOException {
        HttpEntity entity = w.getHttpEntity();
        RequestParams params = w.getRequestParams();
        if (entity == null && params != null) {
            if (params.getUploadFilePath() != null) {
                String type = w.getContentType() != null ? w.getContentType() : "application/octet-stream";
                entity = new FileEntity(new File(params.getUploadFilePath()), type);
            } else if (params.getParamString().length() > 0) {
                StringEntity form = new StringEntity(params.getParamString(), "UTF-8");
                form.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
                entity = form;
            }
        }
        return entity;
    }

    private static HttpUriRequest buildRequest(HttpRequestCoreWrapper w) throws IOException {
        HttpUriRequest request;
        switch (w.getType()) {
        case Post:
        case Put:
            HttpEntityEnclosingRequestBase withBody = w.getType() == HttpRequestCoreWrapper.HttpType.Post
                    ? new HttpPost(w.getUrl()) : new HttpPut(w.getUrl());
            withBody.setEntity(buildEntity(w));
            request = withBody;
            break;
        case Delete:
            request = new HttpDelete(getUrlWithQuery(w));
            break;
        default:
            request = new HttpGet(getUrlWithQuery(w));
        }
        Header[] headers = w.getHeaders();
        if (headers != null) {
            request.setHeaders(headers);
        }
        if (w.getContentType() != null && !request.containsHeader(HEADER_CONTENT_TYPE)) {
            request.setHeader(HEADER_CONTENT_TYPE, w.getContentType());
        }
        if (w.getGzipEnable()) {
            request.addHeader("Accept-Encoding", "gzip");
        }
        return request;
    }

    /**
     * Cancelling also cancels the handler, so it hears onCancel and no result.
     */
    static class RequestTask extends FutureTask<Object> {
        final HttpRequestCoreWrapper requestWrapper;
        private final Collection<Future<?>> registry;

        RequestTask(HttpRequestCoreWrapper requestWrapper, Runnable body, Collection<Future<?>> registry) {
            super(body, null);
            this.requestWrapper = requestWrapper;
            this.registry = registry;
            synchronized (registry) {
                registry.add(this);
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean cancelled = super.cancel(mayInterruptIfRunning);
            HttpResponseHandler<?> handler = requestWrapper.getResponseHandler();
            if (cancelled && handler != null) {
                handler.sendCancelMessage();
            }
            return cancelled;
        }

        @Override
        protected void done() {
            synchronized (registry) {
                registry.remove(this);
            }
        }
    }

    private static class GzipEntity extends HttpEntityWrapper {
        GzipEntity(HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            return -1;
        }
    }
}
