// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UploadManager (cloud storage
// upload). Instead of sending the bytes to Qiniu's public hosts, it hands them to the API server
// stand-in (apiserver.UploadStore), which serves them back under the same key (the head image URL).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import apiserver.UploadStore;

/**
 * Stores uploads and reports each one to its handler before put returns.
 */
public final class UploadManager {

    private static volatile String sLastStoredKey;

    /** Test hook: the key of the last upload that was stored (null before any). */
    public static String lastStoredKey() {
        return sLastStoredKey;
    }

    /** Stores data under key (a URL), then calls complete(key, info, null); info is not OK when it was not stored. token and opts are not checked. */
    public void put(byte[] data, String key, String token, UpCompletionHandler completionHandler,
            UploadOptions opts) {
        int status = 200;
        try {
            UploadStore.put(key, data);
            sLastStoredKey = key;
        } catch (RuntimeException e) {
            status = -1; // not stored, as for a failed request
        }
        // Called on the caller's thread before put returns, while the Qiniu SDK uploads in the
        // background and calls back later.
        completionHandler.complete(key, new ResponseInfo(status), null);
    }
}
