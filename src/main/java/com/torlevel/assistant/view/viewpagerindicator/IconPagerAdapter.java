package com.torlevel.assistant.view.viewpagerindicator;

/**
 * 
 *         Interface which makes getting custom title icons for underlying
 *         adapter easier.
 */
public interface IconPagerAdapter {
	/**
	 * Returns the icon resource id for the page at the given index.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
