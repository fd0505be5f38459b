// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UpCompletionHandler (upload
// completion callback). Same single method the app implements.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Told once when an upload ends.
 */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
