/*
 * Extends the response callback with hooks for setting and reading download length and progress,
 * and for checking a response size limit.
 */
package com.mirotra.qzuser.network;

public interface INetDownloadProgressResponse extends INetResponse {

	void downloadContentLength(long length);

	long getDownloadContentLength();

	long getDownloadProgress();

	void download(int length);

	void progress(int range);

	boolean isExceedMaxResponseBytesSize(long responseBytesLength);
}
