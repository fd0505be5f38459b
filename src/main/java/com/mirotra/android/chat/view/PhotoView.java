/*
 * A full-screen photo view that zooms and pans by combining two matrices. mBaseMatrix fits the
 * drawable into the padded view, and every gesture edits only mSuppMatrix. applyMatrix joins the
 * two, moves mSuppMatrix so the image stays centred or edge to edge, and installs the result.
 * getScale reads the zoom from mSuppMatrix alone, so 1 means fitted, and this value decides double
 * tap, dragging and whether the parent may intercept touches. A new drawable or a new size resets
 * both matrices.
 */
package com.mirotra.android.chat.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.mirotra.android.core.img.recycling.view.AutoAttachRecyclingImageView;

/**
 * Full-screen zoomable photo: the image fits the view; pinch zooms (up to 4x), a double tap zooms
 * to 2x at the tapped point or back, and a drag pans the zoomed image. While zoomed, the parent
 * (e.g. a ViewPager) does not take the touches.
 */
public class PhotoView extends AutoAttachRecyclingImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Fits the drawable into the view */
	private Matrix mBaseMatrix;
	/** The user's zoom and pan on top of mBaseMatrix */
	private Matrix mSuppMatrix;
	/**
	 * Holds base followed by supp; it is rebuilt on every applyMatrix and passed to
	 * setImageMatrix.
	 */
	private Matrix mDrawMatrix;
	/**
	 * Scratch array used by getScale, so reading the scale allocates nothing.
	 */
	private final float[] mValues = new float[9];
	/**
	 * Scratch rectangle that receives the drawable's bounds after mapping by mDrawMatrix.
	 */
	private final RectF mRect = new RectF();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		mDrawMatrix = new Matrix();
		// Only in MATRIX mode does ImageView draw with the matrix given to setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Keeps the total zoom between 1 and 4: at 3.5 a factor of 1.5 would give 5.25, so
				// the target becomes 4 and the factor 4/3.5, about 1.14.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = target / scale;
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Reports a click only when no second tap follows, so a double tap zooms without
				// also clicking.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above fit, whether pinched or from a double tap, goes straight back to
				// the fitted image.
				if (getScale() > 1f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Returning false leaves an unzoomed drag unhandled; the parent has not been
				// blocked in that case either.
				if (getScale() <= 1f)
					return false;
				// The distances are the old position minus the new one, so they are negated to
				// make the image follow the finger.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
		resetMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can get here before init
		if (mSuppMatrix != null)
			resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, so a pinch and a tap or drag can be recognised from the
		// same stream.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		return true;
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// The zoom is the same on both axes and never rotated, so the X scale alone gives the zoom
		// over fit.
		return mValues[Matrix.MSCALE_X];
	}

	private void resetMatrix() {
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout, or with no drawable, the base stays the identity and the image is drawn
		// at its own size.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			// CENTER scales uniformly to fit and centres: a 1000x500 image in a 500x500 view is
			// scaled by 0.5 to 500x250, 125 pixels from the top.
			mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Keeps the image on screen: centred while smaller than the view, edge to edge when larger */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mDrawMatrix.mapRect(mRect);
			int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			// The correction is added to mSuppMatrix, not just to the drawn matrix, so later
			// gestures start from the corrected position.
			mSuppMatrix.postTranslate(fit(mRect.left, mRect.right, viewWidth), fit(mRect.top, mRect.bottom, viewHeight));
			// Rebuilt so the matrix that is drawn includes the correction just made.
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
		}
		setImageMatrix(mDrawMatrix);
	}

	/** How far to move [start, end] to centre it in [0, size] when shorter, or to cover it when longer */
	private static float fit(float start, float end, int size) {
		// Shorter case: 250 long at 0 in a 500 view moves (500 - 250) / 2 - 0 = 125. Longer case:
		// 1000 long from 50 moves -50, and from -600 to 400 moves 100.
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
