/*
 * Shows the device's running tasks and services in a list and lets the user kill, switch to,
 * ignore, inspect, force-stop, uninstall or read the log of an entry. TasksLoader fetches entries
 * from TasksUtil off the UI thread and then rebuilds a TasksAdapter that every click handler,
 * context menu action and ProcessCPUusageLoader reads and changes while holding mLock.
 * TasksInnerHandler drives a self-rescheduling refresh of the CPU and memory labels, which also
 * records the list's scroll position so the next reload can restore it. The filter and sort
 * choices persist in the "MY_PREFS" store, and user settings come from the default preferences.
 */
package org.dralato.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import helper.StopWatch;
import helper.SystemFunctionsHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dralato.LogCat;
import org.dralato.R;
import org.dralato.adapter.TasksAdapter;
import org.dralato.model.TaskInfo;
import org.dralato.settings.ApplicationPreferences;
import org.dralato.utils.PackagesUtil;
import org.dralato.utils.TasksUtil;
import org.dralato.utils.Utils;

/**
 * Lifecycle, menu and dialog callbacks arrive on the UI thread; the only background work is in the
 * two AsyncTask subclasses below.
 */
public class Tasks extends FragmentStateKeeper implements AdapterView.OnItemClickListener {
	/**
	 * Private "MY_PREFS" store that keeps the "tasks_filter_by" (0, 1 or 2) and "tasks_sort_type"
	 * (0 to 3) choices between runs.
	 */
	private SharedPreferences shared_prefs;
	/**
	 * Default shared preferences holding the user settings read here: aggressive termination, exit
	 * after kill all, info bar visibility and the tap action.
	 */
	private SharedPreferences tasks_prefs;

	private ListView  tasks_lv;

	private TextView   tasks_tv_mem;
	private TextView   tasks_cpuusg;
	private Button     btn_killall;

	/**
	 * Source of the available-memory figure shown in tasks_tv_mem on each timer tick.
	 */
	private SystemFunctionsHolder sysf;
	private StopWatch         	  timer;
	private FragmentActivity 	  fragmentAct;

	private Button btn_refresh;

	private TasksAdapter tasks_adapter;

	private TasksUtil tUtil; //Tasks Class

	private RelativeLayout  relativeLayout;

	/**
	 * Sends itself the MSG_* codes below; it is created in onCreate, so anything that posts to it
	 * earlier must check it for null.
	 */
	private TasksInnerHandler timer_handler;

	//Timer Tasks
	public static final int MSG_START_TIMER = 0;
	public static final int MSG_STOP_TIMER = 1;
	public static final int MSG_UPDATE_TIMER = 2;
	/**
	 * Delay between two MSG_UPDATE_TIMER ticks, so the CPU and memory labels refresh about every
	 * 1.2 seconds.
	 */
	static final int REFRESH_RATE = 1200; //in milliseconds

	public static final int TASKS_KILLED_FROM_SELF = 777;

	/**
	 * Written on every timer tick from the list's first visible row and read by
	 * TasksLoader.onPostExecute to scroll back to it after a reload.
	 */
	private int listView_getFirstVisiblePosition;

	//          [Menu-Context]
	private final byte FRAGMENT_GROUPID             = 20;
	/**
	 * Item ids 21 to 28 all sit in group 20.
	 */
	private final byte FRAGMENT_MENU_SWITCHTO       = 21;
	private final byte FRAGMENT_MENU_KILL           = 22;
	private final byte FRAGMENT_MENU_KILLOTHERS     = 23;
	private final byte FRAGMENT_MENU_IGNORE         = 24;
	private final byte FRAGMENT_MENU_INFO           = 25;
	private final byte FRAGMENT_MENU_FORCESTOP      = 26;
	private final byte FRAGMENT_MENU_UNINSTALL      = 27;
	private final byte FRAGMENT_MENU_SHOWLOG        = 28;


	/**
	 * Guards the adapter's task list, which the UI-thread handlers change and
	 * ProcessCPUusageLoader reads on a background thread.
	 */
	private Object mLock = new Object();
	/**
	 * Loader for the full list; onStop cancels it and clears the field.
	 */
	private AsyncTask<Context, Void, String> tasksLoader;
	private AsyncTask<Context, Void, String> tasksProcessInfoLoader;

	private static Tasks fr;

	/**
	 * Returns the static instance when one is set; otherwise it builds a new fragment with the
	 * text stored under the "msg" argument key.
	 */
	public static Fragment newInstance(String text) {
		if(fr != null){
			return fr;
		} else {
			Tasks frag = new Tasks();
			Bundle b = new Bundle();
			b.putString("msg", text);
			frag.setArguments(b);
			return frag;
		}
	}

