/*
 * Empty class with no behaviour.
 */
package com.mirotra.android.core.img;

/**
 * Kept for ImageLoader's (unused) downloader field; ImageLoader downloads through HttpManager.
 */
public class ImageDownloader {

    public ImageDownloader() {
    }
}
