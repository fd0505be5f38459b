/*
 * Holds what AsyncHttpClient.buildRequest and FileHttpResponseHandler read for one request:
 * name-value fields, an upload file path and a download target path.
 */
package com.mirotra.android.core.network.http;

import com.mirotra.android.core.network.HttpRequestCoreWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form fields of a request plus the file to download to or to upload from.
 */
public class RequestParams {
    /**
     * Insertion order is kept and duplicate names are allowed; every pair is sent, in the GET
     * query or the POST form.
     */
    private final List<NameValuePair> fields = new ArrayList<NameValuePair>();
    private String downloadFilePath;
    private String uploadFilePath;

    /**
     * Nothing here needs the wrapper back.
     */
    public void setRequestWrapper(HttpRequestCoreWrapper requestWrapper) {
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
        fields.add(new BasicNameValuePair(name, value));
    }

    /**
     * Returns the live list, not a copy, so later puts still show in it.
     */
    List<NameValuePair> getFields() {
        return fields;
    }
}
