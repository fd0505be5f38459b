/*
 * Receives upload start with the total length, the byte offset after each chunk, and a finish
 * notice.
 */
package com.mirotra.qzuser.network;

public interface INetUploadProgressResponse extends INetResponse {

	void onUploadProgress(int offset);
	
	void onStartUpload(int contentLength);
	
	void onUploadFinish();
}
