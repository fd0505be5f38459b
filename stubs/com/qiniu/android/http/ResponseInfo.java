// Stand-in for the Qiniu Android SDK's com.qiniu.android.http.ResponseInfo (upload result status),
// which cannot be used here because the real SDK uploads to public Qiniu hosts. Only the members
// the app's callers need.
package com.qiniu.android.http;

/**
 * Outcome of one upload: the HTTP-like status code and, on failure, an error text.
 */
public final class ResponseInfo {

    /** Status of a stored upload. */
    public static final int STATUS_OK = 200;
    /** The call was refused before anything was stored (no data, no key or no token). */
    public static final int INVALID_ARGUMENT = -4;
    /** Storing the bytes failed. */
    public static final int STORE_ERROR = -1;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == STATUS_OK && error == null;
    }
}
