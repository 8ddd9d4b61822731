package org.dralato.utils;

import java.util.Comparator;

import org.dralato.model.StartupMngEntry;

/**
 * Sort Startup Manager Listview by Application Name
 * 
 */

public class StartupManagerSortByAppNameComparator implements
		Comparator<StartupMngEntry> {

	/**
	 * Sort Startup Manager Listview by Name
	 */
	public int compare(StartupMngEntry lhs, StartupMngEntry rhs) {

		// Entries without a name sort after the named ones.
		if (lhs.getAppName() != null && rhs.getAppName() != null) {

			return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
		}

		return (lhs.getAppName() == null ? 1 : 0) - (rhs.getAppName() == null ? 1 : 0);
	}

}
