/*
 * Sends requests as POST calls through the core HttpManager and delivers results and errors to the
 * request's response callback as JSON values. addRequest first checks connectivity, then
 * serializes the request into a byte entity that can report upload progress. It builds the HTTP
 * call with headers, a gzip flag and a priority derived from type and priority, then executes it.
 * The HTTP handler parses the UTF-8 body into JSON or puts an error object in its place, and
 * exceptions turn into error objects with a code and message. One shared instance is used, and
 * cancel or stop halt all calls through HttpManager.
 */
package com.mirotra.qzuser.network.http;

import android.text.TextUtils;
import android.util.Log;

import com.mirotra.android.core.network.BinaryHttpResponseHandler;
import com.mirotra.android.core.network.HttpManager;
import com.mirotra.android.core.network.HttpRequestCoreWrapper;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.AppInfo;
import com.mirotra.qzuser.network.INetProvider;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.INetUploadProgressResponse;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonParser;
import com.mirotra.qzuser.network.json.JsonValue;
import com.mirotra.qzuser.network.utils.ErrorCode;
import com.mirotra.qzuser.network.utils.ServiceError;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;

public class HttpProviderWrapper implements INetProvider {
    private static final String TAG = "HttpProviderWrapper";

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static HttpProviderWrapper INSTANCE = new HttpProviderWrapper();

    public static HttpProviderWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the process-wide http.keepAlive system property, so it applies to all java.net HTTP
     * connections in the app, not only to this class.
     */
    private HttpProviderWrapper() {
        // 配置http长连接
        System.setProperty("http.keepAlive", "true");
    }

    @Override
    public void addRequest(INetRequest request) {
        // Defaults to high priority, which getHttpPriority maps to Foreground whatever the request
        // type.
        addRequest(request, INetRequest.PRIORITY_HIGH_PRIORITY);
    }

    @Override
    public void addRequest(INetRequest request, boolean needSync) {
        addRequest(request, INetRequest.PRIORITY_HIGH_PRIORITY, needSync);
    }

    @Override
    public void addRequest(INetRequest request, int priority) {
        // Defaults to needSync false, which is passed unchanged to execute.
        addRequest(request, priority, false);
    }

