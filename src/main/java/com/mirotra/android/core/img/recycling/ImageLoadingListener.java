/*
 * RecyclingImageLoader calls onLoadingStarted before queueing a load. On a memory-cache hit it
 * calls only onLoadingComplete, with syncFlag true and no started call beforehand.
 */
package com.mirotra.android.core.img.recycling;

import android.graphics.drawable.Drawable;

import com.mirotra.android.core.img.recycling.view.RecyclingImageView;

/**
 * Callbacks of one image load. Started, failed and complete come on the UI thread.
 */
public interface ImageLoadingListener {

	public void onLoadingStarted(String imageUri, RecyclingImageView view, LoadOptions options);

	public void onLoadingFailed(String imageUri, RecyclingImageView view, LoadOptions options, FailReason failReason);

	/**
	 * @param syncFlag true when the image came from the memory cache inside the load call
	 */
	public void onLoadingComplete(String imageUri, RecyclingImageView view, LoadOptions options, Drawable loadedImage, boolean syncFlag);

	/**
	 * The view was given another image before this load ended. May come on the loading thread.
	 */
	public void onLoadingCancelled(String imageUri, RecyclingImageView view, LoadOptions options);
}
