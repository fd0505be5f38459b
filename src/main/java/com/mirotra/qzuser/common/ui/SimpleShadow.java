/*
 * Holds parallel arrays where mWidths[i] pairs with mColors[i]; create returns null unless both
 * are non-null, non-empty and equal in length, and the default shadow is one width of 1 in
 * SplitViewAttrs' default colour.
 */
package com.mirotra.qzuser.common.ui;

public class SimpleShadow {
    public int mColors[];
    public int mWidths[];

    public static SimpleShadow sDefaultSimpleShadow = SimpleShadow.create(new int[] { 1 },
            new int[] { SplitViewAttrs.sDefaultShadowColor });

    private SimpleShadow(int widths[], int colors[]) {
        mColors = colors;
        mWidths = widths;
    }

    public static SimpleShadow create(int widths[], int colors[]) {
        return (widths == null || colors == null || widths.length == 0
                || colors.length == 0 || widths.length != colors.length) ?
                        null : new SimpleShadow(widths, colors);
    }
}
