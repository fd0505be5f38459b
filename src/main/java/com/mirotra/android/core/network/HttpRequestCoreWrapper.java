/*
 * Holds everything that describes one HTTP request: method, URL, priority, params or entity,
 * headers, content type, handler, host and an arbitrary caller data object. Every setter returns
 * this, so a request can be built in one chained expression. Calling execute passes the wrapper to
 * the HttpManager singleton, which dispatches it to a backend. The wrapper keeps the Future given
 * through setRequestFuture so that cancel can stop the request. Attaching params or a response
 * handler links each one back to this wrapper, creating a two-way reference.
 */
package com.mirotra.android.core.network;

import android.content.Context;

import com.mirotra.android.core.network.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class HttpRequestCoreWrapper {

    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ENCODING_GZIP = "gzip";

    public enum HttpType {
        Get, Post, Put, Delete
    }

    public enum HttpPriority {
        Foreground, Normal, Background
    }

    /**
     * Only type and url are set here; the other fields keep their defaults, such as Normal
     * priority, gzip off and no params or headers.
     */
    public HttpRequestCoreWrapper(HttpType type, String url) {
        this.type = type;
        this.url = url;
    }

    /**
     * Params are created on first need, so this works without a prior setRequestParams. A later
     * setRequestParams would replace those params and lose the save path.
     */
    public HttpRequestCoreWrapper downloadFile(String saveFilePath) {
        _getRequestParams().downloadFile(saveFilePath);
        return this;
    }

    public HttpRequestCoreWrapper uploadFile(String uploadFilePath) {
        _getRequestParams().uploadFile(uploadFilePath);
        return this;
    }

    public HttpRequestCoreWrapper setContext(Context context) {
        this.context = context;
        return this;
    }

    public Context getContext() {
        return this.context;
    }

    public HttpRequestCoreWrapper setType(HttpType type) {
        this.type = type;
        return this;
    }

    public HttpType getType() {
        return this.type;
    }

    public HttpRequestCoreWrapper setPriority(HttpPriority priority) {
        this.priority = priority;
        return this;
    }

    public HttpPriority getPriority() {
        return this.priority;
    }

    public HttpRequestCoreWrapper setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return this.url;
    }

    public HttpRequestCoreWrapper setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getContentType() {
        return this.contentType;
    }

    /**
     * Replaces any earlier params, including values added by addRequestParams, downloadFile or
     * uploadFile. Passing null clears them.
     */
    public HttpRequestCoreWrapper setRequestParams(RequestParams params) {
        this.params = params;
        if(null!=this.params) {
            this.params.setRequestWrapper(this);
        }
        return this;
    }

    public HttpRequestCoreWrapper addRequestParams(String name, String value) {
        this._getRequestParams().put(name, value);
        return this;
    }

    public RequestParams getRequestParams() {
        return this.params;
    }

    public HttpRequestCoreWrapper setResponseHandler(HttpResponseHandler<?> responseHandler) {
        this.responseHandler = responseHandler;
        if(null!=this.responseHandler) {
            this.responseHandler.setHttpRequestWrapper(this);
        }
        return this;
    }

    public HttpResponseHandler<?> getResponseHandler() {
        return this.responseHandler;
    }

    public HttpRequestCoreWrapper setRequestHost(IRequestHost requestHost) {
        this.requestHost = requestHost;
        return this;
    }

    public IRequestHost getRequestHost() {
        return this.requestHost;
    }

    /**
     * Stores the caller's list itself, not a copy. A later addHeader appends to that same list
     * object, and a null argument removes all headers.
     */
    public HttpRequestCoreWrapper setHeaders(List<Header> headers) {
        this.headerList = headers;
        return this;
    }

    public HttpRequestCoreWrapper addHeader(String name, String value) {
        if(null==this.headerList) {
            this.headerList = new ArrayList<Header>();
        }

        this.headerList.add(new BasicHeader(name, value));
        return this;
    }

    /**
     * Returns null rather than an empty array when no header list exists.
     */
    public Header[] getHeaders() {
        Header[] headers = null;
        if(null!=this.headerList) {
            headers = new Header[this.headerList.size()];
            this.headerList.toArray(headers);
        }
        return headers;
    }

    /**
     * Duplicate names collapse to one entry: for two headers both named Cookie, the map keeps only
     * the value added last. Returns null when no header list exists.
     */
    public Map<String, String> getHeadersMap() {
        Map<String, String> map = null;
        if(null!=this.headerList) {
            map = new HashMap<String, String>();
            for(Header h : this.headerList) {
                map.put(h.getName(), h.getValue());
            }
        }
        return map;
    }

    public HttpRequestCoreWrapper setRequestFuture(Future<?> requestFuture) {
        this.requestFuture = requestFuture;
        return this;
    }

    public HttpRequestCoreWrapper setHttpEntity(HttpEntity entity) {
        this.entity = entity;
        return this;
    }

    public HttpEntity getHttpEntity() {
        return this.entity;
    }

    public HttpRequestCoreWrapper setData(Object data) {
        this.data = data;
        return this;
    }

    public Object getData() {
        return this.data;
    }

    public HttpRequestCoreWrapper setGzipEnable(boolean enable) {
        this.gzipEnable = enable;
        return this;
    }

    public boolean getGzipEnable() {
        return this.gzipEnable;
    }


    public HttpRequestCoreWrapper execute() {
        return this.execute(false);
    }

    /**
     * With sync true the call blocks in executeSync; with false it returns right after dispatch.
     * Both paths return this wrapper.
     */
    public HttpRequestCoreWrapper execute(boolean sync) {
        if(sync) {
            return this.executeSync();
        } else {
            HttpManager.getInstance().execute(this);
            return this;
        }
    }

    public HttpRequestCoreWrapper executeSync() {
        HttpManager.getInstance().executeSync(this);
        return this;
    }

    /**
     * Synchronized so that two concurrent cancels cannot both act on the same Future. Clearing the
     * field makes any repeat call a no-op until setRequestFuture supplies a new Future.
     */
    public synchronized void cancel(boolean mayInterruptIfRunning) {
        if(null != this.requestFuture) {
            this.requestFuture.cancel(mayInterruptIfRunning);
            this.requestFuture = null;
        }
    }



    /**
     * Lazily creates the params and links them back to this wrapper, so the download, upload and
     * addRequestParams paths never see null.
     */
    private RequestParams _getRequestParams() {
        if(null==this.params) {
            this.params = new RequestParams();
            this.params.setRequestWrapper(this);
        }
        return this.params;
    }

    private HttpType type = HttpType.Get;
    private String url;
    private RequestParams params;
    private HttpResponseHandler<?> responseHandler;
    private HttpPriority priority = HttpPriority.Normal;
    private Context context;
    private IRequestHost requestHost = null;
    private List<Header> headerList;
    private Future<?> requestFuture = null;
    private HttpEntity entity = null;
    private String contentType;
    private Object data = null;
    private boolean gzipEnable = false;
}
