/*
 * Draws a two-stroke check mark scaled to the view's width and height, and animates it by driving
 * one progress value from 0 to 1; onDraw turns that value into how much of each arm to draw.
 */
package com.mirotra.android.core.ui.view.SweetAlert;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.mirotra.qzuser.R;

/**
 * A check mark drawn in the middle of the view. startTickAnim draws it stroke by stroke: first the
 * short arm down to the corner, then the long arm up to the right. Before any animation the whole
 * mark is shown.
 */
public class SuccessTickView extends View {

	private static final long TICK_DURATION = 750;
	/** Share of the animation spent on the short arm. */
	private static final float SHORT_ARM_PART = 0.35f;

	// Corner points as fractions of the view's size.
	private static final float START_X = 0.27f, START_Y = 0.52f;
	private static final float CORNER_X = 0.43f, CORNER_Y = 0.68f;
	private static final float END_X = 0.75f, END_Y = 0.36f;

	private final Paint mPaint;
	/**
	 * Starts at 1 so a view that never animates shows the full mark; each animator update
	 * overwrites it and redraws.
	 */
	private float mProgress = 1f;

	public SuccessTickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(getResources().getColor(R.color.dialog_success_color));
		mPaint.setStrokeWidth(getResources().getDimension(R.dimen.dialog_success_tick_stroke));
	}

	/**
	 * Each call builds a new animator that restarts progress at 0 and decelerates over 750 ms.
	 */
	public void startTickAnim() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(TICK_DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		// X and Y scale separately, so a view that is not square stretches the mark.
		float sx = START_X * w, sy = START_Y * h;
		float cx = CORNER_X * w, cy = CORNER_Y * h;
		float ex = END_X * w, ey = END_Y * h;

		// The short arm fills over the first 35% of progress and stays full afterwards, e.g.
		// progress 0.175 gives 0.175 / 0.35 = 0.5 of it.
		float shortPart = Math.min(mProgress / SHORT_ARM_PART, 1f);
		canvas.drawLine(sx, sy, sx + (cx - sx) * shortPart, sy + (cy - sy) * shortPart, mPaint);

		// The long arm starts only once the short one is complete and uses the remaining 65%, e.g.
		// progress 0.675 gives (0.675 - 0.35) / 0.65 = 0.5.
		if (mProgress > SHORT_ARM_PART) {
			float longPart = (mProgress - SHORT_ARM_PART) / (1f - SHORT_ARM_PART);
			canvas.drawLine(cx, cy, cx + (ex - cx) * longPart, cy + (ey - cy) * longPart, mPaint);
		}
	}
}
