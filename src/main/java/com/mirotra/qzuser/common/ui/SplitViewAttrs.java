/*
 * Holds one split view's look: border sizes and color, background color or drawable, corner
 * radius, split style, per-side shadow cover flags, band shadows and a complex shadow, all as
 * public fields read and written directly by the drawing code. The constructor fills them from XML
 * attributes, and a static block loads shared default colors and pixel sizes from app resources
 * the first time the class is used, so the application context from AppInfo must be available by
 * then. SplitStyle turns the integer XML value into a position within a stacked group of splits.
 * toString reports only the four border sizes.
 */
package com.mirotra.qzuser.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.AppInfo;

public class SplitViewAttrs {
    /**
     * Position of a split in a vertical group; drawing rounds only top corners for TOP, only
     * bottom corners for BOTTOM, none for MIDDLE and all for ALL_IN_ONE.
     */
    public enum SplitStyle {
        TOP(1), MIDDLE(2), BOTTOM(3), ALL_IN_ONE(4), INVALID(-1);
        private final int value;

        private SplitStyle(int value) {
            this.value = value;
        }

        /**
         * Matches the value against each constant in turn; any other value returns null, not
         * INVALID, e.g. -2 gives null.
         */
        public static SplitStyle get(int value) {
            if (TOP.value == value) {
                return TOP;
            } else if (MIDDLE.value == value) {
                return MIDDLE;
            } else if (BOTTOM.value == value) {
                return BOTTOM;
            } else if (ALL_IN_ONE.value == value) {
                return ALL_IN_ONE;
            } else if (INVALID.value == value) {
                return INVALID;
            } else {
                return null;
            }
        }
    }

    // SplitView所使用的默认颜色值，密度值
    public static int sDefaultShadowColor;
    public static int sDefaultBackgroundColor;
    public static int sDefaultBorderColor;
    public static int sDefaultShareBgColor;
    public static int sDefaultCommentColor;
    /**
     * A single band one pixel wide in the default shadow color.
     */
    public static SimpleShadow sDefaultSimpleShadow;

    public static int sDefaultPadding;
    public static int sDefaultShareExtra;

    public static int sDefaultBorderWidth;
    public static int sDefaultContentPadding;
    public static int sDefaultShareContentPadding;
    public static int sDefaultMutalPadding;
    public static int sDefaultShareMutalPadding;

    public static int sDefaultLikeHeadPaddingBottom;
    public static int sDefaultBottomContentPadding;
    public static int sDefaultBottomShareContentPadding;
    public static int sDefaultCommentLikeBorderWidth;
    public static int sDefaultCommentTopPadding;
    public static int sDefaultCommentBottomPadding;

    public static boolean sIsDefaultColorInited = false;
    public static boolean sIsDefaultDimenInited = false;

    //border conf
    public int mLeftBorderSize;
    public int mTopBorderSize;
    public int mRightBorderSize;
    public int mBottomBorderSize;
    public int mBorderColor;

    //background conf
    public int mBackgroundColor;
    public Drawable mBackgroundDrawable;

    //split conf
    public int mRadius;

    public SplitStyle mSplitStyle;
    public boolean mLeftShadowCoverBoard;
    public boolean mTopShadowCoverBoard;
    public boolean mRightShadowCoverBoard;
    public boolean mBottomShadowCoverBoard;

    //shadow conf
    public ComplexShadow mComplexShadow;
    public SimpleShadow mLeftShadow;
    public SimpleShadow mTopShadow;
    public SimpleShadow mRightShadow;
    public SimpleShadow mBottomShadow;

