package com.mirotra.android.core.img.recycling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A loading image view drawn as a circle inside its bounds (heads and avatars).
 */
public class RoundedImageView extends AutoAttachRecyclingImageView {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final Path mClipPath = new Path();

	public RoundedImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A circle is filled best by a centre crop, unless the layout asks for another scale type
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null)
			setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClipPath.reset();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = w - getPaddingRight();
		int bottom = h - getPaddingBottom();
		float radius = Math.min(right - left, bottom - top) / 2f;
		if (radius > 0)
			mClipPath.addCircle((left + right) / 2f, (top + bottom) / 2f, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mClipPath.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
