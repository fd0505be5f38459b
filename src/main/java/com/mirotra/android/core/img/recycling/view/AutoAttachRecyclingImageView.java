/*
 * Sets a grey placeholder drawable and then hands the url to RecyclingImageLoader. The placeholder
 * shows until the default listener replaces it, and stays if the load fails.
 */
package com.mirotra.android.core.img.recycling.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.mirotra.android.core.img.recycling.ImageLoadingListener;
import com.mirotra.android.core.img.recycling.LoadOptions;
import com.mirotra.android.core.img.recycling.RecyclingImageLoader;

/**
 * A RecyclingImageView that loads an url itself. While loading, and when the url is empty or the
 * load fails, it shows a plain grey placeholder.
 */
public class AutoAttachRecyclingImageView extends RecyclingImageView {

	/**
	 * Opaque ARGB value; the leading FF is full alpha.
	 */
	private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

	public AutoAttachRecyclingImageView(Context context) {
		super(context);
	}

	public AutoAttachRecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the image at url with the default options; the placeholder when url is null or empty.
	 */
	public void loadImage(String url) {
		loadImage(url, null, null);
	}

	/**
	 * @param options null for the default options
	 * @param listener null for the default listener, which sets the image on this view
	 */
	public void loadImage(String url, LoadOptions options, ImageLoadingListener listener) {
		// This goes through setImageDrawable, which RecyclingImageView does not override, so the
		// placeholder cancels nothing. displayImage then cancels or replaces the pending load
		// itself, and on a cache hit swaps the placeholder out at once.
		setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
		RecyclingImageLoader.displayImage(this, url, options, listener);
	}
}