    static {

        // Runs once when the class is loaded; a missing color or dimension resource throws
        // NotFoundException from Resources.
        Context context = AppInfo.getContext();
        Resources resources = context.getResources();
        SplitViewAttrs.sDefaultShadowColor = AppInfo.getContext().getResources().getColor(R.color.feed_shadow_color);
        SplitViewAttrs.sDefaultBorderColor = AppInfo.getContext().getResources().getColor(R.color.feed_border_color);
        SplitViewAttrs.sDefaultBackgroundColor = AppInfo.getContext().getResources().getColor(R.color.feed_item_background);

        // getDimensionPixelSize converts to whole pixels for the current density, so these are
        // ready to use as pixel sizes.
        SplitViewAttrs.sDefaultBorderWidth = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_border_width);
        SplitViewAttrs.sDefaultContentPadding = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_padding_content_width);
        SplitViewAttrs.sDefaultShareContentPadding = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_padding_share_content_width);
        SplitViewAttrs.sDefaultMutalPadding = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_padding_mutal);
        SplitViewAttrs.sDefaultShareMutalPadding = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_padding_share_mutal);
        SplitViewAttrs.sDefaultBottomContentPadding = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_padding_bottom_content_padding);
        SplitViewAttrs.sDefaultBottomShareContentPadding = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_padding_bottom_share_content_padding);
        SplitViewAttrs.sDefaultPadding = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_padding_edge_width);
        SplitViewAttrs.sDefaultShareExtra = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_padding_share_extra_width);
        SplitViewAttrs.sDefaultLikeHeadPaddingBottom = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_like_head_padding_bottom);
        SplitViewAttrs.sDefaultCommentLikeBorderWidth = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_comment_like_border_width);

        SplitViewAttrs.sDefaultCommentTopPadding = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_padding_comment_top);
        SplitViewAttrs.sDefaultCommentBottomPadding = resources.getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_padding_comment_bottom);
        SplitViewAttrs.sDefaultSimpleShadow = SimpleShadow.create(new int[]{1}, new int[]{SplitViewAttrs.sDefaultShadowColor});

        // Both flags end the static block as false.
        SplitViewAttrs.sIsDefaultColorInited = false;
        SplitViewAttrs.sIsDefaultDimenInited = false;
    }

    /**
     * With null attrs every field keeps its Java default (zero sizes and colors, false flags, null
     * style and shadows) until setters fill it in.
     */
    public SplitViewAttrs(Context context, AttributeSet attrs, View view) {
        if (attrs != null) {
            // The indices below are positions within R.styleable.splitAttrs.
            final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.splitAttrs);
            // An absent color yields 0, which draw treats as no background fill.
            this.mBackgroundColor = styledAttrs.getColor(R.styleable.splitAttrs_split_background_color, 0);

            //parse split type
            this.mSplitStyle = SplitStyle.get(styledAttrs.getInt(R.styleable.splitAttrs_split_style, -2));
            // Read as a plain integer, not a dimension, so the radius is raw pixels with no
            // density scaling.
            this.mRadius = styledAttrs.getInt(R.styleable.splitAttrs_split_radius, 0);

            // Each side falls back to the shared default border width independently of the other
            // three.
            this.mLeftBorderSize = styledAttrs.getDimensionPixelSize(R.styleable.splitAttrs_split_border_left, sDefaultBorderWidth);
            this.mTopBorderSize = styledAttrs.getDimensionPixelSize(R.styleable.splitAttrs_split_border_top, sDefaultBorderWidth);
            this.mRightBorderSize = styledAttrs.getDimensionPixelSize(R.styleable.splitAttrs_split_border_right, sDefaultBorderWidth);
            this.mBottomBorderSize = styledAttrs.getDimensionPixelSize(R.styleable.splitAttrs_split_border_bottom, sDefaultBorderWidth);
            // An absent border color gives 0, fully transparent, so the border strips show
            // whatever lies beneath.
            this.mBorderColor = styledAttrs.getColor(R.styleable.splitAttrs_split_border_color, 0);

            //parse shadow type
            ComplexShadow.Type shadowType = ComplexShadow.Type.get(styledAttrs.getInt(R.styleable.splitAttrs_split_complex_shadow, -1));
            this.mComplexShadow = ComplexShadow.create(shadowType);

            styledAttrs.recycle();
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("LeftBorderSize = " + (this.mLeftBorderSize) + "\n").append("TopBorderSize = " + (this.mTopBorderSize) + "\n")
                .append("RightBorderSize = " + (this.mRightBorderSize) + "\n").append("BottomBorderSize = " + (this.mBottomBorderSize) + "\n");
        return result.toString();
    }

}
