package com.mirotra.qzuser.common.ui;

import android.view.View;

/**
 * Gives access to a split view, its attributes, functions and id.
 */
public interface Split {

    /**
     * get raw {@link SplitViewAttrs} object
     */
    SplitViewAttrs getSplitAttrs();

    View getSplitView();

    SplitFunctions getSplitFunctions();

    /**
     * get the splitView's idString.
     */
    String getIdString();
}
