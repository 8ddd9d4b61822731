package org.dralato.ui;

/**
 *  IconPagerAdapter to get Icons from tab bar
 *
 */
	public interface IconPagerAdapter {
	    /**
	     * Get icon representing the page at {@code index} in the adapter.
	     * @param index
	     * @return Icon res id
	     */
	    int getIconResId(int index);

	    // From PagerAdapter
	    /**
	     * Get count of PagerAdapter
	     * @return int count
	     */
	    int getCount();
	}