	public Tasks() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The instance is retained, so it is attached again to each new activity; what keeps the
		// activity is built here, not once in onCreate.
		fragmentAct = super.getActivity();
		sysf = new SystemFunctionsHolder(fragmentAct);
		tUtil = new TasksUtil(fragmentAct);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Runs before any view exists, so everything the view code and the handlers rely on
		// (preferences, handler) is set up here; the helpers come from onAttach.
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields such as the adapter, loaders and handler across
		// activity recreation, while the views are rebuilt in onCreateView.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		shared_prefs = fragmentAct.getSharedPreferences("MY_PREFS",Context.MODE_PRIVATE);
		tasks_prefs = PreferenceManager.getDefaultSharedPreferences(fragmentAct);
		// Writes the defaults from R.xml.tasks_prefs for any keys that have not been set yet, so
		// the lookups below normally find stored values rather than their inline fallbacks.
		PreferenceManager.setDefaultValues(fragmentAct, R.xml.tasks_prefs, true);
		timer = new StopWatch();
		timer_handler = new TasksInnerHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		relativeLayout = (RelativeLayout) inflater.inflate(R.layout.tasks_layout, container, false);
		
		tasks_tv_mem  = (TextView) relativeLayout.findViewById(R.id.tasks_mem_avlbl);
		tasks_lv = (ListView) relativeLayout.findViewById(R.id.tasks_lview);
		tasks_cpuusg  = (TextView) relativeLayout.findViewById(R.id.tasks_cpu_usage);
		btn_killall   = (Button) relativeLayout.findViewById(R.id.tasks_btn_killall);
		
