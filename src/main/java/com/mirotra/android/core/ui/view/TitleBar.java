/*
 * Lays out a fixed-height title bar with three LinearLayout slots: left pinned to the left edge,
 * right pinned to the right edge, and middle centred on the bar. A TitleBarHelper passed to
 * setTitleBarListener supplies one view per slot, and each non-null view is added to its slot
 * before a relayout is requested. Measurement runs left, then right, then middle, because the
 * middle width is derived from the two side widths; onLayout then places the slots by those
 * measured widths. The bar's height is always the titlebar_height dimension, whatever the parent
 * offers.
 */
package com.mirotra.android.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mirotra.qzuser.R;

public class TitleBar extends ViewGroup{
	private static final String TAG="TitleBar";
	private LinearLayout mLeftContainer;
	private LinearLayout mMidContainer;
	private LinearLayout mRightContainer;
	private View mLeftView;
	private View mMiddleView;
	private View mRightView;
	/**
	 * Pixel height from the titlebar_height dimension, truncated to int; used as the exact height
	 * of the bar and of every slot.
	 */
	public int titlebarheight;
	/**
	 * Last helper applied; it is compared by reference, so passing the same helper again does
	 * nothing unless forced.
	 */
	private TitleBarHelper titleBarHelper;
	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		initTitleBar(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public TitleBar(Context context) {
		this(context, null);
	}

	public ViewGroup  getLeftContainer(){
		return mLeftContainer;
	}
	public ViewGroup  getMiddleContainer(){
		return mMidContainer;
	}
	public ViewGroup  getRightContainer(){
		return mRightContainer;
	}
	/**
	 * setup listener,
	 * @see TitleBarHelper
	 */
	public void setTitleBarListener(TitleBarHelper l) {
		setTitleBarListener(l,false);
	}

	/**
	 * Rebuilds all three slots when forceSetting is true or when helper is a different object from
	 * the current one; passing null clears every slot.
	 */
	public void setTitleBarListener(TitleBarHelper helper,boolean forceSetting) {
		boolean needReset = false;
		if(!forceSetting){
			if(titleBarHelper!=helper){
				needReset = true;
			}
		}else{
			needReset = true;
		}
		if(needReset){
			// Slots are emptied before the helper is asked for views, so a slot whose getter
			// returns null ends up empty rather than keeping its old content.
			mLeftContainer.removeAllViews();
			mMidContainer.removeAllViews();
			mRightContainer.removeAllViews();
			titleBarHelper = helper;
			Context context = getContext();
			if(titleBarHelper!=null){
				// Each container is passed as parent so the helper can inflate against it; the
				// returned view is added below, so it must not already have a parent, or addView
				// throws.
				mLeftView = titleBarHelper.getLeftView(context, mLeftContainer);
				mMiddleView =titleBarHelper.getMiddleView(context, mMidContainer);
				mRightView  =titleBarHelper.getRightView(context, mRightContainer);
			}else{
				mLeftView = mMiddleView = mRightView = null;
			}
			if(mLeftView!=null){
				mLeftContainer.removeAllViews();
				mLeftContainer.addView(mLeftView);
			}
			if(mMiddleView!=null){
				mMidContainer.removeAllViews();
				mMidContainer.addView(mMiddleView);
			}
			if(mRightView!=null){
				mRightContainer.removeAllViews();
				mRightContainer.addView(mRightView);
			}

			requestLayout();
		}
	}

	private void initTitleBar(Context context) {
		titlebarheight=(int)context.getApplicationContext().getResources().getDimension(R.dimen.titlebar_height);
		setBackgroundResource(R.color.white);
		mLeftContainer=new LinearLayout(context);
		mMidContainer=new LinearLayout(context);
		mRightContainer=new LinearLayout(context);
		mLeftContainer.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		mMidContainer.setGravity(Gravity.CENTER);
		mRightContainer.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		// Children are added in the order left, middle, right; onLayout places them by
		// coordinates, so this order only decides which slot draws on top where they overlap.
		addView(mLeftContainer);
		addView(mMidContainer);
		addView(mRightContainer);
		if(titleBarHelper!=null){
			mLeftView = titleBarHelper.getLeftView(context, mLeftContainer);
			mMiddleView =titleBarHelper.getMiddleView(context, mMidContainer);
			mRightView  =titleBarHelper.getRightView(context, mRightContainer);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the size of the width spec is read and its mode is ignored, so the bar always
		// claims the full offered width.
		int measurewidth = MeasureSpec.getSize(widthMeasureSpec);
		int restWidth=measurewidth;
		if(mLeftView!=null){
			// Left may take up to the full width; right then gets only what left leaves over, so a
			// wide left side squeezes the right one.
			mLeftContainer.measure(MeasureSpec.makeMeasureSpec(restWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(titlebarheight, MeasureSpec.EXACTLY));
			restWidth=restWidth-mLeftContainer.getMeasuredWidth();
		}
		if(mRightView!=null){
			mRightContainer.measure(MeasureSpec.makeMeasureSpec(restWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(titlebarheight, MeasureSpec.EXACTLY));
			restWidth=restWidth-mRightContainer.getMeasuredWidth();
		}
		if(mMiddleView!=null){
			// middle stays centred: it gets the width left after reserving the wider side on both sides
			// (an empty side counts 0; none is left when a side takes over half the bar)
			int side=Math.max(mLeftView!=null?mLeftContainer.getMeasuredWidth():0, mRightView!=null?mRightContainer.getMeasuredWidth():0);
			// For a 1080px bar with left 200 and right 300, side is 300 and the middle is measured
			// exactly 480 wide.
			mMidContainer.measure(MeasureSpec.makeMeasureSpec(Math.max(0, measurewidth-2*side), MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(titlebarheight,MeasureSpec.EXACTLY));
			
		}
		int width=measurewidth;
		int height=titlebarheight;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width=r-l;
		if(mLeftContainer!=null){
			mLeftContainer.layout(0, 0, mLeftContainer.getMeasuredWidth(), titlebarheight);
		}
		if(mRightContainer!=null){
			// Right slot is flush with the right edge: its left is width minus its measured width.
			mRightContainer.layout(width-mRightContainer.getMeasuredWidth(), 0,width, titlebarheight);
		}
		if(mMidContainer!=null){
			// Continuing the example, the middle spans 540-240=300 to 780; with an odd measured
			// width such as 481, both halves round down to 240, so the laid-out width is one pixel
			// narrower.
			mMidContainer.layout(width/2-mMidContainer.getMeasuredWidth()/2, 0, width/2+mMidContainer.getMeasuredWidth()/2, titlebarheight);
		}
	}
}
