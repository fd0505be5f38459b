package com.mirotra.android.core.network.http;

import com.mirotra.android.core.network.HttpRequestCoreWrapper;
import com.mirotra.android.core.network.HttpResponseHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * The same transport as AsyncHttpClient over java.net.HttpURLConnection, chosen by
 * HttpManager.urlConnectionEnable. Async requests use the pool of their priority.
 */
public class HttpUrlConnectionUtils {
    private static final int TIMEOUT = 30000;

    private static final List<Future<?>> requestList = new LinkedList<Future<?>>();

    public static void execute(HttpRequestCoreWrapper requestWrapper) {
        HttpClientFactory.getThreadPoolExecutor(requestWrapper.getPriority())
                .execute(newTask(requestWrapper));
    }

    public static void executeSync(HttpRequestCoreWrapper requestWrapper) {
        newTask(requestWrapper).run();
    }

    public static void stopAll(boolean mayInterruptIfRunning) {
        List<Future<?>> copy;
        synchronized (requestList) {
            copy = new ArrayList<Future<?>>(requestList);
        }
        for (Future<?> f : copy) {
            f.cancel(mayInterruptIfRunning);
        }
    }

    private static FutureTask<Object> newTask(final HttpRequestCoreWrapper w) {
        FutureTask<Object> task = new AsyncHttpClient.RequestTask(w, new Runnable() {
            public void run() {
                makeRequest(w);
            }
        }, requestList);
        w.setRequestFuture(task);
        return task;
    }

    private static void makeRequest(HttpRequestCoreWrapper w) {
        HttpResponseHandler<?> handler = w.getResponseHandler();
        HttpURLConnection conn = null;
        try {
            if (handler != null) {
                handler.sendStartMessage();
            }
            if (AsyncHttpClient.isHostGone(w)) {
                if (handler != null) {
                    handler.sendCancelMessage();
                }
                return;
            }
            boolean hasBody = w.getType() == HttpRequestCoreWrapper.HttpType.Post
                    || w.getType() == HttpRequestCoreWrapper.HttpType.Put;
            conn = (HttpURLConnection) new URL(hasBody ? w.getUrl()
                    : AsyncHttpClient.getUrlWithQuery(w)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(w.getType().name().toUpperCase(Locale.US));
            Map<String, String> headers = w.getHeadersMap();
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (w.getContentType() != null && conn.getRequestProperty("Content-Type") == null) {
                conn.setRequestProperty("Content-Type", w.getContentType());
            }
            if (w.getGzipEnable()) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            HttpEntity body = hasBody ? AsyncHttpClient.buildEntity(w) : null;
            if (body != null) {
                if (body.getContentType() != null && conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                body.writeTo(out);
                out.close();
            }
            int code = conn.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code,
                    conn.getResponseMessage());
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                boolean gzip = "gzip".equalsIgnoreCase(conn.getContentEncoding());
                BasicHttpEntity entity = new BasicHttpEntity();
                entity.setContent(gzip ? new GZIPInputStream(in) : in);
                entity.setContentLength(gzip ? -1 : conn.getContentLength());
                entity.setContentType(conn.getContentType());
                response.setEntity(entity);
            }
            if (handler != null && !Thread.currentThread().isInterrupted()) {
                if (AsyncHttpClient.isHostGone(w)) {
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
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
