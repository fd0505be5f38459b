/*
 * Writes the response entity to the download path from the request's RequestParams and passes the
 * File on. onAccept and onProgress are empty hooks for subclasses.
 */
package com.mirotra.android.core.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Saves the body to the path given by HttpRequestCoreWrapper.downloadFile and delivers that File.
 */
public class FileHttpResponseHandler extends HttpResponseHandler<File> {

    /**
     * Asked by FileDownloader with the status and body length before it writes; false cancels.
     */
    public boolean onAccept(int statusCode, long totalLength) {
        return true;
    }

    /**
     * progress is a percentage, size the bytes read so far.
     */
    public void onProgress(int progress, int size) {
    }

    /**
     * Null when the status is an error or writing failed; a partly written file is deleted.
     */
    @Override
    protected File parseResponse(int statusCode, HttpEntity entity) {
        if (statusCode >= 300 || entity == null) {
            return null;
        }
        // The path comes from RequestParams.downloadFile, so it must be set before the request
        // runs.
        File file = new File(getRequestWrapper().getRequestParams().getDownloadFilePath());
        try {
            FileOutputStream os = new FileOutputStream(file);
            try {
                entity.writeTo(os);
            } finally {
                // Closed in finally, so the stream is released even when writeTo fails part way.
                os.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting keeps a truncated file from looking finished to RecyclingUtils, which only
            // checks that the cache file exists.
            file.delete();
            return null;
        }
    }
}
