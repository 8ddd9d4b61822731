package org.dralato.utils;

import java.util.Comparator;

import org.dralato.model.TaskInfo;

/**
 * Sort by Tasks PID value ascending
 * 
 */

public class TasksSortByPidComparator implements Comparator<TaskInfo> {

	/**
	 * Sort Tasks by PID value ascending
	 */
	public int compare(TaskInfo o1, TaskInfo o2) {
	 
	    // Subtraction gives ascending order; this relies on PIDs being small enough that the
	    // difference does not overflow.
	    return  o1.taskPID - o2.taskPID;
	    }
	}
