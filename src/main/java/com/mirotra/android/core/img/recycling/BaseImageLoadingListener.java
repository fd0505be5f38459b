/*
 * Only the completion callback has a body. The other three are empty, so whatever the view already
 * shows, typically a placeholder, stays up on start, failure or cancel.
 */
package com.mirotra.android.core.img.recycling;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mirotra.android.core.img.recycling.drawable.RecyclingBitmapDrawable;
import com.mirotra.android.core.img.recycling.view.RecyclingImageView;

/**
 * The default listener: shows the loaded image in the view. The engine only reports results, so
 * without this listener nothing is displayed. A failure leaves the placeholder in place.
 */
public class BaseImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, RecyclingImageView view, LoadOptions options) {
	}

	@Override
	public void onLoadingFailed(String imageUri, RecyclingImageView view, LoadOptions options, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, RecyclingImageView view, LoadOptions options, Drawable loadedImage, boolean syncFlag) {
		// A null view or drawable means there is nothing to show, so the callback returns without
		// touching anything.
		if (view == null || loadedImage == null)
			return;
		// One drawable may be delivered to several views that waited on the same load. A drawable
		// keeps one callback and one set of bounds, so a view gets its own drawable over the
		// shared bitmap when the first one is already shown by another view.
		if (loadedImage instanceof BitmapDrawable && loadedImage.getCallback() != null && loadedImage.getCallback() != view) {
			// The new drawable wraps the same Bitmap, so its callback and bounds belong to this
			// view alone while the pixels stay shared with the drawable first delivered.
			loadedImage = new RecyclingBitmapDrawable(view.getResources(), ((BitmapDrawable) loadedImage).getBitmap());
		}
		view.setImageDrawable(loadedImage);
	}

	@Override
	public void onLoadingCancelled(String imageUri, RecyclingImageView view, LoadOptions options) {
	}
}
