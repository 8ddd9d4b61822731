package org.dralato.utils;

import java.util.Comparator;

import org.dralato.model.TaskInfo;

/**
 * Sort by Tasks Name ascending
 * 
 */

public class TasksSortByNameComparator implements Comparator<TaskInfo> {

	/**
	 * Sort Tasks by Name ascending
	 */
	public int compare(TaskInfo o1, TaskInfo o2) {
	
		// Ignores case. A null taskname throws a NullPointerException.
		return o1.taskname.compareToIgnoreCase(o2.taskname);
	}
}
