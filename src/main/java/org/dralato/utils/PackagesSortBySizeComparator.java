package org.dralato.utils;

import java.util.Comparator;

import org.dralato.model.PkgInfo;

/**
 * Sort by Apps Size descending
 * 
 */

public class PackagesSortBySizeComparator implements Comparator<PkgInfo> {

	/**
	 * Sort Apps by Size descending
	 */
	public int compare(PkgInfo o1, PkgInfo o2) {

		long size1 = o1.codeSize + o1.dataSize + o1.cacheSize;
		long size2 = o2.codeSize + o2.dataSize + o2.cacheSize;
		// Reversed order: larger totals come first. This uses explicit comparisons instead of
		// subtraction, so it does not overflow.
		return size2 > size1 ? 1 : (size2 < size1 ? -1 : 0);
	}
}
