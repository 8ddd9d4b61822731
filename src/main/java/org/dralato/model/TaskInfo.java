package org.dralato.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Process or service row; serv_ fields only carry meaning for services.
 */
public class TaskInfo {
	
	public Drawable taskicon_draw;
	public Bitmap taskicon_bmp;
	public String taskname;
	public String taskpkgname;
	public String taskstatus;
	public String taskmem;
	public int taskPID, taskUID;
	/**
	 * -1 means no LRU position has been assigned.
	 */
	public int pkgLru = -1;
	public Intent getLaunchIntentForPackage;
	public long serv_active_since;	
	public int serv_client_count;
	public String serv_client_pkg;
	public int serv_crash_count;
	public int serv_flags;
	public long serv_last_activity_time;
	public long serv_sheduled_to_restart_time;	
	public String[] pkgList;
	
	
	public TaskInfo (){
			
	}
	
		
    
	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public String getTaskpkgname() {
		return taskpkgname;
	}

	public void setTaskpkgname(String taskpkgname) {
		this.taskpkgname = taskpkgname;
	}
	
	/**
	 * Null status is treated as not a service.
	 */
	public boolean isService(){		
		return taskstatus != null && taskstatus.equalsIgnoreCase("service");
	}
	
	
	/**
	 * Entries are equal when task names match; taskname must be non-null on this side.
	 */
	public boolean equals(Object obj) {
		 boolean result;
	      if (obj == this) { // if same object comparison is done
	         result = true;
	      } else if (obj == null || obj.getClass() != this.getClass()) {  // checking for type of the object
	            result = false;
	      } else {
	    	  							            
	    	  final TaskInfo tiEntr = (TaskInfo) obj; // type casting of object into TaskInfo finally
		      // comparing the state of object
		      result = (this.taskname.equals(tiEntr.getTaskname()));
	      }

	      return result;
	}
	
	
	/**
	 * Built from the task name alone, as equals is, so equal entries hash alike.
	 */
	public int hashCode() {
		return this.taskname.hashCode();
	}
	
}
