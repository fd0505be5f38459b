/*
 * Decoding helpers that turn a file, stream or resource into a BitmapCache. Each path reads the
 * whole source into a byte array and passes it to decode, which reads the bounds first, picks a
 * power-of-2 sample size from the "WxH" target and then decodes. With CROP_HEAD the decoded bitmap
 * is then cut to the target's aspect ratio. BitmapCache keeps the source size and the sample size
 * next to the bitmap.
 */
package com.mirotra.android.core.img;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.mirotra.android.core.utils.Methods;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Decoding helpers of ImageLoader. A size is written "WxH" (formatSize); an image is decoded with
 * the largest power-of-2 sample size that keeps it at least that big.
 */
public class ImageLoaderUtils {

    /**
     * A decoded image with what it was decoded from.
     */
    public static class BitmapCache {
        public Bitmap bitmap;
        /**
         * Changes to CROP_HEAD only after decode has actually cropped the bitmap.
         */
        public CropType cropType = CropType.CROP_NOTHING;
        /** Size of the source image */
        public int realWidth;
        /**
         * From the bounds pass, so these are the source's full dimensions even when the bitmap is
         * sampled down or cropped.
         */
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
        // The display metrics of the system resources, in the current orientation.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return formatSize(dm.widthPixels, dm.heightPixels);
    }

    public static String formatSize(int width, int height) {
        return width + "x" + height;
    }

    /** {width, height} of a formatSize text; {0, 0} for null */
    private static int[] parseSize(String size) {
        if (size == null) {
            return new int[] {0, 0};
        }
        // Text without an 'x' gives -1 here, and substring then throws.
        int x = size.indexOf('x');
        return new int[] {Integer.parseInt(size.substring(0, x)), Integer.parseInt(size.substring(x + 1))};
    }

    /**
     * The largest power of 2 that keeps realWidth x realHeight at least as big as size in both
     * directions. 1 when the size is unknown or the image is already small.
     */
    public static int calculateSampleSize(int realWidth, int realHeight, String size) {
        int[] wh = parseSize(size);
        int sampleSize = 1;
        if (wh[0] > 0 && wh[1] > 0) {
            // 4000x3000 to 1000x700: 2 gives 2000x1500 and 4 gives 1000x750, both large enough,
            // while 8 would give 500 < 1000, so the result is 4.
            while (realWidth / (sampleSize * 2) >= wh[0] && realHeight / (sampleSize * 2) >= wh[1]) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Decodes a file to at least size (never bigger than needed), cropped for CROP_HEAD.
     * @return null when the file cannot be read or is not an image
     */
    public static BitmapCache decodeFileToCache(String path, String size, CropType cropType) {
        try {
            // Only a missing file becomes null here; any failure inside toByteArray is handled as
            // Methods handles it.
            return decode(Methods.toByteArray(new FileInputStream(path)), size, cropType);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Decodes a file at full size.
     * @return null when the file cannot be read or is not an image
     */
    public static BitmapCache decodeFileExactToCache(String path) {
        return decodeFileToCache(path, null, CropType.CROP_NOTHING);
    }

    /**
     * Decodes a stream to at least size and closes it. Not cropped.
     */
    public static BitmapCache decodeInputStreamToCache(InputStream in, String size) {
        return decode(Methods.toByteArray(in), size, CropType.CROP_NOTHING);
    }

    /**
     * Decodes a bitmap resource to at least size. Not cropped.
     */
    public static BitmapCache decodeResourceToCache(Resources res, int resId, String size) {
        // openRawResource gives the resource's raw bytes, which are decoded here like any other
        // stream.
        return decodeInputStreamToCache(res.openRawResource(resId), size);
    }

    /**
     * Decodes data with the sample size for size (full size when size is null), cropped for
     * CROP_HEAD; null when data is null or not an image.
     */
    private static BitmapCache decode(byte[] data, String size, CropType cropType) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight; no pixels are allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        BitmapCache cache = new BitmapCache();
        cache.realWidth = opts.outWidth;
        cache.realHeight = opts.outHeight;
        // For data that is not an image the bounds are not positive, so the sample size stays 1
        // and the full decode below returns null.
        cache.sampleSize = calculateSampleSize(opts.outWidth, opts.outHeight, size);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = cache.sampleSize;
        cache.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        // A failed decode returns no cache at all, not a cache holding a null bitmap.
        if (cache.bitmap == null) {
            return null;
        }
        if (cropType == CropType.CROP_HEAD) {
            // The crop uses the sampled bitmap's size, not realWidth and realHeight.
            cache.bitmap = cropCenter(cache.bitmap, size);
            cache.cropType = CropType.CROP_HEAD;
        }
        return cache;
    }

    /** Cuts the centre of bitmap to the aspect ratio of size; bitmap itself when they match */
    private static Bitmap cropCenter(Bitmap bitmap, String size) {
        int[] wh = parseSize(size);
        if (wh[0] <= 0 || wh[1] <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For a 1000x750 bitmap and target 400x400: cropWidth = min(1000, 750) = 750 and
        // cropHeight = min(750, 1000) = 750, cut from x 125. The long arithmetic keeps width times
        // target from overflowing int.
        int cropWidth = Math.max(1, (int) Math.min(width, (long) height * wh[0] / wh[1]));
        int cropHeight = Math.max(1, (int) Math.min(height, (long) width * wh[1] / wh[0]));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        // createBitmap can return the source itself when nothing is cut, and that bitmap must not
        // be recycled because it is the one returned.
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }
}
