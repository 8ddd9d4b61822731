package org.dralato.utils;

import java.util.Comparator;

import org.dralato.model.StartupMngEntry;

/**
 * Sort Startup Manager Listview by Application Receiver Name
 * 
 */

public class StartupManagerSortByAppReceiverNameComparator implements
		Comparator<StartupMngEntry> {

	/**
	 * Sort Startup Manager Listview by Receiver Name
	 */
	public int compare(StartupMngEntry lhs, StartupMngEntry rhs) {

		// A null receiver name on either side gives 0, so entries with null names never move
		// relative to the others in any set order.
		if (lhs.getAppReceiverName() != null && rhs.getAppReceiverName() != null) {

			return lhs.getAppReceiverName().compareToIgnoreCase(rhs.getAppReceiverName());
		}
		
		return 0;
	}	
}
