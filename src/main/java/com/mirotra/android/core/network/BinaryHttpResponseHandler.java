/*
 * Reads the whole entity into memory on the worker thread. The status is ignored, so error bodies
 * are read too and go to onFailure.
 */
package com.mirotra.android.core.network;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Delivers the body as bytes; null when there is no body or it cannot be read.
 */
public class BinaryHttpResponseHandler extends HttpResponseHandler<byte[]> {
    @Override
    protected byte[] parseResponse(int statusCode, HttpEntity entity) {
        try {
            return entity == null ? null : EntityUtils.toByteArray(entity);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
