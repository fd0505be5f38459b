package com.mirotra.android.core.network.http;

import com.mirotra.android.core.network.HttpRequestCoreWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request plus the file to download to or to upload from.
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private HttpRequestCoreWrapper requestWrapper;
    private String downloadFilePath;
    private String uploadFilePath;

    public RequestParams() {
    }

    public void setRequestWrapper(HttpRequestCoreWrapper requestWrapper) {
        this.requestWrapper = requestWrapper;
    }

    public void downloadFile(String saveFilePath) {
        this.downloadFilePath = saveFilePath;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void uploadFile(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public void put(String name, String value) {
        if (name != null && value != null) {
            params.put(name, value);
        }
    }

    /**
     * The fields url-encoded as UTF-8, e.g. "a=1&b=x+y"; "" when there are none.
     */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
