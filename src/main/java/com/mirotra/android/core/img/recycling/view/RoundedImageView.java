/*
 * Rebuilds a circular clip path whenever the size changes and clips every draw to it. The image
 * appears as the largest circle that fits inside the padding.
 */
package com.mirotra.android.core.img.recycling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A loading image view drawn as a circle inside its bounds (heads and avatars).
 */
public class RoundedImageView extends AutoAttachRecyclingImageView {

	private final Path mClipPath = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClipPath.reset();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = w - getPaddingRight();
		int bottom = h - getPaddingBottom();
		// For example, 100x80 with padding 10 gives a box of 10..90 by 10..70, radius min(80, 60)
		// / 2 = 30 and centre (50, 40).
		float radius = Math.min(right - left, bottom - top) / 2f;
		if (radius > 0)
			mClipPath.addCircle((left + right) / 2f, (top + bottom) / 2f, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// restoreToCount undoes the clip, so anything drawn after onDraw is not clipped.
		canvas.restoreToCount(save);
	}
}
