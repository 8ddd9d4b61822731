package org.dralato.utils;

import java.util.Comparator;

import org.dralato.model.StartupMngEntry;

/**
 * Sort Startup Manager Listview by Application Package Name
 * 
 */

public class StartupManagerSortByAppPackageNameComparator implements
		Comparator<StartupMngEntry> {

	/**
	 * Sort Startup Manager Listview by Package Name
	 */
	public int compare(StartupMngEntry lhs, StartupMngEntry rhs) {

		// A null package name on either side makes the entries equal, so the sort order around
		// nulls is not consistent.
		if (lhs.getAppPackageName() != null
				&& rhs.getAppPackageName() != null) {

			return lhs.getAppPackageName().compareToIgnoreCase(
					rhs.getAppPackageName());
		}

		return 0;
	}

}
