package com.mirotra.qzuser.common.ui.indicator;

/**
 * Receives the index of a tab when it becomes selected, and again when the tab already shown is
 * tapped.
 */
public interface ITabPageOnSelectable {
	
	/**
	 * tab页选中时调用
	 * 
	 * @param index tab页的相对索引位置，第0个索引为0.
	 */
	void onTabSelected(int index);
}
