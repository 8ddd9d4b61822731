/*
 * Orders TaskInfo entries by taskmem, parsed as a double, largest first.
 */
package org.dralato.utils;

import java.util.Comparator;

import org.dralato.model.TaskInfo;

/**
 * Sort by Tasks Size descending
 * 
 */

public class TasksSortBySizeComparator implements Comparator<TaskInfo> {

	/**
	 * Sort Tasks by Size descending
	 */
	public int compare(TaskInfo o1, TaskInfo o2) {
	 
	    if (o1 != null || o2 != null) {
	        // For example, o1 "3" and o2 "12.5" give 12.5 > 3, so the result is 1 and o2 sorts
	        // first. Non-numeric text throws NumberFormatException.
	        if (Double.parseDouble(o2.taskmem) > Double.parseDouble(o1.taskmem)) {
	            return 1;
	        } else if (Double.parseDouble(o2.taskmem) < Double.parseDouble(o1.taskmem)) {
	            return -1;
	        }
	        return 0;
	    }
	    return 0;
	}
}
