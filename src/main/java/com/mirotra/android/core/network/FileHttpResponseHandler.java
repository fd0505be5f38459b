package com.mirotra.android.core.network;

import android.text.TextUtils;

import com.mirotra.android.core.network.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Saves the body to the path given by HttpRequestCoreWrapper.downloadFile and delivers that File.
 */
public class FileHttpResponseHandler extends HttpResponseHandler<File> {

    /**
     * Called with the status and body length before anything is written; false cancels.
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
     * Null when the status is an error, there is no body or path, the handler refused or was
     * cancelled, or writing failed; a partly written file is deleted.
     */
    @Override
    protected File parseResponse(int statusCode, HttpEntity entity) {
        HttpRequestCoreWrapper wrapper = getRequestWrapper();
        RequestParams params = wrapper == null ? null : wrapper.getRequestParams();
        String savePath = params == null ? null : params.getDownloadFilePath();
        if (entity == null || TextUtils.isEmpty(savePath) || statusCode >= 300) {
            return null;
        }
        long total = entity.getContentLength();
        if (!onAccept(statusCode, total)) {
            sendCancelMessage();
            return null;
        }
        File file = new File(savePath);
        InputStream is = null;
        FileOutputStream os = null;
        boolean complete = false;
        try {
            is = entity.getContent();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read = 0;
            int count;
            while ((count = is.read(buffer)) > 0) {
                if (isCancelled()) {
                    return null;
                }
                os.write(buffer, 0, count);
                read += count;
                onProgress(total > 0 ? (int) (read * 100f / total) : 0, read);
            }
            complete = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!complete) {
                file.delete();
            }
        }
        return complete ? file : null;
    }
}
