/*
 * Reads the EXIF orientation of an image file and returns the bitmap turned upright. The original
 * bitmap comes back whenever there is nothing to do or the file cannot be read.
 */
package com.mirotra.android.core.img;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Image helpers of ImageLoader.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Rotates bmp by the EXIF orientation of the file at path (90, 180 or 270 degrees).
     * @return bmp itself when there is no rotation, no EXIF data or an error
     */
    public static Bitmap processExifTransform(String path, Bitmap bmp) {
        int degrees;
        try {
            // A missing orientation tag reads as ORIENTATION_NORMAL and so reaches the default
            // branch. Mirrored orientations also fall there and are left as they are.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bmp;
            }
        } catch (IOException e) {
            Log.w(TAG, "processExifTransform cannot read exif: " + path, e);
            return bmp;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // The source is recycled only when a different bitmap came back, since returning a
        // recycled bitmap would leave the caller with nothing drawable.
        if (rotated != bmp) {
            bmp.recycle();
        }
        return rotated;
    }
}
