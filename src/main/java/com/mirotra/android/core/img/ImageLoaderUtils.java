package com.mirotra.android.core.img;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding helpers of ImageLoader. A size is written "WxH" (formatSize); an image is decoded with
 * the largest power-of-2 sample size that keeps it at least that big.
 */
public class ImageLoaderUtils {

    private static final String TAG = "ImageLoaderUtils";

    /**
     * A decoded image with what it was decoded from.
     */
    public static class BitmapCache {
        public Bitmap bitmap;
        public CropType cropType = CropType.CROP_NOTHING;
        /** Size of the source image */
        public int realWidth;
        public int realHeight;
        /** inSampleSize used to decode bitmap; 1 is the full size */
        public int sampleSize = 1;
    }

    public enum CropType {
        /** Cut the centre to the aspect ratio of the requested size */
        CROP_HEAD,
        /** The whole image */
        CROP_NOTHING
    }

    /** The screen size */
    public static String defaultSize() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return formatSize(dm.widthPixels, dm.heightPixels);
    }

    public static String formatSize(int width, int height) {
        return width + "x" + height;
    }

    /** {width, height}; {0, 0} when the size cannot be read */
    private static int[] parseSize(String size) {
        int[] wh = new int[] {0, 0};
        if (size != null) {
            int x = size.indexOf('x');
            if (x > 0) {
                try {
                    wh[0] = Integer.parseInt(size.substring(0, x).trim());
                    wh[1] = Integer.parseInt(size.substring(x + 1).trim());
                } catch (NumberFormatException e) {
                    wh[0] = wh[1] = 0;
                }
            }
        }
        return wh;
    }

    /**
     * The largest power of 2 that keeps realWidth x realHeight at least as big as size in both
     * directions. 1 when the size is unknown or the image is already small.
     */
    public static int calcuteSampleSize(int realWidth, int realHeight, String size) {
        int[] wh = parseSize(size);
        int reqWidth = wh[0];
        int reqHeight = wh[1];
        int sampleSize = 1;
        if (realWidth <= 0 || realHeight <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (realWidth / (sampleSize * 2) >= reqWidth && realHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes a file to at least size (never bigger than needed), cropped for CROP_HEAD.
     * @return null when the file is not an image or memory runs out
     */
    public static BitmapCache decodeFileToCache(String path, String size, CropType cropType) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            BitmapCache cache = new BitmapCache();
            cache.realWidth = opts.outWidth;
            cache.realHeight = opts.outHeight;
            cache.sampleSize = calcuteSampleSize(opts.outWidth, opts.outHeight, size);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = cache.sampleSize;
            cache.bitmap = BitmapFactory.decodeFile(path, opts);
            return finish(cache, size, cropType);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFileToCache out of memory: " + path, e);
            return null;
        }
    }

    /**
     * Decodes a file at full size.
     * @return null when the file is not an image or memory runs out
     */
    public static BitmapCache decodeFileExactToCache(String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }
            BitmapCache cache = new BitmapCache();
            cache.bitmap = bitmap;
            cache.realWidth = bitmap.getWidth();
            cache.realHeight = bitmap.getHeight();
            return cache;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFileExactToCache out of memory: " + path, e);
            return null;
        }
    }

    /**
     * Decodes a stream to at least size and closes it. Not cropped.
     */
    public static BitmapCache decodeInputStreamToCache(InputStream in, String size) throws IOException {
        byte[] data;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            data = bytes.toByteArray();
        } finally {
            in.close();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        BitmapCache cache = new BitmapCache();
        cache.realWidth = opts.outWidth;
        cache.realHeight = opts.outHeight;
        cache.sampleSize = calcuteSampleSize(opts.outWidth, opts.outHeight, size);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = cache.sampleSize;
        cache.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        return finish(cache, size, CropType.CROP_NOTHING);
    }

    /**
     * Decodes a bitmap resource to at least size. Not cropped.
     */
    public static BitmapCache decodeResourceToCache(Resources res, int resId, String size) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        BitmapCache cache = new BitmapCache();
        cache.realWidth = opts.outWidth;
        cache.realHeight = opts.outHeight;
        cache.sampleSize = calcuteSampleSize(opts.outWidth, opts.outHeight, size);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = cache.sampleSize;
        cache.bitmap = BitmapFactory.decodeResource(res, resId, opts);
        return finish(cache, size, CropType.CROP_NOTHING);
    }

    /** null when nothing was decoded; otherwise crops for CROP_HEAD */
    private static BitmapCache finish(BitmapCache cache, String size, CropType cropType) {
        if (cache.bitmap == null) {
            return null;
        }
        if (cropType == CropType.CROP_HEAD) {
            cache.bitmap = cropCenter(cache.bitmap, size);
            cache.cropType = CropType.CROP_HEAD;
        } else {
            cache.cropType = CropType.CROP_NOTHING;
        }
        return cache;
    }

    /** Cuts the centre of bitmap to the aspect ratio of size; bitmap itself when they match */
    private static Bitmap cropCenter(Bitmap bitmap, String size) {
        int[] wh = parseSize(size);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (wh[0] <= 0 || wh[1] <= 0 || width <= 0 || height <= 0) {
            return bitmap;
        }
        int cropWidth = width;
        int cropHeight = height;
        // Compared as products so that no rounding is involved: width/height against w/h
        long lhs = (long) width * wh[1];
        long rhs = (long) height * wh[0];
        if (lhs > rhs) {
            cropWidth = (int) (rhs / wh[1]);
        } else if (lhs < rhs) {
            cropHeight = (int) (lhs / wh[0]);
        }
        if (cropWidth <= 0 || cropHeight <= 0 || (cropWidth == width && cropHeight == height)) {
            return bitmap;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }
}
