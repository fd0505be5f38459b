// Stand-in for the Qiniu Android SDK's com.qiniu.android.http.ResponseInfo (upload result status),
// which cannot be used here because the real SDK uploads to public Qiniu hosts. The app reads isOK().
package com.qiniu.android.http;

/**
 * Outcome of one upload.
 */
public final class ResponseInfo {
    public final int statusCode;

    public ResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isOK() {
        return statusCode == 200;
    }
}
