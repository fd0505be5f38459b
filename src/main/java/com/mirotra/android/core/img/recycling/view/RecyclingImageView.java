/*
 * Only setImageResource and setImageBitmap cancel the pending load. setImageDrawable is left
 * alone, so the listener and placeholders can set drawables without cancelling the load they
 * belong to.
 */
package com.mirotra.android.core.img.recycling.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mirotra.android.core.img.recycling.RecyclingImageLoader;

/**
 * An ImageView that the recycling loader loads into. Setting a resource or a bitmap cancels the
 * view's pending load, so a late result cannot replace it (e.g. in a recycled list row).
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageResource(int resId) {
		// Cancel comes before super, so a result already on its way is dropped rather than
		// replacing this resource.
		RecyclingImageLoader.cancelDisplayTask(this);
		super.setImageResource(resId);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		RecyclingImageLoader.cancelDisplayTask(this);
		super.setImageBitmap(bm);
	}
}
