/*
 * Turns a response body into a UTF-8 string; abstract, so subclasses complete the handler.
 */
package com.mirotra.android.core.network;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public abstract class StringHttpResponseHandler extends HttpResponseHandler<String> {
    @Override
    protected String parseResponse(int statusCode, HttpEntity entity) {
        String json = null;
        if (entity != null) {
            try {
                // Buffers the entity so its whole content is read before decoding. A null entity
                // or an IOException leaves the result null.
                HttpEntity newEntity = new BufferedHttpEntity(entity);
                json = EntityUtils.toString(newEntity, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
