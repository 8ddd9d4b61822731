package org.dralato.utils;

import java.util.Comparator;

import org.dralato.model.TaskInfo;

/**
 * Sort by Task Package Name ascending
 * 
 */

public class TasksSortByPackageNameComparator implements Comparator<TaskInfo> {

	/**
	 * Sort Tasks by Task Package Name ascending
	 */
	public int compare(TaskInfo o1, TaskInfo o2) {
	
		// Ignores case. A null taskpkgname throws a NullPointerException.
		return o1.taskpkgname.compareToIgnoreCase(o2.taskpkgname);
	}
}