		// Kills every listed task, then either closes the activity or reloads the list, depending
		// on the "exit after kill all" setting, which defaults to true.
		btn_killall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.GATrackEvent(fragmentAct,"Clicks","Kill All","",0);
				// Held for the whole loop so no other handler changes the adapter list while it is
				// being walked.
				synchronized(mLock){
					if(tasks_adapter != null){
						int arr_size = tasks_adapter.getCount();
						for (int i = 0; i < arr_size ; i++) {
							if(arr_size != 0){ 
								// The third argument is the aggressive termination setting, which
								// is off when it has never been set.
								tUtil.endTask(tasks_adapter.gettList().get(i).taskpkgname, tasks_adapter.gettList().get(i).taskPID, tasks_prefs.getBoolean(getResources().getString(R.string.tasks_use_agressive_proc_termination), false));
								if(tasks_adapter.gettList().contains(i)){
									tasks_adapter.gettList().remove(i);
								}
								tasks_adapter.notifyDataSetChanged();
							}
						}
						// On finish, RESULT_OK goes back to the caller; the return skips the
						// reload, which would be pointless once the activity is ending.
						if(tasks_prefs.getBoolean(getResources().getString(R.string.tasks_exit_from_app_after_kill_all), true)){
							fragmentAct.setResult(FragmentActivity.RESULT_OK);
							fragmentAct.finish();
							return;
						} else {
							//refresh the tasks after killing all
							tasksLoader = new TasksLoader(shared_prefs.getInt("tasks_filter_by", 0)).execute();
						}
					}
				}
			}
		});
		// The root layout is also kept in relativeLayout, because onResume and both loaders look
		// up their views through it.
		return relativeLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//noinspection unchecked
		tasksLoader = new TasksLoader(shared_prefs.getInt("tasks_filter_by", 0)).execute();
		// Reloads with the saved filter each time the fragment resumes, then shows or hides the
		// info bars and their dividers from the current settings.
		final FrameLayout tasks_top_info_bar = (FrameLayout) relativeLayout.findViewById(R.id.tasks_top_info_bar);
		final View view_div_above_list = relativeLayout.findViewById(R.id.tasks_view_divider_above_list);
		final View view_div_below_list = relativeLayout.findViewById(R.id.tasks_view_divider_below_list);
		final LinearLayout tasks_bottom_info_bar = (LinearLayout) relativeLayout.findViewById(R.id.tasks_bottom_info_bar);

		// The refresh timer runs only while the top info bar is enabled; turning the setting off
		// stops it at the next resume.
		if (tasks_prefs.getBoolean(getResources().getString(R.string.tasks_showTopInfoBar_preference), true)) {
			timer_handler.sendEmptyMessage(MSG_START_TIMER); //Start Timer
			tasks_top_info_bar.setVisibility(View.VISIBLE);
			view_div_above_list.setVisibility(View.VISIBLE);
		} else {
			timer_handler.sendEmptyMessage(MSG_STOP_TIMER); //Stop Timer thread
			tasks_top_info_bar.setVisibility(View.GONE);
			view_div_above_list.setVisibility(View.GONE);
		}

		if (tasks_prefs.getBoolean(getResources().getString(R.string.tasks_showBottomInfoBar_preference), true)) {
			tasks_bottom_info_bar.setVisibility(View.VISIBLE);
			view_div_below_list.setVisibility(View.VISIBLE);
		} else {
			tasks_bottom_info_bar.setVisibility(View.GONE);
			view_div_below_list.setVisibility(View.GONE);
		}
	}

	//Workaround for Bug 19917
	@Override
	public void onSaveInstanceState(Bundle outState) {    
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the refresh loop while the fragment is off screen; onResume may start it again.
		timer_handler.sendEmptyMessage(MSG_STOP_TIMER); //Stop Timer thread
	} 

	@Override
	public void onStop(){
		super.onStop();
		// Cancelling with interrupt set to true means a reload still in flight never reaches
		// onPostExecute once the fragment is stopped.
		if(tasksLoader != null){
			tasksLoader.cancel(true);
			tasksLoader = null;
		}
	}
	
	/**
	 * FragmentStateKeeper hooks; the null check covers a call that arrives before onCreate has
	 * created the handler.
	 */
	@Override
	public void onPauseFragment() {
		super.onPauseFragment();
		if(timer_handler != null){
			timer_handler.sendEmptyMessage(MSG_STOP_TIMER); //Stop Timer thread
		}
	}
	
	@Override
	public void onResumeFragment() {
		if(timer_handler != null){
			timer_handler.sendEmptyMessage(MSG_START_TIMER);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_tasks, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Posted to the list's message queue, so the listener is installed after the adapter just set
	 * by onPostExecute has been attached.
	 */
	private void setTasksContextMenu(){
		tasks_lv.post(new Runnable() {
			public void run() {
				tasks_lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu conMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
						// Builds the menu from the long-pressed row; the adapter list is read
						// under the lock so a concurrent removal cannot shift the row mid-build.
						synchronized(mLock){
							final int CONTEXT_FIRST_MENU_ITEM = 0;
							AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
							conMenu.setHeaderTitle(tasks_adapter.gettList().get(info.position).taskname);
							// Switch to, kill, kill others and ignore are disabled for services;
							// info and show log stay enabled for every row.
							conMenu.add(FRAGMENT_GROUPID, FRAGMENT_MENU_SWITCHTO, CONTEXT_FIRST_MENU_ITEM, getResources().getString(R.string.tasks_menu_switchto)).setEnabled(!tasks_adapter.gettList().get(info.position).isService());
							conMenu.add(FRAGMENT_GROUPID, FRAGMENT_MENU_KILL, CONTEXT_FIRST_MENU_ITEM, getResources().getString(R.string.tasks_menu_kill)).setEnabled(!tasks_adapter.gettList().get(info.position).isService());
							conMenu.add(FRAGMENT_GROUPID, FRAGMENT_MENU_KILLOTHERS, CONTEXT_FIRST_MENU_ITEM, getResources().getString(R.string.tasks_menu_kill_others)).setEnabled(!tasks_adapter.gettList().get(info.position).isService());
							conMenu.add(FRAGMENT_GROUPID, FRAGMENT_MENU_IGNORE, CONTEXT_FIRST_MENU_ITEM, getResources().getString(R.string.tasks_menu_ignore)).setEnabled(!tasks_adapter.gettList().get(info.position).isService());
							conMenu.add(FRAGMENT_GROUPID, FRAGMENT_MENU_INFO, CONTEXT_FIRST_MENU_ITEM, getResources().getString(R.string.tasks_menu_info));
							// Force stop and uninstall are also disabled when the task name equals
							// its package name, so both need a non-service whose name differs from
							// its package.
							conMenu.add(FRAGMENT_GROUPID, FRAGMENT_MENU_FORCESTOP, CONTEXT_FIRST_MENU_ITEM, getResources().getString(R.string.tasks_menu_force_stop)).setEnabled(!tasks_adapter.gettList().get(info.position).isService() && !tasks_adapter.gettList().get(info.position).taskname.equals(tasks_adapter.gettList().get(info.position).taskpkgname));
							conMenu.add(FRAGMENT_GROUPID, FRAGMENT_MENU_UNINSTALL, CONTEXT_FIRST_MENU_ITEM, getResources().getString(R.string.tasks_menu_uninstall)).setEnabled(!tasks_adapter.gettList().get(info.position).isService() && !tasks_adapter.gettList().get(info.position).taskname.equals(tasks_adapter.gettList().get(info.position).taskpkgname));
							conMenu.add(FRAGMENT_GROUPID, FRAGMENT_MENU_SHOWLOG, CONTEXT_FIRST_MENU_ITEM, getResources().getString(R.string.logs_show_log_msg));
						}
					}
				});
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items outside group 20 fall through and return false so other handlers can take them.
		if (item.getGroupId() == FRAGMENT_GROUPID) {
			// Every case returns true, marking the item as consumed.
			final int menuItemId = item.getItemId();
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			switch (menuItemId) {
			case FRAGMENT_MENU_SWITCHTO:
				Utils.GATrackEvent(fragmentAct,"Clicks","Switch To","",0);
				// The launch intent is tried first; any exception, such as a package without one,
				// falls back to TasksUtil.switchTo on the same entry.
				try{
					startActivity(tasks_adapter.gettList().get(menuInfo.position).getLaunchIntentForPackage); //Start app
				} catch (Exception e){
					tUtil.switchTo(tasks_adapter.gettList().get(menuInfo.position)); //alt method to start the app
				}
				return true;
			case FRAGMENT_MENU_KILL:
				Utils.GATrackEvent(fragmentAct,"Clicks","Kill","",0);
				// Ends the process with the aggressive setting, then drops its row and redraws,
				// all under the lock so the index still refers to the same entry.
				synchronized(mLock){
					tUtil.endTask(tasks_adapter.gettList().get(menuInfo.position).taskpkgname, tasks_adapter.gettList().get(menuInfo.position).taskPID, tasks_prefs.getBoolean(getResources().getString(R.string.tasks_use_agressive_proc_termination), false));
					tasks_adapter.gettList().remove(menuInfo.position);
					tasks_adapter.notifyDataSetChanged();
				}
				return true;
			case FRAGMENT_MENU_KILLOTHERS:
				Utils.GATrackEvent(fragmentAct,"Clicks","Kill Others","",0);
				synchronized(mLock){
					// The bounds check skips the whole loop when the pressed row has already been
					// removed from a shorter list.
					if(menuInfo.position < tasks_adapter.gettList().size()){
						//keep a reference to the selected task, indexes shift while removing
						final TaskInfo keptTask = tasks_adapter.gettList().get(menuInfo.position);
						for(int i = 0 ; i < tasks_adapter.gettList().size(); i++){
							// Matching is by PID, so every other entry that shares the kept task's
							// PID survives as well.
							if(keptTask.taskPID == tasks_adapter.gettList().get(i).taskPID){
								continue;
							}
							tUtil.endTask(tasks_adapter.gettList().get(i).taskpkgname, tasks_adapter.gettList().get(i).taskPID, tasks_prefs.getBoolean(getResources().getString(R.string.tasks_use_agressive_proc_termination), false));
							tasks_adapter.gettList().remove(i);
							// Stepping back after each removal keeps the next element from being
							// skipped, e.g. with [A, B, C] and B kept: A is removed at 0, B is
							// skipped at 0, C is removed at 1, leaving [B].
							i--;
						}
					}
					tasks_adapter.notifyDataSetChanged();
				}
				return true;
			case FRAGMENT_MENU_IGNORE:
				Utils.GATrackEvent(fragmentAct,"Clicks","Ignore","",0);
				// Stores the task name through TasksUtil.addToIgnoreList and then drops the row
				// from the current list.
				synchronized(mLock){
					//Add to ignore list.
					tUtil.addToIgnoreList(tasks_adapter.gettList().get(menuInfo.position).taskname);
					tasks_adapter.gettList().remove(menuInfo.position);
					tasks_adapter.notifyDataSetChanged();  
				}
				return true;
			case FRAGMENT_MENU_INFO:
				Utils.GATrackEvent(fragmentAct,"Clicks","Info","",0);
				// Builds the process info message in the background and shows it in a dialog when
				// done; see ProcessCPUusageLoader.
				tasksProcessInfoLoader = new ProcessCPUusageLoader(menuInfo.position).execute();
				tasksProcessInfoLoader = null;
				return true;
			case FRAGMENT_MENU_FORCESTOP:
				Utils.GATrackEvent(fragmentAct,"Clicks","Force Stop","",0);
				// Hands only the package name to PackagesUtil; the list is left as it is.
				new PackagesUtil(fragmentAct).showInstalledAppDetails(fragmentAct, tasks_adapter.gettList().get(menuInfo.position).taskpkgname);
				return true;        
			case FRAGMENT_MENU_UNINSTALL:
				Utils.GATrackEvent(fragmentAct,"Clicks","Uninstall","Tasks",0);
				synchronized(mLock){
					// The row stays listed until the next reload, whatever the uninstall outcome.
					new PackagesUtil(fragmentAct).uninstallApp(tasks_adapter.gettList().get(menuInfo.position).taskpkgname);
					tasks_adapter.notifyDataSetChanged();	
				}
				return true;
			case FRAGMENT_MENU_SHOWLOG:
				Utils.GATrackEvent(fragmentAct,"Clicks","Show Log","",0);
				synchronized (mLock) {
					try {
						// LogCat receives the PID under the "task_pid_to_logcat" extra; a missing
						// activity is only printed, while any other failure also shows a toast.
						Intent i = new Intent(fragmentAct, LogCat.class);
						i.putExtra("task_pid_to_logcat", tasks_adapter.gettList().get(menuInfo.position).taskPID);
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						Toast.makeText(fragmentAct, getResources().getString(R.string.oper_could_not_be_performed), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
				return true;          
			}
		}
		return false;
	}
	//End Of "ContextMenu"

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Returns true for every item, including ids that no case handles.
		switch(item.getItemId()){
		case R.id.apps_prefs:
			try{
				Intent intent_pref_activity = new Intent(fragmentAct, ApplicationPreferences.class);
				startActivity(intent_pref_activity);
			} catch (Exception e){
				e.printStackTrace();
			}
			break;
		// Refresh reloads with the saved filter and keeps the current sort, because onPostExecute
		// applies the stored sort type again.
		case R.id.tasks_refresh:          
			Utils.GATrackEvent(fragmentAct,"Clicks","Refresh","",0);
			//noinspection unchecked
			tasksLoader = new TasksLoader(shared_prefs.getInt("tasks_filter_by", 0)).execute();
			break;
		case R.id.tasks_filter:
			// The dialog preselects the saved filter, and choosing one reloads with that type (0 =
			// tasks, 1 = services, 2 = combined) and saves it.
			final AlertDialog.Builder filterDlg = new AlertDialog.Builder(fragmentAct)
			.setTitle(getResources().getString(R.string.filter))
			.setIcon(R.drawable.ui_filter)
			.setSingleChoiceItems(R.array.tasks_filter_by, shared_prefs.getInt("tasks_filter_by", 0), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = shared_prefs.edit();
					// Each case starts its loader before saving the choice;
					// TasksLoader.doInBackground writes the same key again with its own type.
					switch(which){
					case 0:
						Utils.GATrackEvent(fragmentAct,"Filter","Tasks","",0);
						//noinspection unchecked
						new TasksLoader(0).execute();
						editor.putInt("tasks_filter_by", 0);
						editor.commit();
						if(!fragmentAct.isFinishing()){
							dialog.dismiss();
						}
						break;
					case 1:
						Utils.GATrackEvent(fragmentAct,"Filter","Services","Tasks",0);
						//noinspection unchecked
						new TasksLoader(1).execute();
						editor.putInt("tasks_filter_by", 1);
						editor.commit();
						if(!fragmentAct.isFinishing()){
							dialog.dismiss();
						}
						break;
					case 2:
						Utils.GATrackEvent(fragmentAct,"Filter","All","Tasks",0);
						//noinspection unchecked
						new TasksLoader(2).execute();
						editor.putInt("tasks_filter_by", 2);
						editor.commit();
						if(!fragmentAct.isFinishing()){
							dialog.dismiss();
						}
						break;
					}
				}
			});
			// Dismissing and showing are skipped while the activity is finishing, because a dialog
			// on a finishing window cannot be shown.
			filterDlg.create();
			if(!fragmentAct.isFinishing()){
				filterDlg.show(); 
			}
			break;
		case R.id.tasks_sort:
			// Saves the sort type (0 to 3) and re-sorts the loaded adapter at once; the saved
			// value is applied again after every later reload.
			final AlertDialog.Builder sortDlg = new AlertDialog.Builder(fragmentAct)
			.setTitle(getResources().getString(R.string.sort))
			.setIcon(R.drawable.ui_sort)
			.setSingleChoiceItems(R.array.tasks_sort_filter, shared_prefs.getInt("tasks_sort_type", 0), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = shared_prefs.edit();
					// The adapter check covers picking a sort before the first load has finished;
					// the saved choice then takes effect when that load completes.
					switch(which){
					case 0:
						editor.putInt("tasks_sort_type", 0);
						editor.commit();
						if(tasks_adapter != null ){ tasks_adapter.sort(0); }
						if(!fragmentAct.isFinishing()){
							dialog.dismiss();
						}
						break;
					case 1:
						editor.putInt("tasks_sort_type", 1);
						editor.commit();
						if(tasks_adapter != null ){ tasks_adapter.sort(1); }
						if(!fragmentAct.isFinishing()){
							dialog.dismiss();
						}
						break;
					case 2:
						editor.putInt("tasks_sort_type", 2);
						editor.commit();
						if(tasks_adapter != null ){ tasks_adapter.sort(2); }
						if(!fragmentAct.isFinishing()){
							dialog.dismiss();
						}
						break;
					case 3:
						editor.putInt("tasks_sort_type", 3);
						editor.commit();
						if(tasks_adapter != null ){ tasks_adapter.sort(3); }
						if(!fragmentAct.isFinishing()){
							dialog.dismiss();
						}
						break;
					}
				}
			});
			sortDlg.create();
			if(!fragmentAct.isFinishing()){
				sortDlg.show(); 
			}
			break;
		case R.id.tasks_open_services:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// Targets the RunningServices screen of the system settings app by explicit class
			// name; where that component is absent the start throws and a toast is shown instead.
			intent.setClassName("com.android.settings", "com.android.settings.RunningServices");
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(fragmentAct, fragmentAct.getResources().getString(R.string.oper_could_not_be_performed), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}break;
		}
		return true;
	}

	/**
	 * The tap action comes from a string setting whose fallback is the tasks_kill_a_task resource:
	 * "1" kills, "2" switches to the app, "3" shows process info, "4" opens the log, "5" does
	 * nothing, and any other value also does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same kill path as the context menu's kill item: end the process, drop the row and redraw
		// under the lock.
		if(tasks_prefs.getString(getResources().getString(R.string.tasks_default_tap_action_list_pref), getResources().getString(R.string.tasks_kill_a_task)).equals("1")){
			synchronized (mLock) {
				tUtil.endTask(tasks_adapter.gettList().get(position).taskpkgname, tasks_adapter.gettList().get(position).taskPID, tasks_prefs.getBoolean(getResources().getString(R.string.tasks_use_agressive_proc_termination), false));
				tasks_adapter.gettList().remove(position);
				tasks_adapter.notifyDataSetChanged();
			}
			return;
		}
		// Launch intent first, then TasksUtil.switchTo if starting it throws, as in the context
		// menu's switch item.
		if(tasks_prefs.getString(getResources().getString(R.string.tasks_default_tap_action_list_pref), getResources().getString(R.string.tasks_kill_a_task)).equals("2")){
			try{
				startActivity(tasks_adapter.gettList().get(position).getLaunchIntentForPackage); //Start app
			} catch (Exception e){
				tUtil.switchTo(tasks_adapter.gettList().get(position)); //alt method to start the app
			}
			return;
		}
		// Unlike the context menu path, the loader is not kept in tasksProcessInfoLoader here.
		if(tasks_prefs.getString(getResources().getString(R.string.tasks_default_tap_action_list_pref), getResources().getString(R.string.tasks_kill_a_task)).equals("3")){
			new ProcessCPUusageLoader(position).execute();
			return;
		}        
		// Passes the row's PID to LogCat under "task_pid_to_logcat"; errors are printed, and only
		// the general case shows a toast.
		if(tasks_prefs.getString(getResources().getString(R.string.tasks_default_tap_action_list_pref), getResources().getString(R.string.tasks_kill_a_task)).equals("4")){
			synchronized (mLock) {
				try {
					Intent i = new Intent(fragmentAct, LogCat.class);
					i.putExtra("task_pid_to_logcat", tasks_adapter.gettList().get(position).taskPID);
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(fragmentAct, getResources().getString(R.string.oper_could_not_be_performed), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			return;
		}         
		if(tasks_prefs.getString(getResources().getString(R.string.tasks_default_tap_action_list_pref), getResources().getString(R.string.tasks_kill_a_task)).equals("5")){
			return;
		}
	}


	/**
	 * Loads one filter type (0 tasks, 1 services, 2 combined) in the background and then replaces
	 * the list's adapter on the UI thread.
	 */
	private class TasksLoader extends AsyncTask<Context, Void, String> {
		private int mType;
		private ProgressBar tasks_main_progressbar;
		private ArrayList<TaskInfo> arrlist_display = new ArrayList<TaskInfo>();

		public TasksLoader(int type) {
			mType = type;
		}

		/**
		 * Runs on the UI thread before the background step, so the progress bar is visible for the
		 * whole load.
		 */
		@Override
		protected void onPreExecute() {
			tasks_main_progressbar = (ProgressBar) relativeLayout.findViewById(R.id.tasks_progress_bar);
			tasks_main_progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Context... params) {
			try {
				// If the lookup throws NameNotFoundException, arrlist_display stays empty.
				arrlist_display = tUtil.getTasksAndServices(mType); //0 = tasks, 1 = services, 2 = combined
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Saving the type here makes a reload started from the filter dialog the new default
			// for onResume and refresh.
			SharedPreferences.Editor editor = shared_prefs.edit();
			editor.putInt("tasks_filter_by", mType);
			editor.commit();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A fresh adapter is built on every load, so the previous adapter and the rows removed
			// from it are discarded.
			tasks_adapter = new TasksAdapter(fragmentAct);
			// Merging runs under the lock because click handlers and ProcessCPUusageLoader use the
			// same adapter list.
			synchronized (mLock) {
				//entries already in the list get their package names joined with ';'
				Map<Integer, String> map = new LinkedHashMap<Integer, String>();
				// The loopLimit != 0 test never stops the loop on its own, since i < 0 is already
				// false when the list is empty.
				for (int i = 0, loopLimit = arrlist_display.size(); i < loopLimit && loopLimit !=0 ; i++) {
					if(tasks_adapter.gettList().contains(arrlist_display.get(i))){
						if(!map.containsKey(tasks_adapter.gettList().indexOf(arrlist_display.get(i)))){
							map.put(tasks_adapter.gettList().indexOf(arrlist_display.get(i)), arrlist_display.get(i).taskpkgname);
						} else if (map.containsKey(tasks_adapter.gettList().indexOf(arrlist_display.get(i))) && !map.containsValue(arrlist_display.get(i))){
							for ( Integer key : map.keySet() ){
								if(key.equals(tasks_adapter.gettList().indexOf(arrlist_display.get(i)))){
									map.put(tasks_adapter.gettList().indexOf(arrlist_display.get(i)), map.get(key) + ";" + arrlist_display.get(i).taskpkgname);
								}
							}
						}
						// tempTI ends up as the loaded entry itself, so the joined package string
						// is written into that entry before it replaces the match.
						TaskInfo tempTI = new TaskInfo();
						tempTI = arrlist_display.get(i);
						for ( Integer key : map.keySet() ){
							if(key.equals(tasks_adapter.gettList().indexOf(arrlist_display.get(i)))){
								tempTI.taskpkgname = map.get(key);
							}
						}
						// The replacement goes to the index that indexOf reports for the match,
						// i.e. the first entry that equals it.
						tasks_adapter.gettList().set(tasks_adapter.gettList().indexOf(arrlist_display.get(i)), tempTI);
					} else {
						// Entries with no equal entry in the list are appended in load order; the
						// sort below then reorders them.
						tasks_adapter.gettList().add(arrlist_display.get(i));
					}
				}
			}
			// Applies the saved sort type, so a reload never loses the user's chosen order.
			tasks_adapter.sort(shared_prefs.getInt("tasks_sort_type", 0));    //sort
			tasks_lv.setAdapter(tasks_adapter);
			tasks_lv.setOnItemClickListener(Tasks.this);
			// Restores the row recorded by the timer; a position at or below the new count is
			// passed to setSelection, e.g. 12 with 30 rows scrolls to row 12.
			if (listView_getFirstVisiblePosition <= tasks_lv.getCount()) {
				tasks_lv.setSelection(listView_getFirstVisiblePosition);  //keep lv at the same position/after data-refresh
			}
			// The new adapter needs its context menu set up again: registering the list here and
			// installing the listener through setTasksContextMenu.
			registerForContextMenu(tasks_lv);  //re-register contextmenu
			// The listener is posted to run after the adapter set above is in place.
			setTasksContextMenu();
			if(isAdded()){
				tasks_main_progressbar.setVisibility(View.GONE);
			}
			// Releases the loaded list; the adapter now holds its own references to the entries.
			arrlist_display = null;
		}
	}	

	/**
	 * Builds the process info text for one row off the UI thread and shows it in a dialog through
	 * TasksUtil when done.
	 */
	private class ProcessCPUusageLoader extends AsyncTask<Context, Void, String> {
		private ProgressBar tasks_main_progressbar;
		private int mPos;
		private String processInfoMsg = "";

		public ProcessCPUusageLoader(int position) {
			mPos = position;
		}

		@Override
		protected void onPreExecute() {
			tasks_main_progressbar = (ProgressBar) relativeLayout.findViewById(R.id.tasks_progress_bar);
			tasks_main_progressbar.setVisibility(View.VISIBLE);
		}

		/**
		 * Holding the lock keeps click handlers from removing rows while TasksUtil reads the
		 * adapter at mPos.
		 */
		@Override
		protected String doInBackground(Context... params) {
			synchronized (mLock) {
				processInfoMsg = tUtil.prepareProcessInfoMsg(mPos, tasks_adapter);
			}
			return null;
		}

		/**
		 * Cancelling only hides the progress bar, and only while the fragment is still attached.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(isAdded()){
				tasks_main_progressbar.setVisibility(View.GONE);
			}
		}

		/**
		 * The bounds check covers rows removed while the message was being built; in that case no
		 * dialog is shown and the progress bar is still hidden.
		 */
		@Override
		protected void onPostExecute(String result) {
			synchronized (mLock) {
				if(!fragmentAct.isFinishing() && tasks_adapter != null && mPos < tasks_adapter.gettList().size()){
					tUtil.setTasksInfoAlertDlg(mPos, tasks_adapter.gettList().get(mPos).taskname, processInfoMsg);
				}
			}
			if(isAdded()){
				tasks_main_progressbar.setVisibility(View.GONE);
			}
		}
	}	

	/**
	 * Timer loop: START starts the stopwatch and sends one UPDATE, each UPDATE refreshes the
	 * labels and schedules the next one, and STOP removes the pending UPDATE.
	 */
	public class TasksInnerHandler extends Handler {
		/**
		 * A weak reference, so a queued message does not keep the fragment alive on its own.
		 */
		WeakReference<Tasks> fragmentRef;

		TasksInnerHandler(Tasks fragment) {
			fragmentRef = new WeakReference<Tasks>(fragment);
		}

		public void handleMessage(Message msg) {
			final Tasks theFrag = fragmentRef.get();
			switch (msg.what) {
			case MSG_START_TIMER:
				// Sending UPDATE right away means the labels refresh at once instead of after the
				// first delay.
				theFrag.timer.start(); //start timer
				timer_handler.sendEmptyMessage(MSG_UPDATE_TIMER);
				break;
			case MSG_STOP_TIMER:
				// Removing the queued UPDATE breaks the loop, since each tick schedules the next
				// one only when it runs.
				timer_handler.removeMessages(MSG_UPDATE_TIMER); //remove UPDATE_TIMER
				theFrag.timer.stop();
				break;
			case MSG_UPDATE_TIMER:
				// Clearing every pending message first keeps exactly one tick queued, even when
				// START arrives while a tick is already scheduled.
				timer_handler.removeCallbacksAndMessages(null); //removing all pending messages
				
				// The CPU figure is fetched by SystemFunctionsHolder.CPUUsageLoader and written back
				// only if the fragment is still attached when the result arrives.
				theFrag.tasks_cpuusg.post(new Runnable() {
					public void run() {
						new SystemFunctionsHolder.CPUUsageLoader(new SystemFunctionsHolder.OnLoadCompleted() {
							public void onResultReceived(String result) {
								if(theFrag.isAdded()){
									//Update cpu usage
									theFrag.tasks_cpuusg.setText(result + theFrag.getResources().getString(R.string.symbol_percent) + " ");
								}
							}
						}).execute();
					}
				});
				// The memory label is set from sysf, followed by the MB unit string, again only
				// while the fragment is attached.
				theFrag.tasks_tv_mem.post(new Runnable() {
					public void run() {
						if(theFrag.isAdded()){
							//Update Memory mem
							theFrag.tasks_tv_mem.setText(theFrag.sysf.getAvailableMem() + " " +  theFrag.getResources().getString(R.string.value_MB));
						}
					}
				});
				// Recorded on every tick so a reload started at any time can return the list to
				// roughly where the user left it.
				theFrag.listView_getFirstVisiblePosition = theFrag.tasks_lv.getFirstVisiblePosition(); //Note the visible position of listview
				// Re-arms the loop; MSG_STOP_TIMER removes this message to end it.
				timer_handler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE); //Send a message delayed by REFRESH_RATE milliseconds
				break;

			} 
			super.handleMessage(msg);
		}
	}

}
