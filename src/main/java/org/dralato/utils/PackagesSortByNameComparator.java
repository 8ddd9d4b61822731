package org.dralato.utils;

import java.util.Comparator;

import org.dralato.model.PkgInfo;

/**
 * Sort by Apps Name Alpha-Numerically ascending
 * 
 */

public class PackagesSortByNameComparator implements Comparator<PkgInfo> {

	/**
	 * Sort Apps by name ascending
	 */
	public int compare(PkgInfo o1, PkgInfo o2) {
	
		// Case is ignored, so "abc" and "ABC" compare equal and keep their input order in a stable
		// sort.
		return o1.appname.compareToIgnoreCase(o2.appname);
	}


}
