/*
 * Converts dp to pixels, and sums a view's offsets up its parent chain to give its position
 * relative to the window's content view.
 */
package com.mirotra.qzuser.common.ui.material.base;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class Utils {

    public static int dpToPx(final float dp, final Resources resources) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, resources.getDisplayMetrics());
        // The cast truncates toward zero, so 3dp at density 1.5 gives 4.5 and returns 4.
        return (int) px;
    }

    public static int getRelativeTop(View myView) {
        // Recursion stops at the content view, adding each ancestor's top offset on the way up.
        if (myView.getId() == android.R.id.content) return myView.getTop();
        else return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    public static int getRelativeLeft(View myView) {
        if (myView.getId() == android.R.id.content) return myView.getLeft();
        else return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }
}