    @Override
    public void addRequest(INetRequest request, int priority,
                           final boolean needSync) {
        // A null request is dropped silently, since there is no callback to tell.
        if (request == null) {
            return;
        }

        final String url = request.getUrl();

        final int type = request.getType();

        final INetResponse listener = request.getResponse();
        Log.d(TAG, "addRequest(), type:" + type + ", url:" + url + ", data:"
                + request.getData());

        // Offline requests never reach HttpManager: the listener gets a NETWORK_UNAVAIABLE error
        // object on the calling thread, and with no listener nothing is reported.
        if (!Methods.isNetworkAvailable()) {
            if (null != listener) {
                JsonObject errorObj = new JsonObject();
                errorObj.put(ServiceError.CODE_NAME, ErrorCode.NETWORK_UNAVAIABLE);
                String errorMsg = AppInfo.getAppContext().getResources()
                        .getString(R.string.network_unavaiable);
                errorObj.put(ServiceError.MSG_NAME, errorMsg);
                listener.response(request, errorObj);
            }
            return;
        }

        byte[] data = null;
        try {
            // From here on, any exception, including one from serialize or from building the call,
            // is caught below and reported to the listener as NETWORK_ERROR.
            data = request.serialize();
            final ProgressByteArrayEntity entity = new ProgressByteArrayEntity(
                    data);
            // Progress is reported only when the listener also implements
            // INetUploadProgressResponse; otherwise the entity writes the whole body in one write.
            if (null != listener && listener instanceof INetUploadProgressResponse)
                entity.setUploadProgressResponse((INetUploadProgressResponse) listener);

            HttpRequestCoreWrapper httpWrapper = HttpManager
                    .post(url, new BinaryHttpResponseHandler() {

                        @Override
                        public void onSuccess(byte[] content) {
                            try {
                                if (content != null) {
                                    Log.d(TAG, "Request.onSuccess(), url:"
                                            + url);
                                    // The request is read back from the wrapper's data, which
                                    // setData(request) sets below.
                                    INetRequest request = (INetRequest) getRequestWrapper()
                                            .getData();
                                    try {
                                        // Decoded only for the log line; removing literal
                                        // backslash-r sequences here does not change the bytes
                                        // that are parsed.
                                        String contentStr = new String(content,
                                                "UTF-8")
                                                .replace("\\r", "");
                                        Log.d(TAG, "url: " + url
                                                + ", content: "
                                                + contentStr);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // When deserialize yields null, the callback gets a
                                    // NETWORK_ERROR object with the general failure message
                                    // instead of null.
                                    JsonValue json = deserialize(content,
                                            request);
                                    if (json == null) {
                                        JsonObject errorObj = new JsonObject();
                                        errorObj.put(
                                                ServiceError.CODE_NAME,
                                                ErrorCode.NETWORK_ERROR);
                                        String errorMsg = AppInfo
                                                .getAppContext()
                                                .getResources()
                                                .getString(
                                                        R.string.network_normal_failed);
                                        errorObj.put(ServiceError.MSG_NAME,
                                                errorMsg);
                                        json = errorObj;
                                    }

                                    // Without a request or a response callback the result is
                                    // dropped.
                                    if (request != null
                                            && request.getResponse() != null) {
                                        request.getResponse().response(
                                                request, json);
                                    }
                                } else {
                                    // A null body goes through onFailure, so the listener still
                                    // receives an error object.
                                    onFailure(new Throwable(
                                                    "http return content is null"),
                                            content);
                                }
                            } catch (Exception e) {
                                // This also catches exceptions thrown by the listener's own
                                // callback, which are only printed.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, byte[] content) {
                            // Logged to file before the superclass handler runs.
                            Methods.logOnFile("Request.onFailure(), url:"
                                    + url + ", error:" + error);
                            super.onFailure(error, content);
                            try {
                                JsonObject errorObj = new JsonObject();
                                errorObj.put(ServiceError.CODE_NAME,
                                        ErrorCode.NETWORK_ERROR);
                                String errorMsg = AppInfo
                                        .getAppContext()
                                        .getResources()
                                        .getString(
                                                R.string.network_normal_failed);

                                // In debug builds the exception message is appended to the
                                // user-facing text.
                                errorMsg = HttpProviderWrapper.getErrorMsg(errorMsg, error);
                                errorObj.put(ServiceError.MSG_NAME, errorMsg);
                                INetRequest request = (INetRequest) getRequestWrapper()
                                        .getData();
                                if (request != null
                                        && request.getResponse() != null) {
                                    request.getResponse().response(request,
                                            errorObj);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }).addHeader("Accept", "*/*")
                    .addHeader("Connection", "keep-alive")
                    .setHttpEntity(entity)
                    .setGzipEnable(request.useGzip())
                    .setPriority(getHttpPriority(type, priority))
                    .setData(request);

            // Linked before execute so a cancel issued while the call is running can reach it.
            request.setRealHttpRequest(httpWrapper);
            // Bin-file posts declare multipart form data with a fixed boundary; every other type,
            // image posts included, is labelled as plain UTF-8 text.
            if (type == INetRequest.TYPE_HTTP_POST_BIN_FILE) {
                httpWrapper.addHeader("Content-Type",
                        "multipart/form-data; charset=UTF-8; boundary=FlPm4LpSXsE");
            } else {
                httpWrapper.addHeader("Content-Type", "text/plain; charset=UTF-8");
            }

            httpWrapper.execute(needSync);
        } catch (Exception e) {
            // Failures while building or starting the call reach the listener on the calling
            // thread, with NETWORK_ERROR and, in debug, the exception message.
            Methods.logOnFile("addRequest   http call failed    "
                    + e.getMessage());
            e.printStackTrace();
            if (null != listener) {
                JsonObject errorObj = new JsonObject();
                errorObj.put(ServiceError.CODE_NAME, ErrorCode.NETWORK_ERROR);
                String errorMsg = AppInfo
                        .getAppContext()
                        .getResources()
                        .getString(R.string.network_normal_failed);
                errorMsg = getErrorMsg(errorMsg, e);
                errorObj.put(ServiceError.MSG_NAME, errorMsg);
                listener.response(request, errorObj);
            }
        }
    }

    @Override
    public void cancel() {
        // cancel and stop differ only in the flag passed to HttpManager.stopAll: false here, true
        // in stop.
        HttpManager.stopAll(false);
    }

    @Override
    public void stop() {
        HttpManager.stopAll(true);
    }

    /**
     * Returns the default message unchanged unless a throwable is given and the app is debugging
     * and the exception message is non-empty. Example: in debug, default text "failed" with an
     * exception message "timeout" becomes "failed, detail: timeout".
     */
    private static String getErrorMsg(String defaultErrorMsg, Throwable error) {
        if (error != null && AppInfo.isDebuging()) {
            String exceptionMsg = error.getMessage();
            if (!TextUtils.isEmpty(exceptionMsg)) {
                defaultErrorMsg += ", detail: " + exceptionMsg;
            }
        }
        return defaultErrorMsg;
    }

    /**
     * High priority always gives Foreground. For low priority, sync-contact and bin-file types
     * give Background, while REST, image and unknown types give Normal. Example: type 2 with
     * priority 0 gives Background, and with priority 1 gives Foreground.
     */
    private static HttpRequestCoreWrapper.HttpPriority getHttpPriority(int type,
                                                                       int inputPriority) {
        HttpRequestCoreWrapper.HttpPriority priority = HttpRequestCoreWrapper.HttpPriority.Normal;
        if (inputPriority == INetRequest.PRIORITY_HIGH_PRIORITY) {
            priority = HttpRequestCoreWrapper.HttpPriority.Foreground;
        } else {
            switch (type) {
                case INetRequest.TYPE_HTTP_REST:
                    priority = HttpRequestCoreWrapper.HttpPriority.Normal;
                    break;
                case INetRequest.TYPE_HTTP_SYNC_CONTACT:
                case INetRequest.TYPE_HTTP_POST_BIN_FILE:
                    priority = HttpRequestCoreWrapper.HttpPriority.Background;
                    break;
                default:
                    priority = HttpRequestCoreWrapper.HttpPriority.Normal;
            }
        }
        return priority;
    }

    /**
     * Returns null for null input or on UnsupportedEncodingException; otherwise it returns
     * whatever JsonParser.parse gives for the UTF-8 text.
     */
    protected static JsonValue deserialize(byte[] data, INetRequest currentRequest) {
        JsonValue obj = null;
        if (data != null) {
            try {
                String json = new String(data, "UTF-8");
                obj = JsonParser.parse(json);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Byte entity that writes its body in 1024-byte chunks so upload progress can be reported
     * between them, and stops when the sending thread is interrupted.
     */
    private class ProgressByteArrayEntity extends ByteArrayEntity {

        private static final int CHUNK_SIZE = 1024;

        private INetUploadProgressResponse uploadResponse;

        public ProgressByteArrayEntity(byte[] b) {
            super(b);
        }

        public void setUploadProgressResponse(INetUploadProgressResponse response) {
            this.uploadResponse = response;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            if (outstream == null) {
                throw new IllegalArgumentException(
                        "Output stream may not be null");
            }
            // Thread.interrupted clears the interrupt flag as it reads it, so an interrupt seen
            // here is consumed and nothing is written.
            boolean canceled = Thread.interrupted();
            if (!canceled) {
                if (uploadResponse != null) {
                    uploadResponse.onStartUpload(content.length);
                    int offset = 0;
                    while (true) {
                        // A full chunk is written while more than CHUNK_SIZE bytes remain past
                        // offset; the tail of 1 to 1024 bytes, or 0 for empty content, goes in the
                        // else branch. Example: 2500 bytes gives progress at 1024 and 2048, then a
                        // 452-byte tail and onUploadFinish.
                        if (content.length > offset + CHUNK_SIZE) {
                            outstream.write(content, offset, CHUNK_SIZE);
                            outstream.flush();
                            offset += CHUNK_SIZE;
                            uploadResponse.onUploadProgress(offset);
                            // An interrupt between chunks stops writing the remaining chunks
                            // without calling onUploadFinish.
                            if (Thread.interrupted()) {
                                break;
                            }
                        } else {
                            outstream.write(content, offset, content.length - offset);
                            uploadResponse.onUploadFinish();
                            break;
                        }
                    }
                } else {
                    outstream.write(content);
                }
                // The final flush is skipped if the thread was interrupted; this check also clears
                // the flag.
                if (!Thread.interrupted()) {
                    outstream.flush();
                }
            }
        }

    }
}
