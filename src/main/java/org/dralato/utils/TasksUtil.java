/*
 * Gathers the running app processes and services from ActivityManager into TaskInfo lists, and
 * skips any app whose label is on an ignore list kept in shared preferences. For the detail view,
 * it runs the shell commands "ls -l /proc" and "top" and caches their text in two StringBuilder
 * fields. Per-PID helpers then parse that cached text for CPU, thread count, UID name and start
 * time. prepareProcessInfoMsg refreshes both caches before calling those helpers, so the helpers
 * only return data after a command has run. Further methods bring a task's launcher activity to
 * the front, show a dialog and end a process.
 */
package org.dralato.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import helper.SharedPreferencesManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.dralato.R;
import org.dralato.adapter.TasksAdapter;
import org.dralato.model.TaskInfo;

public class TasksUtil {

	private ActivityManager am;
	private Context mCtx;
	private PackageManager pkgMng;
	private SharedPreferencesManager sharedPrefs;

	/**
	 * Rebuilt on each call of getServicesOnly and getTasksOnly in the same order as the info list,
	 * so the array that getProcessMemoryInfo returns lines up with it index by index.
	 */
	private int[] pid_arr_serv;
	private int[] pid_arr_proc;

	/**
	 * Filled by the two command methods. Each run appends to what earlier runs stored and nothing
	 * here clears them, so the parsers see every stored run and keep the last matching line.
	 */
	private StringBuilder common_LS_PROC_str_builder = new StringBuilder();
	private StringBuilder common_TOP_str_builder = new StringBuilder();

	private final String RUNTIME_COMMAND_LS_PROC = "ls -l /proc";
	/**
	 * A single top iteration (-n 1) with no delay (-d 0), so the process exits after one snapshot
	 * and the reader reaches end of stream.
	 */
	private final String RUNTIME_COMMAND_TOP = "top -n 1 -d 0";

	public static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
	public static final String SETTINGS_SERVICES_CLASS_NAME = "com.android.settings.RunningServices";

	public TasksUtil(Context ctx) {
		this.mCtx = ctx;
		this.pkgMng = ctx.getPackageManager();
		this.am = (ActivityManager) mCtx
				.getSystemService(Context.ACTIVITY_SERVICE);
		this.sharedPrefs = new SharedPreferencesManager(mCtx);
	}

	/**
	 * 0 gives processes only, 1 services only, and 2 processes followed by services; any other
	 * value returns an empty list.
	 */
	public ArrayList<TaskInfo> getTasksAndServices(int type)
			throws PackageManager.NameNotFoundException {
		ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();
		switch (type) {
		case 0:
			tasks = getTasksOnly();
			break;
		case 1:
			tasks = getServicesOnly();
			break;
		case 2:
			tasks.addAll(getTasksOnly());
			tasks.addAll(getServicesOnly());
			break;
		}
		return tasks;
	}

