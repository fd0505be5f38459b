// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UploadOptions. The app only
// passes null for it, so it carries no options.
package com.qiniu.android.storage;

/**
 * Per-upload options. None are supported by this stand-in.
 */
public final class UploadOptions {
}
