package com.mirotra.qzuser.common.ui.indicator;

/**
 * From PagerAdapter to supply the icon resource ID for the current page.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
