/*
 * Paints a split's box from the attribute object of the Split passed to the constructor, and
 * forwards setter calls into that object. draw lays down a full-size border fill, then the inset
 * background (rounded per style), then per-edge band shadows outward from the inset edge, then a
 * nine-patch complex shadow; each layer paints over the previous one. Setters only change
 * attribute fields, so refreshView must be called to repaint. Views registered as children are
 * held weakly and decide the reported visibility; setRealGone hides them together with the split
 * view.
 */
package com.mirotra.qzuser.common.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import com.mirotra.qzuser.base.AppInfo;
import com.mirotra.qzuser.common.ui.SplitViewAttrs.SplitStyle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SplitFunctions {

    /**
     * Taken from getSplitAttrs once at construction; every setter writes here and draw reads the
     * same reference on the next pass.
     */
    private SplitViewAttrs mAttrs;
    private Split mSplit;
    /**
     * Weak references keep registration from holding views alive; entries whose view was collected
     * are skipped when iterated, not removed.
     */
    private List<WeakReference<View>> childs = new ArrayList<>();
    private int mLastImageMode;

    private boolean mLastIsLastInList;

    private SplitStyle mLastStyle;
    private SplitStyle mLastShareStyle;
    private boolean mLastIsFirstInList;
    private boolean mLastIsShareType;
    private boolean mLastIsRealEnd;
    private boolean mLastIsAlwaysSmall;
    private boolean mIsNewInstance = true;

    /**
     * Paint and rects are reused on every draw so no objects are allocated per frame; draw mutates
     * their color, style and bounds each time.
     */
    private Paint mPaint = new Paint();
    private Rect mTempRect = new Rect();
    private RectF mTempRectF = new RectF();

    public SplitFunctions(Split contentView) {
        this.mSplit = contentView;
        mAttrs = contentView.getSplitAttrs();
    }


    /**
     * Hides each live registered child and then the split view itself, regardless of their current
     * visibility.
     */
    public void setRealGone(){
        Iterator<WeakReference<View>> iterator = childs.iterator();
        while (iterator.hasNext()){
            WeakReference<View> next = iterator.next();
            View view = next.get();
            if(view != null){
                view.setVisibility(View.GONE);
            }
        }
        mSplit.getSplitView().setVisibility(View.GONE);
    }

    public void setBorderSize(int left, int top, int right, int bottom) {
        mAttrs.mLeftBorderSize = left;
        mAttrs.mTopBorderSize = top;
        mAttrs.mRightBorderSize = right;
        mAttrs.mBottomBorderSize = bottom;
    }

    public void setBorderColor(int color) {
        mAttrs.mBorderColor = color;
    }

    /**
     * Clearing the drawable makes the color the only background; a color of 0 means draw paints no
     * background at all.
     */
    public void setBackgroundColor(int color) {
        mAttrs.mBackgroundColor = color;
        mAttrs.mBackgroundDrawable = null;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        // A null drawable is ignored and keeps the current background; a non-null one zeroes the
        // color so draw skips the color fill.
        if (drawable != null) {
            mAttrs.mBackgroundDrawable = drawable;
            mAttrs.mBackgroundColor = 0;
        }
    }

    public void setBackgroundDrawable(int rid){
        // Resolves the id through the application context; an unknown id makes Resources throw
        // NotFoundException.
        setBackgroundDrawable(AppInfo.getContext().getResources().getDrawable(rid));
    }

    /**
     * Used for both x and y corner radii, in pixels.
     */
    public void setRadius(int radius) {
        mAttrs.mRadius = radius;
    }

    public void setSplitStyle(SplitStyle style) {
        mAttrs.mSplitStyle = style;
    }

    /**
     * When true, the complex shadow on this side starts from the outer view edge (0 or
     * width/height) instead of the inner border edge.
     */
    public void setLeftShadowCoverBoard(boolean isIn) {
        mAttrs.mLeftShadowCoverBoard = isIn;
    }

    public void setTopShadowCoverBoard(boolean isIn) {
        mAttrs.mTopShadowCoverBoard = isIn;
    }

    public void setRightShadowCoverBoard(boolean isIn) {
        mAttrs.mRightShadowCoverBoard = isIn;
    }

    public void setBottomShadowCoverBoard(boolean isIn) {
        mAttrs.mBottomShadowCoverBoard = isIn;
    }

    /**
     * Replaces any previous complex shadow with one built from the given type.
     */
    public void setComplexShadow(ComplexShadow.Type complexShadowType) {
        mAttrs.mComplexShadow =  ComplexShadow.create(complexShadowType);
    }

    /**
     * Any edge may be null, and that edge then gets no band shadow.
     */
    public void setSimpleShadow(SimpleShadow left, SimpleShadow top, SimpleShadow right, SimpleShadow bottom){
        mAttrs.mLeftShadow = left;
        mAttrs.mTopShadow = top;
        mAttrs.mRightShadow = right;
        mAttrs.mBottomShadow = bottom;
    }

    public void clearSimpleShadow() {
        mAttrs.mLeftShadow = null;
        mAttrs.mTopShadow = null;
        mAttrs.mRightShadow = null;
        mAttrs.mBottomShadow = null;
    }

    public void clearComplexShadow(){
        mAttrs.mComplexShadow = null;
    }

    /**
     * Needed after setters, which only change fields and do not trigger a redraw themselves.
     */
    public void refreshView(){
        mSplit.getSplitView().invalidate();
    }

    /**
     * With no children registered, the split view's own visibility is returned; otherwise VISIBLE
     * if any live child is VISIBLE, else GONE, so children that are all INVISIBLE or all collected
     * report GONE.
     */
    public int getRealVisibility(){
        if(childs.size() == 0){
            return mSplit.getSplitView().getVisibility();
        }else{
            Iterator<WeakReference<View>> iterator = childs.iterator();
            while (iterator.hasNext()){
                WeakReference<View> next = iterator.next();
                View view = next.get();
                if(view != null){
                    int visibility = view.getVisibility();
                    if(visibility == View.VISIBLE){
                        return View.VISIBLE;
                    }
                }
            }
            return View.GONE;
        }
    }

    /**
     * No duplicate check, so registering the same view twice adds two entries.
     */
    public void registerAsChild(View child) {
        childs.add(new WeakReference<View>(child));
    }

    /**
     * Example: width 100, height 50, all borders 2 gives a border fill over (0,0,100,50) and an
     * inner area (2,2,98,48) painted on top, leaving 2-pixel border strips.
     */
    void draw(int width, int height, Canvas canvas) {
        int startX = 0;
        int startY = 0;
        int endX = width;
        int endY = height;

        // draw border
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mAttrs.mBorderColor);
        mTempRect.set(startX, startY, endX, endY);

        canvas.drawRect(mTempRect, mPaint);

        int left = startX + mAttrs.mLeftBorderSize;
        int right = endX - mAttrs.mRightBorderSize;
        int top = startY + mAttrs.mTopBorderSize;
        int bottom = endY - mAttrs.mBottomBorderSize;
        // Both forms are needed: drawRoundRect takes the RectF and may shrink it, while setBounds
        // and the shadows use the Rect, which stays at the full inner area.
        mTempRectF.set(left, top, right, bottom);
        mTempRect.set(left, top, right, bottom);

        // Zero is treated as no color, so fully transparent black cannot be drawn as a background.
        if (mAttrs.mBackgroundColor != 0) {
            mPaint.setColor(mAttrs.mBackgroundColor);
            drawRoundRect(mAttrs.mSplitStyle, mTempRectF, canvas, mAttrs.mRadius, mPaint);
        }

        // Drawn after the color so it covers it; its bounds are the square inner rect, not clipped
        // to the rounded corners.
        if (mAttrs.mBackgroundDrawable != null) {
            mAttrs.mBackgroundDrawable.setBounds(mTempRect);
            mAttrs.mBackgroundDrawable.draw(canvas);
        }

        //draw simple shadows
        drawSimpleShadow(mTempRect.left, mTempRect.top, mTempRect.right, mTempRect.bottom, mAttrs.mLeftShadow, mAttrs.mTopShadow,
                mAttrs.mRightShadow, mAttrs.mBottomShadow, canvas, mPaint);

        //draw complex shadows
        drawComplexShadow(mTempRect.left, mTempRect.top, mTempRect.right, mTempRect.bottom, mAttrs.mComplexShadow, mAttrs.mSplitStyle, canvas,
                width, height);
    }

    /**
     * TOP draws a rounded rect then squares off the lower half, leaving only the top corners
     * rounded; with top 0 and bottom 100 the square fill covers 50..100. BOTTOM mirrors this for
     * the upper half, MIDDLE has no rounding, and ALL_IN_ONE, INVALID and null all get every
     * corner rounded. The passed rect is changed for TOP and BOTTOM.
     */
    private void drawRoundRect(SplitStyle style, RectF rect, Canvas canvas, int radius, Paint paint) {
        if (SplitStyle.TOP.equals(style)) {
            canvas.drawRoundRect(rect, radius, radius, paint);
            rect.set(rect.left, (rect.top + rect.bottom) / 2, rect.right, rect.bottom);
            canvas.drawRect(rect, paint);
        } else if (SplitStyle.MIDDLE.equals(style)) {
            canvas.drawRect(rect, paint);
        } else if (SplitStyle.BOTTOM.equals(style)) {
            canvas.drawRoundRect(rect, radius, radius, paint);
            rect.set(rect.left, rect.top, rect.right, (rect.top + rect.bottom) / 2);
            canvas.drawRect(rect, paint);
        } else if (SplitStyle.ALL_IN_ONE.equals(style)) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    /**
     * Picks the nine-patch matching the style; INVALID or a null style returns without drawing, as
     * does a null drawable for that style.
     */
    private void drawComplexShadow(int left, int top, int right, int bottom, ComplexShadow complexShadow, SplitStyle style, Canvas canvas, int width, int height) {
        if (complexShadow != null) {
            NinePatchDrawable drawable = null;
            //由于不同阴影对组件与边缘距离不同，需手动修改
            if (SplitStyle.TOP.equals(style)) {
                drawable = complexShadow.getTop();
            } else if (SplitStyle.MIDDLE.equals(style)) {
                drawable = complexShadow.getMiddle();
            } else if (SplitStyle.BOTTOM.equals(style)) {
                drawable = complexShadow.getBottom();
            } else if (SplitStyle.ALL_IN_ONE.equals(style)) {
                drawable = complexShadow.getAll();
            } else {
                return;
            }
            if (drawable != null) {
                // Each side starts at the inner border edge, or the outer view edge when its cover
                // flag is set, then is pushed outward by that side's shadow size. Example: left
                // border 2 and left size 5 give a left bound of -3, or -5 with the flag set.
                int selfLeft = mAttrs.mLeftShadowCoverBoard ? 0 : left;
                int leftTop = mAttrs.mTopShadowCoverBoard ? 0 : top;
                int leftRight = mAttrs.mRightShadowCoverBoard ? width : right;
                int leftBottom = mAttrs.mBottomShadowCoverBoard ? height : bottom;
                drawable.setBounds(selfLeft - complexShadow.getLeftSize(), leftTop - complexShadow.getTopSize(),
                        leftRight + complexShadow.getRightSize(), leftBottom + complexShadow.getBottomSize());
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Each edge shadow is a stack of bands drawn from the inner edge outward, band i being
     * mWidths[i] wide in color mColors[i]; mColors needs at least as many entries as mWidths or
     * indexing throws. Left and right bands span top..bottom and top and bottom bands span
     * left..right, so corners outside the inner rect get no band.
     */
    private void drawSimpleShadow(int left, int top, int right, int bottom, SimpleShadow leftShadow, SimpleShadow topShadow, SimpleShadow rightShadow, SimpleShadow bottomShadow, Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        int tempLeft;
        int tempTop;
        int tempRight;
        int tempBottom;
        int size;
        if (leftShadow != null) {
            size = leftShadow.mWidths.length;
            tempLeft = left;
            for (int i = 0; i < size; i++) {
                paint.setColor(leftShadow.mColors[i]);
                // Example: left 2 with widths {1, 2} fills x 1..2 and then x -1..1, so bands first
                // cover the border strip and may extend past the canvas.
                canvas.drawRect(tempLeft - leftShadow.mWidths[i], top, tempLeft, bottom, paint);
                tempLeft -= leftShadow.mWidths[i];
            }
        }
        if (topShadow != null) {
            size = topShadow.mWidths.length;
            tempTop = top;
            for (int i = 0; i < size; i++) {
                paint.setColor(topShadow.mColors[i]);
                canvas.drawRect(left, tempTop - topShadow.mWidths[i], right, tempTop, paint);
                tempTop -= topShadow.mWidths[i];
            }
        }
        if (rightShadow != null) {
            size = rightShadow.mWidths.length;
            tempRight = right;
            for (int i = 0; i < size; i++) {
                paint.setColor(rightShadow.mColors[i]);
                canvas.drawRect(tempRight, top, tempRight + rightShadow.mWidths[i], bottom, paint);
                tempRight += rightShadow.mWidths[i];
            }
        }
        if (bottomShadow != null) {
            size = bottomShadow.mWidths.length;
            tempBottom = bottom;
            for (int i = 0; i < size; i++) {
                paint.setColor(bottomShadow.mColors[i]);
                canvas.drawRect(left, tempBottom, right, tempBottom + bottomShadow.mWidths[i], paint);
                tempBottom += bottomShadow.mWidths[i];
            }
        }
    }
}
