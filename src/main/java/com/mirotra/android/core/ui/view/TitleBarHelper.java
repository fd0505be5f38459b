/*
 * Supplies the left, middle and right views for a TitleBar; a null return leaves that slot empty.
 */
package com.mirotra.android.core.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface TitleBarHelper {
    View getLeftView(Context context, ViewGroup parent);
    /**
     * 中间按钮
     */
    View getMiddleView(Context context, ViewGroup parent);
    View getRightView(Context context, ViewGroup parent);
}