	public synchronized ArrayList<TaskInfo> getTasksOnly()
			throws PackageManager.NameNotFoundException {
		ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();
		final List<ActivityManager.RunningAppProcessInfo> rp = am.getRunningAppProcesses();
		int loopLimit = 0;
		// Filled in the order of rp, so memInfoArray_proc[i] below belongs to rp.get(i).
		pid_arr_proc = new int[rp.size()];
		for (int i = 0; i < pid_arr_proc.length; i++) {
			pid_arr_proc[i] = rp.get(i).pid;
		}
		Debug.MemoryInfo[] memInfoArray_proc = am.getProcessMemoryInfo(pid_arr_proc);
		loopLimit = rp.size();
		TaskInfo tasks_info;
		// Walks from the last entry to the first, so the returned list is in reverse of the order
		// getRunningAppProcesses gave.
		for (int i = loopLimit - 1; i >= 0; i--) {
			tasks_info = new TaskInfo();

			// -- path to application icon
			try {
				// The icon lookup runs before the phone filter and uses the process name. A
				// process name that is not an installed package name throws, which leaves the icon
				// as TaskInfo sets it.
				tasks_info.taskicon_draw = pkgMng.getApplicationIcon(rp.get(i).processName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			//hide phone related services and activities
			if (!rp.get(i).processName.equals("com.android.phone")) {

				// -- storing the task package name
				tasks_info.taskpkgname = rp.get(i).processName;
				// -- storing the task real name
				CharSequence cs;
				try {
					// When the label lookup fails, cs falls back to the process name, so the
					// ignore check and taskname then use that name.
					cs = pkgMng.getApplicationLabel(pkgMng.getApplicationInfo(
							rp.get(i).processName, PackageManager.GET_META_DATA));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					cs = tasks_info.taskpkgname;
				}

				// -- discard those applications that user wants to ignore
				if (!isIgnoredAppAlreadyInPreferences(cs.toString())) {
					tasks_info.taskname = cs.toString();
					tasks_info.pkgList = rp.get(i).pkgList;
					// -- storing the task status
					switch (rp.get(i).importance) {
					case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
						tasks_info.taskstatus = mCtx.getResources().getString(
								R.string.task_status_frgr);
						break;
					case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
						tasks_info.taskstatus = mCtx.getResources().getString(
								R.string.task_status_bkgr);
						break;
					case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
						tasks_info.taskstatus = mCtx.getResources().getString(
								R.string.task_status_vis);
						break;
					case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
						tasks_info.taskstatus = mCtx.getResources().getString(
								R.string.task_status_srv);
						break;
					case ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE:
						tasks_info.taskstatus = mCtx.getResources().getString(
								R.string.task_status_perceptible);
						break;
					case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
						tasks_info.taskstatus = mCtx.getResources().getString(
								R.string.task_status_empty);
						break;
					}
					// -- storing the task LRU field
					tasks_info.pkgLru = rp.get(i).lru;
					//starting intent
					tasks_info.getLaunchIntentForPackage = pkgMng
							.getLaunchIntentForPackage(rp.get(i).processName);
					
					// -- storing the task PID
					tasks_info.taskPID = rp.get(i).pid;
					// -- storing the task UID
					tasks_info.taskUID = rp.get(i).uid;
					// -- storing the task used memory in KB or MB - case
					if (i <= rp.size()) {
						// getTotalPss reports kilobytes; Utils.parseMemUsage turns it into the
						// display text. The index is valid because memInfoArray_proc has one entry
						// per rp entry.
						tasks_info.taskmem = Utils
								.parseMemUsage(memInfoArray_proc[i].getTotalPss());
					}

					// -- add tasks info to the temporarily list
					tasks.add(tasks_info);
				}
			}
		}
		return tasks;
	}

	public ArrayList<TaskInfo> getServicesOnly() {
		ArrayList<TaskInfo> services = new ArrayList<TaskInfo>();

		// Asks for at most 101 running services.
		final List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(101);
		pid_arr_serv = new int[rs.size()];
		for (int i = 0; i < pid_arr_serv.length; i++) {
			pid_arr_serv[i] = rs.get(i).pid;
		}

		final Debug.MemoryInfo[] memInfoArray_serv = am
				.getProcessMemoryInfo(pid_arr_serv);

		TaskInfo tasks_info;
		ActivityManager.RunningServiceInfo rsi;

		int rs_arr_size = rs.size();
		for (int i = 0; i < rs_arr_size; i++) {
			tasks_info = new TaskInfo();
			// -- storing service
			rsi = rs.get(i);
			// For services, taskname is the hosting process name and taskpkgname is the service
			// class name. getTasksOnly instead stores the label and the process name.
			tasks_info.taskname = rsi.process;

			// -- storing the task package name
			tasks_info.taskpkgname = rsi.service.getClassName();

			// -- storing the task used memory in KB or MB - case
			tasks_info.taskmem = Utils.parseMemUsage(memInfoArray_serv[i]
					.getTotalPss());

			// -- storing the task PID
			tasks_info.taskPID = rsi.pid;

			// -- storing the task UID
			tasks_info.taskUID = rsi.uid;

			// -- storing the task status
			tasks_info.taskstatus = "service";

			// -- storing service's active since
			tasks_info.serv_active_since = rsi.activeSince;

			// -- storing service's last activity time
			tasks_info.serv_last_activity_time = rsi.lastActivityTime;

			// -- storing service's restart time
			tasks_info.serv_sheduled_to_restart_time = rsi.restarting;

			// -- storing service's client count
			tasks_info.serv_client_count = rsi.clientCount;

			// -- storing service's crash count
			tasks_info.serv_crash_count = rsi.crashCount;

			// -- storing service's client package name
			tasks_info.serv_client_pkg = rsi.clientPackage;

			// -- storing service's flags
			tasks_info.serv_flags = rsi.flags;

			services.add(tasks_info);
		}
		return services;
	}

	/*
	 * Implements the ignore list handling. Add the user defined app name to
	 * shared prefs
	 */
	public synchronized void addToIgnoreList(String taskName) {
		// The editor is opened first, but nothing is written unless the name is non-null,
		// non-empty and not already stored.
		SharedPreferences.Editor editor = sharedPrefs.getPrefs().edit();
		if (taskName != null) {
			if (!taskName.equals("")) {
				// constructing the string that will be added to shared prefs
				if (!(";" + sharedPrefs.getStringPrefs(
						"ignored_list")).contains(
						";" + taskName + ";")) {
					// The presence test matches whole stored names, as
					// isIgnoredAppAlreadyInPreferences does.
					editor
							.putString(
									"ignored_list",
									new StringBuilder(
											sharedPrefs
													.getStringPrefs("ignored_list"))
											.append(taskName).append(";")
											.toString());
					// Each name is appended followed by ';', for example "Maps;" plus "Mail" gives
					// "Maps;Mail;". commit writes synchronously, so a following lookup sees the
					// new entry.
					editor.commit();
				}
			}
		}
	}

	/*
	 * Used to search for the existence of an app name into shared prefs' list
	 */
	public synchronized boolean isIgnoredAppAlreadyInPreferences(String taskName) {
		// A null name is never reported as ignored. Both this method and addToIgnoreList lock the
		// same instance, so a lookup cannot interleave with an update made through it.
		if (taskName != null) {
			// Whole-name match: every stored name ends with ';', so "Map" does not match "Maps;".
			if ((";" + sharedPrefs.getStringPrefs("ignored_list")).contains(";" + taskName + ";")) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Implements the switch to task behavior.
	 */
	public void switchTo(TaskInfo tInfo) {
		Intent startIntent = new Intent(Intent.ACTION_MAIN);
		// Lists every activity that answers ACTION_MAIN; the loop takes the first one whose
		// package equals the task's package name.
		List<ResolveInfo> infoList = pkgMng.queryIntentActivities(startIntent,
				PackageManager.MATCH_DEFAULT_ONLY);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		ActivityInfo localActInfo;
		for (int i = 0, len = infoList.size(); i < len; i++) {
			localActInfo = infoList.get(i).activityInfo;
			// taskpkgname holds a process name for processes and a class name for services, so a
			// match occurs only when that text equals an activity's package name.
			if (tInfo.taskpkgname.equals(localActInfo.packageName)) {
				intent.setClassName(localActInfo.packageName,	localActInfo.name);
				// setFlags replaces any flags on the intent with FLAG_ACTIVITY_CLEAR_TOP alone.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			}
		}
		// If no activity matched, the intent carries no component. Any exception from
		// startActivity is shown as a long toast instead of propagating.
		try {
			mCtx.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(
					mCtx,
					mCtx.getResources().getString(
							R.string.tasks_switchto_err_msg), Toast.LENGTH_LONG)
					.show();
		}

	}

	/*
	 * Executes "ls -l /proc" Linux command and extracts the output into a
	 * buffer that is kept in memory
	 */
	public StringBuilder getCommonLSPROCCommandLineOutput() {
		Process nativeProc = null;
		try {
			// If exec throws, nativeProc stays null and the cached builder is returned unchanged.
			nativeProc = Runtime.getRuntime().exec(RUNTIME_COMMAND_LS_PROC);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (nativeProc == null) {
			return common_LS_PROC_str_builder;
		}

		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(nativeProc.getInputStream(), Charset
						.forName("UTF-8")), 4 * 1024);
		String tmpStr;
		try {
			while ((tmpStr = reader.readLine()) != null) {
				// Each line is trimmed before it is stored. The parsers rely on this, since
				// getProcessStartTime tests endsWith(" " + pid) and the top helpers test
				// startsWith(pid + " ").
				common_LS_PROC_str_builder.append(tmpStr.trim() + "\n");
			}
			reader.close();
			// waitFor comes after stdout is fully read, so the child cannot block on a full output
			// pipe while this thread waits for it.
			nativeProc.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return common_LS_PROC_str_builder;
	}

	/*
	 * Used to collect the output of top CPU process handling facility
	 */
	public StringBuilder getCommonTOPCommandLineOutput() {
		Process nativeProc = null;
		try {
			// Same flow as the ls command: an exec failure returns the cached builder untouched.
			nativeProc = Runtime.getRuntime().exec(RUNTIME_COMMAND_TOP);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (nativeProc == null) {
			return common_TOP_str_builder;
		} else {
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(nativeProc.getInputStream(), Charset
							.forName("UTF-8")), 4 * 1024);
			String tmpStr;
			try {
				while ((tmpStr = reader.readLine()) != null) {
					// Lines are trimmed so each top row starts with its PID, which the per-PID
					// helpers match with startsWith.
					common_TOP_str_builder.append(tmpStr.trim() + "\n");
				}
				reader.close();
				nativeProc.waitFor();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return common_TOP_str_builder;
	}

	/*
	 * Returns the index of the given entry on the array that is produced by top
	 * command
	 */
	public int getIndexOfProcessInfoEntry(final String entry) {
		BufferedReader reader = null;
		String[] strArr = new String[0];
		String tmpStr;

		try {
			// Parses the cached top text, not a fresh run, so getCommonTOPCommandLineOutput must
			// have run first or nothing matches.
			reader = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(common_TOP_str_builder.toString()
							.getBytes("UTF-8"))));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			// The last line containing entry anywhere wins, and a data row that happens to contain
			// the text also counts.
			while ((tmpStr = reader.readLine()) != null) {
				if (tmpStr.contains(String.valueOf(entry))) {
					strArr = TextUtils.split(tmpStr, "\\s+");
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (strArr != null) {
			for (int i = 0; i < strArr.length; i++) {
				// Gives the column position of the first field containing entry, e.g. "CPU" in a
				// header "PID CPU% THR" is found in "CPU%" at index 1. When the split line starts
				// with an empty field, the position is lowered by one so it lines up with data
				// rows that have no leading field.
				if (strArr[i].contains(entry)
						&& !strArr[0].toString().equals("")) {
					return i;
				} else if (strArr[i].contains(entry)
						&& strArr[0].toString().equals("")) {
					return i - 1;
				}
			}
		}
		// 0 when no line or field contains entry, which makes the callers read the PID column.
		return 0;
	}

	/* returns process start time */
	public String getProcessStartTime(final int processPID,
			final String command) {
		final StringBuilder strB = new StringBuilder();
		BufferedReader reader = null;
		String[] strArr = new String[0];
		String tmpStr;

		try {
			// Reads the cached ls text; getCommonLSPROCCommandLineOutput must have run first.
			reader = new BufferedReader(
					new InputStreamReader(
							new ByteArrayInputStream(
									common_LS_PROC_str_builder.toString()
											.getBytes("UTF-8"))));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			while ((tmpStr = reader.readLine()) != null) {
				// The PID is the last field of a line of the ls -l /proc output, and the last
				// matching line is kept.
				if (tmpStr.endsWith(" " + processPID)) {
					strArr = TextUtils.split(tmpStr, "\\s+");
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Joins the fifth and fourth whitespace fields in that order. For a line "perm owner group
		// D T 123" the result is "T D"; fewer than five fields gives the dash resource.
		return strArr != null && strArr.length > 4 ? strB.append(
				new StringBuilder().append(strArr[4]).append(" ").append(
						strArr[3])).toString() : mCtx.getResources()
				.getString(R.string.dash_divider);
	}

	/* returns process cpu usage */
	public String getProcessCPUusage(final int processPID) {
		final StringBuilder strB = new StringBuilder();
		BufferedReader reader = null;
		String[] strArr = null;
		String tmpStr;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(common_TOP_str_builder.toString()
							.getBytes("UTF-8"))));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			while ((tmpStr = reader.readLine()) != null) {
				// The PID is the first field of a line of the top output.
				if (tmpStr.startsWith(processPID + " ")) {
					strArr = TextUtils.split(tmpStr, "\\s+");
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The header column index from getIndexOfProcessInfoEntry is applied to this PID's row.
		// The dash resource is returned when no row starts with the PID.
		return strArr != null ? strB.append(
				strArr[getIndexOfProcessInfoEntry("CPU")]).toString()
				: mCtx.getResources().getString(R.string.dash_divider);
	}

	/* returns process threads count */
	public String getProcessThreadsCount(final int processPID) {
		final StringBuilder strB = new StringBuilder();
		BufferedReader reader = null;
		String[] strArr = null;
		String tmpStr;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(common_TOP_str_builder.toString()
							.getBytes("UTF-8"))));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			while ((tmpStr = reader.readLine()) != null) {
				// The PID is the first field of a line of the top output.
				if (tmpStr.startsWith(processPID + " ")) {
					strArr = TextUtils.split(tmpStr, "\\s+");
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strArr != null ? strB.append(
				strArr[getIndexOfProcessInfoEntry("THR")]).toString()
				: mCtx.getResources().getString(R.string.dash_divider);
	}

	/* returns process UID name */
	public String getUIDName(final int processPID) {
		final StringBuilder strB = new StringBuilder();
		BufferedReader reader = null;
		String[] strArr = null;
		String tmpStr;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(common_TOP_str_builder.toString()
							.getBytes("UTF-8"))));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			while ((tmpStr = reader.readLine()) != null) {
				// The PID is the first field of a line of the top output.
				if (tmpStr.startsWith(processPID + " ")) {
					strArr = TextUtils.split(tmpStr, "\\s+");
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Wraps the UID column as " (name) " so it can follow the numeric UID. Without a matching
		// row it returns an empty string, so the caller appends nothing.
		return strArr != null ? strB.append(
				new StringBuilder().append(" (").append(
						strArr[getIndexOfProcessInfoEntry("UID")]).append(")")
						.append(" ")).toString() : strB.append("").toString();
	}

	/*
	 * Returns a text message with process info, prepared for AlertDialog
	 * presentation.
	 */
	public synchronized String prepareProcessInfoMsg(Integer pos,
			TasksAdapter tasks_adapter) {
		// Both caches are refreshed first because every parsing helper below reads only the cached
		// text.
		getCommonTOPCommandLineOutput();
		getCommonLSPROCCommandLineOutput();
		
		final StringBuilder strB = new StringBuilder();
		if (tasks_adapter != null) {
			// A null adapter or a pos at or beyond the adapter count yields an empty message.
			if (pos < tasks_adapter.getCount()) {
				strB.append("Task name: "
						+ tasks_adapter.gettList().get(pos).taskname);
				// CPU usage
				strB.append("\nCPU Usage: "
						+ getProcessCPUusage(tasks_adapter.gettList().get(pos).taskPID));
				// start time
				strB.append("\nStarted at: "
						+ getProcessStartTime(tasks_adapter.gettList().get(pos).taskPID, RUNTIME_COMMAND_LS_PROC));
				// threads count
				strB.append("\nNumber of threads: "
						+ getProcessThreadsCount(tasks_adapter.gettList().get(pos).taskPID));
				// pid
				strB.append("\nProcess ID: "
						+ tasks_adapter.gettList().get(pos).taskPID);
				// uid
				strB.append("\nUser ID: "
						+ new StringBuilder(
								String.valueOf(tasks_adapter.gettList().get(
										pos).taskUID)).append(
								getUIDName(tasks_adapter.gettList().get(pos).taskPID))
								.toString());
				// task status
				strB.append("\nStatus: "
						+ tasks_adapter.gettList().get(pos).taskstatus);
				// task importance LRU
				if (tasks_adapter.gettList().get(pos).pkgLru != -1) {
					strB.append("\nLRU: "
							+ tasks_adapter.gettList().get(pos).pkgLru);
				}
				// pkgList
				if (tasks_adapter.gettList().get(pos).pkgList != null) {
					StringBuilder innerStrB = new StringBuilder().append("\nPackages in process:\n");
						for (int i = 0; i < tasks_adapter.gettList().get(pos).pkgList.length; i++) {
							// Packages are numbered from 1; every entry ends with "\n" except the
							// last, which ends with "\r".
							innerStrB.append("[").append(i + 1).append("] ")
									.append(tasks_adapter.gettList().get(pos).pkgList[i])
									.append(
											i == tasks_adapter.gettList().get(pos).pkgList.length - 1 ? "\r"
													: "\n");
						}					
					strB.append(innerStrB.toString());
				}
				// if service exists
				if (tasks_adapter.gettList().get(pos).isService()) {
					// Dates are formatted with the pattern from the resource string.
					strB.append("\nActive since: ")
							.append(
									DateFormat.format(
											mCtx
													.getResources()
													.getString(
															R.string.format_yyyy_MM_dd_hh_mm_ss),
											tasks_adapter.gettList().get(pos).serv_active_since));
					// last activity time
					strB.append("\nLast activity time: ")
							.append(
									DateFormat.format(
											mCtx
													.getResources()
													.getString(
															R.string.format_yyyy_MM_dd_hh_mm_ss),
											tasks_adapter.gettList().get(pos).serv_last_activity_time));
					// scheduled restart time
					if (tasks_adapter.gettList().get(pos).serv_sheduled_to_restart_time != 0) {
						// A restart time of 0 is skipped.
						strB.append("\nScheduled to restart at: ")
								.append(
										DateFormat.format(
												mCtx
														.getResources()
														.getString(
																R.string.format_yyyy_MM_dd_hh_mm_ss),
												tasks_adapter.gettList().get(pos).serv_sheduled_to_restart_time));
					}
					// client count
					strB.append("\nClient count: "
							+ tasks_adapter.gettList().get(pos).serv_client_count);
					// crash count
					strB.append("\nCrash count: "
							+ tasks_adapter.gettList().get(pos).serv_crash_count);
					// client package
					strB.append("\nClient package: "
							+ tasks_adapter.gettList().get(pos).serv_client_pkg);
					// flags
					switch (tasks_adapter.gettList().get(pos).serv_flags) {
					case 1:
						strB.append("\nFlags: FLAG_STARTED");
						break;
					case 2:
						strB.append("\nFlags: FLAG_FOREGROUND");
						break;
					case 4:
						strB.append("\nFlags: FLAG_SYSTEM_PROCESS");
						break;
					case 8:
						strB.append("\nFlags: FLAG_PERSISTENT_PROCESS");
						break;
					}
				}
			}
		}
		return strB.toString();
	}

	/*
	 * Shows an AlertDialog with the given title and message
	 */
	public void setTasksInfoAlertDlg(Integer pos, String task_name,
			String contentMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(task_name);
		// A null message falls back to the "could not be performed" resource string.
		builder.setMessage(contentMessage == null ? mCtx.getResources()
				.getString(R.string.oper_could_not_be_performed_try_again)
				: contentMessage);
		builder.setPositiveButton(mCtx.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/*kills selected task*/
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void endTask(String pkgname, int taskPID, boolean useAgressiveKillMode) {
		// Aggressive mode sends SIGKILL straight to the PID, except when the PID is this app's own
		// process, which falls through to the package-based kill.
		if (useAgressiveKillMode && taskPID != android.os.Process.myPid()) {
			android.os.Process.sendSignal(taskPID, android.os.Process.SIGNAL_KILL);
		} else {
			// old versions of API level have no killBackgroundProcesses()
			if (Build.VERSION.SDK_INT >= 8) {
				try {
					am.killBackgroundProcesses(pkgname);
				} catch (Exception ex) {
					Toast.makeText(mCtx,
							mCtx.getResources().getString(
									R.string.tasks_kill_err_msg),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					// Older API levels use restartPackage; a failure on either path shows a short
					// toast.
					am.restartPackage(pkgname);
				} catch (Exception ex) {
					Toast.makeText(mCtx,
							mCtx.getResources().getString(
									R.string.tasks_kill_err_msg),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
