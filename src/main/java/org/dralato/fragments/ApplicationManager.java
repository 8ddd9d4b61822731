/*
 * Shows the installed apps as a list the user can filter, sort, search and act on, and keeps it in
 * step with package install, removal and upgrade broadcasts. A background task loads the apps for
 * the saved filter and builds a PackagesAdapter. Taps and long-press menu items then run
 * uninstall, launch, info, manage or store search through PackagesUtil. A Handler drives a
 * repeating refresh of the free SD card and internal memory labels while the top info bar is
 * shown. Filter and sort indices persist in the "MY_PREFS" file. The installed-app count is also
 * kept as an extra on the host activity's intent.
 */
package org.dralato.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import helper.StopWatch;
import helper.SystemFunctionsHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.dralato.R;
import org.dralato.adapter.PackagesAdapter;
import org.dralato.asynctasks.ApplicationMngControlAppState;
import org.dralato.model.PkgInfo;
import org.dralato.settings.ApplicationPreferences;
import org.dralato.utils.PackagesUtil;
import org.dralato.utils.Utils;

public class ApplicationManager extends FragmentStateKeeper implements
		AdapterView.OnItemClickListener {

	/**
	 * Message codes for AppsMngInnerHandler: START starts the stopwatch and begins the refresh
	 * chain, STOP drops any queued UPDATE and stops the stopwatch, and UPDATE refreshes the
	 * storage labels and queues itself again.
	 */
	public static final int MSG_START_TIMER = 0;
	public static final int MSG_STOP_TIMER = 1;
	public static final int MSG_UPDATE_TIMER = 2;
	/**
	 * Milliseconds between UPDATE messages. Each UPDATE posts its label refresh a further 2000 ms
	 * later, so a START at t=0 refreshes the labels at 2 s, 5 s, 8 s and so on.
	 */
	static final int REFRESH_RATE = 3000;
	/**
	 * Default shared preferences, read for the top-bar visibility switch and the default tap
	 * action.
	 */
	private SharedPreferences apps_prefs;
	private FragmentActivity fragmentAct;
	private SystemFunctionsHolder sysf;
	private boolean mIsRoot;
	// Framework Vars
	private PackagesUtil pkgUtil;
	private PackagesAdapter pkg_adapter;
	// ----------------------------------
	private ListView uninstall_lv;
	private TextView tv_appsnumber, tv_appsnumber_toset, tv_appsSDfree,
			tv_appsROMfree;
	// ---PopUp Context Menu
	private final byte FRAGMENT_GROUPID = 30;
	private final byte FRAGMENT_MENU_UNINSTALL = 31;
	private final byte FRAGMENT_MENU_LAUNCH = 32;
	private final byte FRAGMENT_MENU_INFO = 33;
	private final byte FRAGMENT_MENU_MANAGE = 34;
	private final byte FRAGMENT_MENU_SEARCH_IN_GP = 35;
	private final byte FRAGMENT_MENU_STATE_ENABLE = 36;
	private final byte FRAGMENT_MENU_STATE_DISABLE = 37;
	private final StopWatch apps_timer = new StopWatch();
	/**
	 * Private "MY_PREFS" file holding the filter index (0 to 3) and the sort index (0 to 2) chosen
	 * in the option dialogs.
	 */
	private SharedPreferences shared_prefs;

	// listeners and handlers
	private AppsMngInnerHandler mHandler;

	/**
	 * Also used as the extra name under which the app count is stored on the activity's intent.
	 */
	final String PREFS_APPS_NUM_OF_INSTALLED_APPS = "num_of_installed_apps";
	final String PREFS_APPS_FILTER_BY_TYPE = "uninstall_app_type";
	final String PREFS_APPS_SORT_BY = "uninstall_app_sort";
	private RelativeLayout relativeLayout;
	/**
	 * Handle of the running loader so that onStop can cancel it.
	 */
	private AsyncTask<Context, Integer, String> appsLoader;

	// statics functions ---------------------------------------------------
	private static ApplicationManager instance;

	// Fragment's Methods
	public static Fragment newInstance(String str) {

		// Returns the cached static instance when one is set. Otherwise it builds a fresh fragment
		// carrying str under the "msg" argument.
		ApplicationManager fragment = null;
		if (instance != null)
			fragment = instance;
		else {

			Bundle args = new Bundle();
			args.putString("msg", str);
			fragment = new ApplicationManager();
			fragment.setArguments(args);
		}
		return fragment;
	}

	// Broadcast Which catches the switching between apps states:
	// ADDED/REMOVED/CHANGED/REPLACED
	private BroadcastReceiver uninstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only actions added to the filter in registerUninstallReceiver arrive here.
			final String action = intent.getAction();
			// The filter requires the "package" data scheme, so the scheme-specific part of the
			// data URI is the bare package name.
			final String packageName = intent.getData()
					.getEncodedSchemeSpecificPart();
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				addPackage(packageName);
				Toast.makeText(
						fragmentAct,
						packageName
								+ getResources().getString(
										R.string.apps_has_been_added),
						Toast.LENGTH_LONG).show();
				// The count lives on the activity intent. For example, a stored 10 becomes 11
				// here. If no extra was ever stored, the default 1 becomes 2.
				int numberToset = fragmentAct.getIntent().getIntExtra(
						PREFS_APPS_NUM_OF_INSTALLED_APPS, 1);
				numberToset += 1;
				fragmentAct.getIntent().putExtra(
						PREFS_APPS_NUM_OF_INSTALLED_APPS, numberToset);
				tv_appsnumber_toset.setText(String.valueOf(numberToset));
				// Update the SDcard outPut
				tv_appsSDfree.setText(sysf.getSDCardOutput(sysf
						.getSDCardAvail()));
				tv_appsROMfree.setText(sysf.getInternalMemFreeMem() + " GB");
			}
			// Mirrors the added branch: it drops the row and decrements the intent count, so a
			// stored 10 becomes 9, or a missing extra becomes 0.
			if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				removePackage(packageName);
				Toast.makeText(
						fragmentAct,
						packageName
								+ getResources().getString(
										R.string.apps_has_been_removed),
						Toast.LENGTH_LONG).show();
				int numberToset = fragmentAct.getIntent().getIntExtra(
						PREFS_APPS_NUM_OF_INSTALLED_APPS, 1);
				numberToset -= 1;
				fragmentAct.getIntent().putExtra(
						PREFS_APPS_NUM_OF_INSTALLED_APPS, numberToset);
				tv_appsnumber_toset.setText(String.valueOf(numberToset));
				// Update the SDcard outPut
				tv_appsSDfree.setText(sysf.getSDCardOutput(sysf
						.getSDCardAvail()));
				tv_appsROMfree.setText(sysf.getInternalMemFreeMem() + " GB");
			}

			// An upgrade keeps the same package, so only the toast and the storage labels change;
			// the list and the count stay as they are. ACTION_PACKAGE_CHANGED also passes the
			// filter but matches none of these branches.
			if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				Toast.makeText(
						fragmentAct,
						packageName
								+ getResources().getString(
										R.string.apps_has_been_upgraded),
						Toast.LENGTH_LONG).show();
				// Update the SDcard outPut
				tv_appsSDfree.setText(sysf.getSDCardOutput(sysf
						.getSDCardAvail()));

				tv_appsROMfree.setText(sysf.getInternalMemFreeMem() + " GB");
			}

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A retained instance is attached again to each new activity, so what keeps the activity
		// is built here, not once in onCreate.
		fragmentAct = super.getActivity();
		sysf = new SystemFunctionsHolder(fragmentAct);
		pkgUtil = new PackagesUtil(fragmentAct);
	}

	// on Create Method
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the instance retained, onCreate runs once per instance, so these fields keep the
		// objects created at the first attach across configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		// Initialize member variables.
		shared_prefs = fragmentAct.getSharedPreferences(
				"MY_PREFS", Context.MODE_PRIVATE);
		// get prefs manager
		apps_prefs = PreferenceManager.getDefaultSharedPreferences(fragmentAct);
		// Writes the defaults declared in apps_prefs XML into the default preferences. Values the
		// user has already set are not overwritten.
		PreferenceManager.setDefaultValues(fragmentAct,
				R.xml.apps_prefs, true);
		pkg_adapter = new PackagesAdapter(fragmentAct);
		// Created here, before any lifecycle callback sends it messages.
		mHandler = new AppsMngInnerHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.apps_layout, container, false);

		tv_appsnumber = (TextView) relativeLayout
				.findViewById(R.id.apps_tv_appsnumb);
		tv_appsnumber_toset = (TextView) relativeLayout
				.findViewById(R.id.apps_tv_appsnumb_);
		tv_appsSDfree = (TextView) relativeLayout
				.findViewById(R.id.apps_tv_app_SDfree_);
		tv_appsROMfree = (TextView) relativeLayout
				.findViewById(R.id.apps_tv_app_ROMfree_);
		uninstall_lv = (ListView) relativeLayout
				.findViewById(R.id.uninstall_ListView);

		return relativeLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the first load once the views from onCreateView exist, because the task's
		// onPreExecute looks up the progress bar in relativeLayout.
		appsLoader = new ResourceLoaderAsyncTask().execute();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A load that onStop cancelled before it finished starts again.
		if (appsLoader != null && appsLoader.isCancelled())
			appsLoader = new ResourceLoaderAsyncTask().execute();
		// The receiver is registered on the activity, not the fragment, and is unregistered in
		// onStop.
		registerUninstallReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		FrameLayout apps_top_info_bar = (FrameLayout) relativeLayout
				.findViewById(R.id.apps_top_info_bar);
		// The bar is shown unless the user turned it off, since the preference defaults to true.
		// The timer only runs while the bar is visible.
		if (apps_prefs.getBoolean(
				getResources().getString(
						R.string.apps_showTopInfoBar_preference), true)) {

			apps_top_info_bar.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(MSG_START_TIMER);
		} else {
			apps_top_info_bar.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(MSG_STOP_TIMER);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Puts a fixed entry in outState before the superclass saves, so the bundle always holds
		// at least one key.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the refresh chain so no label updates are queued while the fragment is paused.
		mHandler.sendEmptyMessage(MSG_STOP_TIMER);
	}

	@Override
	public void onPauseFragment() {
		super.onPauseFragment();
		// mHandler is null until onCreate has run, so these paging callbacks may arrive earlier
		// without failing.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_STOP_TIMER);
		}

	}

	@Override
	public void onResumeFragment() {
		super.onResumeFragment();
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_START_TIMER);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (appsLoader != null) {
			// cancel(true) also interrupts doInBackground if it is running. onPostExecute is then
			// not delivered, so a load that had not finished keeps its handle for onStart.
			appsLoader.cancel(true);
			if (appsLoader.getStatus() == AsyncTask.Status.FINISHED)
				appsLoader = null;
		}
		try {
			fragmentAct.unregisterReceiver(uninstallReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		EasyTracker.getInstance().activityStop(fragmentAct);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uninstallReceiver != null) {
			try {
				// Unregistering a receiver that is not registered throws, and the catch absorbs
				// that. Nulling the field makes a later onDestroy skip the call.
				fragmentAct.unregisterReceiver(uninstallReceiver);
				uninstallReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void registerUninstallReceiver() {
		try {
			// Matches added, removed, replaced and changed package events. The "package" data
			// scheme is required for these broadcasts to match at all.
			IntentFilter uninstallIntentFilter = new IntentFilter(
					Intent.ACTION_PACKAGE_ADDED);
			uninstallIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			uninstallIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			uninstallIntentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			uninstallIntentFilter.addDataScheme("package");
			fragmentAct.registerReceiver(uninstallReceiver,
					uninstallIntentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ---Removes a Package from the array
	private void removePackage(String pkgName) {
		// Scans for the first row whose pname matches and removes it. The list is then re-sorted
		// with the saved sort index and the adapter is told through its OnPackageRemovedListener
		// role. Only the first duplicate is removed, because of the break.
		final int count = pkg_adapter.getCount();
		for (int i = 0; i < count; i++) {
			if (pkg_adapter.mList.get(i).pname.equals(pkgName)) {
				pkg_adapter.mList.remove(i);
				// Sort the adapter once it updated some to be displayed
				// properly.
				pkg_adapter.sort(shared_prefs.getInt(
						PREFS_APPS_SORT_BY, 0));
				pkg_adapter.onPackageRemoved(pkgName);
				break;
			}
		}

		// Runs even when no row matched, which just redraws the unchanged list.
		pkg_adapter.notifyDataSetChanged();

	}

	// ---Adds a Package from to the array
	private void addPackage(String pkgName) {
		try {

			// Throws NameNotFoundException if the package is gone again before this lookup; the
			// row is then simply not added.
			PackageInfo pkgInfo = fragmentAct.getPackageManager()
					.getPackageInfo(pkgName, 0);
			PkgInfo packageInfo = new PkgInfo(fragmentAct);
			pkg_adapter.addEntry(packageInfo.createEntry(pkgInfo));
			// Sort the adapter once it added some to be displayed properly.
			pkg_adapter.sort(shared_prefs.getInt(
					PREFS_APPS_SORT_BY, 0));
			pkg_adapter.notifyDataSetChanged();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_apps, menu);

		// Get the SearchView and set its query listener
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.apps_action_search));

		// Each text change filters the adapter through mOnQueryTextListener.
		searchView.setOnQueryTextListener(mOnQueryTextListener);

		super.onCreateOptionsMenu(menu, inflater);
	}

	// -----------setting ListView LongClick---------------//
	private void setListViewContextMenu() {

		// Posted to the list's queue so it runs after registerForContextMenu in onPostExecute. It
		// replaces the listener that call installs with this menu builder.
		uninstall_lv.post(new Runnable() {
			public void run() {
				uninstall_lv
						.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

							@Override
							public void onCreateContextMenu(ContextMenu menu,
									View v, ContextMenu.ContextMenuInfo menuInfo) {
								// info.position indexes the adapter's mList, which supplies the
								// header title and, later, the item acted on.
								AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
								menu.setHeaderTitle(pkg_adapter.mList.get(
										info.position).appname);
								menu.add(
										FRAGMENT_GROUPID,
										FRAGMENT_MENU_UNINSTALL,
										0,
										getResources()
												.getString(
														R.string.apps_menu_uninstall));
								menu.add(
										FRAGMENT_GROUPID,
										FRAGMENT_MENU_LAUNCH,
										0,
										getResources().getString(
												R.string.apps_menu_launch));
								menu.add(
										FRAGMENT_GROUPID,
										FRAGMENT_MENU_INFO,
										0,
										getResources().getString(
												R.string.apps_menu_info));
								menu.add(
										FRAGMENT_GROUPID,
										FRAGMENT_MENU_MANAGE,
										0,
										getResources().getString(
												R.string.apps_menu_manage));
								menu.add(
										FRAGMENT_GROUPID,
										FRAGMENT_MENU_SEARCH_IN_GP,
										0,
										getResources()
												.getString(
														R.string.apps_menu_search_in_google_play));
								// A rooted device also offers enable or disable, whichever fits the
								// app's current state.
								if (mIsRoot) {
									boolean enabled = pkg_adapter.mList.get(info.position).enabled;
									menu.add(FRAGMENT_GROUPID,
											enabled ? FRAGMENT_MENU_STATE_DISABLE : FRAGMENT_MENU_STATE_ENABLE,
											0,
											getResources().getString(
													enabled ? R.string.apps_menu_disable : R.string.apps_menu_enable));
								}

							}
						});
			}
		});

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int groupID = item.getGroupId();
		switch (groupID) {
		// Only items in this fragment's group are handled. Any other group returns false so that
		// other fragments can take the selection.
		case FRAGMENT_GROUPID:
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			switch (item.getItemId()) {
			case FRAGMENT_MENU_UNINSTALL:

				pkgUtil.uninstallApp(pkg_adapter.mList.get(menuInfo.position).pname);
				return true;
			case FRAGMENT_MENU_LAUNCH:
				try {
					// Builds the launch intent from the row's stored launch intent. Any failure,
					// such as no launchable activity, is caught and shown as a toast.
					Intent intent = new Intent(pkg_adapter.mList
							.get(menuInfo.position).getLaunchIntentForPackage);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(
							fragmentAct,
							getResources().getString(
									R.string.apps_start_failure_msg),
							Toast.LENGTH_SHORT).show();
				}
				return true;
			case FRAGMENT_MENU_INFO:
				// Skipped while the activity is finishing, so no info UI is opened on a closing
				// activity.
				if (!fragmentAct.isFinishing())
					pkgUtil.setAppInfo(menuInfo.position, pkg_adapter);
				return true;
			case FRAGMENT_MENU_MANAGE:

				pkgUtil.showInstalledAppDetails(fragmentAct,
						pkg_adapter.mList.get(menuInfo.position).pname);
				return true;
			case FRAGMENT_MENU_SEARCH_IN_GP:
				pkgUtil.searchOnMarket(pkg_adapter.mList
						.get(menuInfo.position).pname);
				return true;
			case FRAGMENT_MENU_STATE_ENABLE:
				// Enabling or disabling runs asynchronously and is given relativeLayout to report
				// into. The boolean selects enable (true) or disable (false).
				new ApplicationMngControlAppState(fragmentAct, true,
						pkg_adapter.mList.get(menuInfo.position), relativeLayout)
						.execute();
				return true;
			case FRAGMENT_MENU_STATE_DISABLE:
				new ApplicationMngControlAppState(fragmentAct, false,
						pkg_adapter.mList.get(menuInfo.position), relativeLayout)
						.execute();
				return true;
			default:
				return false;
			}
		default:
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.uninstall_filter:
			// Filter List by and Type
			AlertDialog.Builder filterDlg = new AlertDialog.Builder(fragmentAct)
					.setTitle(getResources().getString(R.string.filter))
					.setIcon(R.drawable.ui_filter)
					.setSingleChoiceItems(R.array.uninstall_filter,
							shared_prefs.getInt(PREFS_APPS_FILTER_BY_TYPE, 0),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences.Editor editor = shared_prefs
											.edit();
									// Index 0 selects user apps, 1 system apps, 2 all apps and 3
									// apps on mounted storage. Only the first three send an
									// analytics event.
									switch (which) {
									case 0: // User Application
										Utils.GATrackEvent(fragmentAct,
												"Filter", "User", "Apps", 0);
										editor.putInt(
												PREFS_APPS_FILTER_BY_TYPE, 0);
										editor.commit();
										appsLoader = new ResourceLoaderAsyncTask()
												.execute();
										appsLoader = null;
										dialog.dismiss();
										break;
									case 1: // System Applications
										Utils.GATrackEvent(fragmentAct,
												"Filter", "System", "Apps", 0);
										editor.putInt(
												PREFS_APPS_FILTER_BY_TYPE, 1);
										editor.commit();
										appsLoader = new ResourceLoaderAsyncTask()
												.execute();
										appsLoader = null;
										dialog.dismiss();
										break;
									case 2:// All Applications
										Utils.GATrackEvent(fragmentAct,
												"Filter", "All", "Apps", 0);
										editor.putInt(
												PREFS_APPS_FILTER_BY_TYPE, 2);
										editor.commit();
										appsLoader = new ResourceLoaderAsyncTask()
												.execute();
										appsLoader = null;
										dialog.dismiss();
										break;
									case 3:// Applications on mounted storages
										editor.putInt(
												PREFS_APPS_FILTER_BY_TYPE, 3);
										editor.commit();
										appsLoader = new ResourceLoaderAsyncTask()
												.execute();
										appsLoader = null;
										dialog.dismiss();
										break;

									}

								}
							});
			filterDlg.create();
			// The dialog is not shown while the activity is finishing.
			if (!fragmentAct.isFinishing())
				filterDlg.show();
			break;
		case R.id.uninstall_sort:
			// Sort
			AlertDialog.Builder sortDlg = new AlertDialog.Builder(fragmentAct)
					.setIcon(R.drawable.ui_sort)
					.setTitle(getResources().getString(R.string.sort))
					.setSingleChoiceItems(R.array.uninstall_sort_filter,
							shared_prefs.getInt(PREFS_APPS_SORT_BY, 0),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences.Editor editor = shared_prefs
											.edit();
									// A new sort index is saved and applied to the current adapter
									// at once, with no reload.
									switch (which) {
									case 0:
										editor.putInt(PREFS_APPS_SORT_BY, 0);
										editor.commit();
										pkg_adapter.sort(0);
										dialog.dismiss();
										break;
									case 1:
										editor.putInt(PREFS_APPS_SORT_BY, 1);
										editor.commit();
										pkg_adapter.sort(1);
										dialog.dismiss();
										break;
									case 2:
										editor.putInt(PREFS_APPS_SORT_BY, 2);
										editor.commit();
										pkg_adapter.sort(2);
										dialog.dismiss();
										break;

									}
								}
							});
			sortDlg.create();
			if (!fragmentAct.isFinishing())
				sortDlg.show();
			break;
		case R.id.uninstall_usage_stats:
			// Show the Usage Stats
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(
					"com.android.settings",
					"com.android.settings.UsageStats");
			// Start the intent.
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(
						fragmentAct,
						fragmentAct.getResources().getString(
								R.string.oper_could_not_be_performed),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

			break;
		case R.id.apps_prefs:
			try {
				// Opens the preferences screen that holds the top-bar switch and the tap-action
				// choice read in onResume and onItemClick.
				Intent intent_prefs = new Intent(fragmentAct,
						ApplicationPreferences.class);
				startActivity(intent_prefs);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}
		// Reports every options item as consumed, including ids not matched above.
		return true;
	}

	/**
	 * The tap action comes from a string preference: "1" uninstalls, "2" launches, "3" shows info,
	 * "4" opens manage and "5" searches the store. Any other value, including the resource default
	 * when the preference is unset and not one of these digits, takes no action.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent,
			View itemClicked, int position, long id) {

		// Uninstall
		if (apps_prefs
				.getString(
						getResources().getString(
								R.string.apps_default_tap_action_preference),
						getResources().getString(R.string.apps_menu_uninstall))
				.equals("1")) {
			pkgUtil.uninstallApp(pkg_adapter.mList.get(position).pname);
		}
		// Launch
		else if (apps_prefs
				.getString(
						getResources().getString(
								R.string.apps_default_tap_action_preference),
						getResources().getString(R.string.apps_menu_uninstall))
				.equals("2")) {

			try {
				startActivity(pkg_adapter.mList.get(position).getLaunchIntentForPackage);
			} catch (Exception e) {
				Toast.makeText(
						fragmentAct,
						getResources().getString(
								R.string.apps_start_failure_msg),
						Toast.LENGTH_SHORT).show();
			}

		}
		// App Info
		else if (apps_prefs
				.getString(
						getResources().getString(
								R.string.apps_default_tap_action_preference),
						getResources().getString(R.string.apps_menu_uninstall))
				.equals("3")) {
			pkgUtil.setAppInfo(position, pkg_adapter);
		}
		// Manage
		else if (apps_prefs
				.getString(
						getResources().getString(
								R.string.apps_default_tap_action_preference),
						getResources().getString(R.string.apps_menu_uninstall))
				.equals("4")) {
			pkgUtil.showInstalledAppDetails(fragmentAct,
					pkg_adapter.mList.get(position).pname);
		}
		// Search in Google Play
		else if (apps_prefs
				.getString(
						getResources().getString(
								R.string.apps_default_tap_action_preference),
						getResources().getString(R.string.apps_menu_uninstall))
				.equals("5")) {
			pkgUtil.searchOnMarket(pkg_adapter.mList.get(position).pname);
		}

	}

	/**
	 * Holds the fragment through a WeakReference, so a queued message does not keep the fragment
	 * reachable by itself.
	 */
	public class AppsMngInnerHandler extends Handler {

		WeakReference<ApplicationManager> fragmentRef;

		AppsMngInnerHandler(ApplicationManager appsMng) {

			fragmentRef = new WeakReference<ApplicationManager>(appsMng);

		}

		@Override
		public void handleMessage(Message msg) {
			// Get the reference to the enclosing class
			final ApplicationManager theFrag = fragmentRef.get();
			switch (msg.what) {
			case MSG_START_TIMER:
				// Starts the stopwatch and sends the first UPDATE at once, which begins the
				// self-repeating chain.
				theFrag.apps_timer.start();
				mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
				break;

			case MSG_STOP_TIMER:
				// Removing every queued UPDATE ends the chain, however many STARTs came before.
				mHandler.removeMessages(MSG_UPDATE_TIMER);
				theFrag.apps_timer.stop();
				break;

			case MSG_UPDATE_TIMER:
				// Both label updates run 2000 ms after this tick. Each one checks isAdded first,
				// because the fragment may have been detached by then.
				theFrag.tv_appsSDfree.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded())
							theFrag.tv_appsSDfree
									.setText(theFrag.sysf
											.getSDCardOutput(theFrag.sysf
													.getSDCardAvail()));
					}
				}, 2000);
				theFrag.tv_appsROMfree.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded())
							theFrag.tv_appsROMfree.setText(theFrag.sysf
									.getInternalMemFreeMem()
									+ " "
									+ theFrag.getResources().getString(
											R.string.value_GB));
					}
				}, 2000);
				// Queues the next tick, so updates repeat every REFRESH_RATE ms until STOP
				// arrives.
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	}

	/**
	 * Loads the app list off the UI thread and then rebuilds the list view. It runs once at
	 * startup and again on every filter change.
	 */
	private class ResourceLoaderAsyncTask extends
			AsyncTask<Context, Integer, String> {
		private ArrayList<PkgInfo> displays;
		private ProgressBar prBar;

		@Override
		protected void onPreExecute() {

			prBar = (ProgressBar) relativeLayout
					.findViewById(R.id.apps_progress_bar);
			prBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(Context... arg0) {
			// Runs on the worker thread and reads the saved filter index each time, so a reload
			// picks up the latest choice.
			displays = pkgUtil.getInstalledApps(shared_prefs.getInt(
					PREFS_APPS_FILTER_BY_TYPE, 0));
			// The root check also runs here, off the UI thread, and its result is stored in
			// mIsRoot.
			mIsRoot = sysf.isRoot();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Skips all view work if the fragment was detached while loading.
			if (isAdded()) {
				// A fresh adapter replaces the old one, so rows from the previous filter do not
				// remain.
				pkg_adapter = new PackagesAdapter(fragmentAct);
				int loopLimit = displays.size();
				// The header label follows the filter index 0 to 3. The number beside it is the
				// size of the loaded list.
				switch (shared_prefs.getInt(PREFS_APPS_FILTER_BY_TYPE,
						0)) {
				case 0:
					tv_appsnumber.setText(getResources().getString(
							R.string.apps_installed));
					tv_appsnumber_toset.setText(String.valueOf(loopLimit));
					break;
				case 1:
					tv_appsnumber.setText(getResources().getString(
							R.string.apps_system));
					tv_appsnumber_toset.setText(String.valueOf(loopLimit));
					break;
				case 2:
					tv_appsnumber.setText(getResources().getString(
							R.string.apps_all));
					tv_appsnumber_toset.setText(String.valueOf(loopLimit));
					break;
				case 3:
					tv_appsnumber.setText(getResources().getString(
							R.string.apps_on_mounted_storages));
					tv_appsnumber_toset.setText(String.valueOf(loopLimit));
					break;
				}

				for (int i = loopLimit - 1; i >= 0; --i) {
					pkg_adapter.mList.add(displays.get(i));
				}
				// Sort the adapter once they're all added and
				// set user preferences.
				pkg_adapter.sort(shared_prefs.getInt(
						PREFS_APPS_SORT_BY, 0));
				// Attaches the new adapter and click handler, then sets up the long-press menu on
				// the list.
				uninstall_lv.setAdapter(pkg_adapter);
				uninstall_lv.setOnItemClickListener(ApplicationManager.this);
				registerForContextMenu(uninstall_lv);
				setListViewContextMenu();
				// Seeds the intent extra that the broadcast receiver later increments and
				// decrements.
				fragmentAct.getIntent().putExtra(
						PREFS_APPS_NUM_OF_INSTALLED_APPS, loopLimit);
				// Update the SDcard outPut
				tv_appsSDfree.setText(sysf.getSDCardOutput(sysf
						.getSDCardAvail()));
				tv_appsROMfree.setText(sysf.getInternalMemFreeMem() + " GB");
				if (isAdded())
					prBar.setVisibility(View.GONE);
				// Drops the loaded list, since its entries now live in the adapter.
				displays = null;
			}

		}
	}

	private final SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {

		private String mCurFilter;

		@Override
		public boolean onQueryTextSubmit(String query) {
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {

			// Empty text becomes null, so clearing the search box passes null to the adapter's
			// filter.
			mCurFilter = !TextUtils.isEmpty(newText) ? newText : null;
			pkg_adapter.getFilter().filter(mCurFilter);
			return true;
		}
	};

}
