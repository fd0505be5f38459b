// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UploadManager (cloud storage
// upload). Instead of sending the bytes to Qiniu's public hosts, it hands them to the API server
// stand-in (apiserver.UploadStore), which serves them back under the same key (the head image URL).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import apiserver.UploadStore;

/**
 * Stores uploads and reports each one to its handler before put returns.
 */
public final class UploadManager {

    private static volatile String sLastStoredKey;

    public UploadManager() {
    }

    /** Test hook: the key of the last upload that was stored (null before any). */
    public static String lastStoredKey() {
        return sLastStoredKey;
    }

    /**
     * Stores data under key when there are bytes, a key and a non-empty token, then calls
     * complete(key, OK info, {"key": key}). Otherwise, or when storing fails, nothing is stored
     * and complete gets a failed info and a null response. opts is ignored.
     */
    public void put(byte[] data, String key, String token, UpCompletionHandler completionHandler,
            UploadOptions opts) {
        ResponseInfo info;
        JSONObject response = null;
        if (data == null || key == null || token == null || token.length() == 0) {
            info = new ResponseInfo(ResponseInfo.INVALID_ARGUMENT,
                    data == null ? "no data to upload" : (key == null ? "no key" : "no upload token"));
        } else {
            try {
                UploadStore.put(key, data);
                sLastStoredKey = key;
                info = new ResponseInfo(ResponseInfo.STATUS_OK, null);
                response = keyResponse(key);
            } catch (RuntimeException e) {
                info = new ResponseInfo(ResponseInfo.STORE_ERROR, e.toString());
            }
        }
        if (completionHandler != null) {
            completionHandler.complete(key, info, response);
        }
    }

    private static JSONObject keyResponse(String key) {
        JSONObject response = new JSONObject();
        try {
            response.put("key", key);
        } catch (JSONException e) {
            // put only throws for a null name, and the name here is a constant.
        }
        return response;
    }
}
