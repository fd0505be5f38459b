/*
 * BitmapDrawable subclass with no added behaviour. Its type marks drawables made by this loader,
 * the only values the memory cache accepts.
 */
package com.mirotra.android.core.img.recycling.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable produced by the recycling loader. Only drawables of this type go into the
 * memory cache.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
}
