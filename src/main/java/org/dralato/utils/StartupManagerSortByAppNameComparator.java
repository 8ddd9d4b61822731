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

		// If either name is null the entries count as equal. That can break transitivity when null
		// names are mixed with real ones.
		if (lhs.getAppName() != null && rhs.getAppName() != null) {

			return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
		}

		return 0;
	}

}
