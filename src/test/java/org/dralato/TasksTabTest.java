/*
 * Drives the tasks tab, whose adapter holds TaskInfo rows built from the processes and services
 * that Device.setUp registers. It covers the sort and filter choices and their storage, and the
 * long-press actions on a row. It also covers a service row's restricted menu, the tap action and
 * info bars set in preferences, kill all with and without leaving the app, and opening the
 * running-services screen with its fallback toast.
 */
package org.dralato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.dralato.adapter.TasksAdapter;
import org.dralato.model.TaskInfo;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import helper.SharedPreferencesManager;

public class TasksTabTest extends AppTest {

	private static ListView list(FragmentsMainTabsPager main) {
		return (ListView) main.findViewById(R.id.tasks_lview);
	}

	private static List<String> names(FragmentsMainTabsPager main) {
		List<String> names = new ArrayList<String>();
		// The adapter's list is in display order, so the names follow the rows.
		for (TaskInfo task : ((TasksAdapter) list(main).getAdapter()).gettList())
			names.add(task.taskname);
		return names;
	}

	@Test
	public void listsEveryProcessWithTheTopBarAndRemembersFilterAndSort() throws Exception {
		FragmentsMainTabsPager main = launchOnTab(1);
		// The four apps with a process are listed by label. 812 MB is the availMem that
		// Device.setUp sets, 812 << 20 bytes.
		assertEquals(List.of("Notes", "Reader", "Settings", "Weather"), names(main));
		assertEquals("812 MB", MainScreenTest.text(main, R.id.tasks_mem_avlbl));
		assertTrue(MainScreenTest.text(main, R.id.tasks_cpu_usage).endsWith("% "));

		// Sort 3 moves Weather to second place. Filter 1 then keeps only services, whose row shows
		// the package name.
		choose(main, R.id.tasks_sort, 3);
		assertEquals(List.of("Notes", "Weather", "Reader", "Settings"), names(main));
		choose(main, R.id.tasks_filter, 1);
		assertEquals(List.of("com.example.weather"), names(main));
		assertTrue(((TasksAdapter) list(main).getAdapter()).gettList().get(0).isService());

		// A new launch keeps filter 1. Filter 2 shows all five rows and logs a Filter event with
		// the value 0.
		main = launchOnTab(1);
		assertEquals(List.of("com.example.weather"), names(main));
		choose(main, R.id.tasks_filter, 2);
		assertEquals(5, names(main).size());
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("GAV2");
		assertEquals("event Filter / All / Tasks / 0", events.get(events.size() - 1).msg);
	}

	@Test
	public void longPressMenuActsOnTheRow() throws Exception {
		FragmentsMainTabsPager main = launchOnTab(1);
		// Kill removes the row. Ignore also removes it and appends its name with a trailing
		// semicolon to ignored_list, so the refresh keeps it out.
		longPress(list(main), 0, "Kill");
		assertEquals(List.of("Reader", "Settings", "Weather"), names(main));
		longPress(list(main), 0, "Ignore");
		layout(list(main));
		assertEquals(List.of("Settings", "Weather"), names(main));
		assertEquals("Reader;", new SharedPreferencesManager(main).getStringPrefs("ignored_list"));
		shadowOf(main).clickMenuItem(R.id.tasks_refresh);
		idle();
		assertFalse(names(main).contains("Reader"));

		// Position 2 is read here as Weather, pid 946, and its info dialog gives CPU usage, start
		// time, thread count and user id.
		longPress(list(main), 2, "Info");
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(info, info.contains("CPU Usage: 2%"));
		assertTrue(info, info.contains("Started at: 10:04 2014-03-01"));
		assertTrue(info, info.contains("Number of threads: 34"));
		assertTrue(info, info.contains("User ID: 10012 (u0_a12)"));

		// Force stop opens the app details settings for the package instead of stopping the app in
		// place.
		longPress(list(main), 2, "Force stop");
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.weather", details.getDataString());
		longPress(list(main), 2, "Uninstall");
		assertEquals(Intent.ACTION_DELETE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		longPress(list(main), 2, "Show log");
		Intent log = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LogCat.class.getName(), log.getComponent().getClassName());
		assertEquals(946, log.getIntExtra(LogCat.PREF_TASKPID_TO_LOGTAG, 0));
		longPress(list(main), 2, "Switch to");
		assertEquals("com.example.weather.WeatherActivity",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// After the refresh Notes is at row 0 again, and Kill others on it removes every other
		// row.
		longPress(list(main), 0, "Kill others");
		assertEquals(List.of("Notes"), names(main));
	}

	@Test
	public void servicesOfferOnlyInfoAndLog() throws Exception {
		FragmentsMainTabsPager main = launchOnTab(1);
		choose(main, R.id.tasks_filter, 1);
		list(main).showContextMenuForChild(list(main).getChildAt(0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			android.view.MenuItem item = (android.view.MenuItem) menu.getListView().getAdapter().getItem(i);
			String title = item.getTitle().toString();
			assertEquals(title, title.equals("Info") || title.equals("Show log"), item.isEnabled());
		}
	}

	@Test
	public void tapKillAllAndBarsFollowTheSettings() throws Exception {
		FragmentsMainTabsPager main = launchOnTab(1);
		// The default tap on row 1 kills Reader.
		list(main).performItemClick(null, 1, 1);
		assertEquals(List.of("Notes", "Settings", "Weather"), names(main));

		// Tap action 4 opens the log for the tapped row. Row 0 is Notes, so the extra carries pid
		// 912.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("tasks_default_tap_action_list_pref", "4")
				.putBoolean("tasks_showTopInfoBar_preference", false).putBoolean("tasks_showBottomInfoBar_preference", false)
				.putBoolean("tasks_exit_from_app_after_kill_all", false).commit();
		list(main).performItemClick(null, 0, 0);
		assertEquals(912, shadowOf(main).getNextStartedActivity().getIntExtra(LogCat.PREF_TASKPID_TO_LOGTAG, 0));

		// The bars are hidden only after a new launch reads the settings.
		main = launchOnTab(1);
		assertEquals(View.GONE, main.findViewById(R.id.tasks_top_info_bar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tasks_bottom_info_bar).getVisibility());
		// Without the exit setting, kill all keeps the activity open and the list returns with 4
		// rows once idle.
		main.findViewById(R.id.tasks_btn_killall).performClick();
		idle();
		assertFalse(main.isFinishing());
		assertEquals(4, names(main).size());

		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("tasks_exit_from_app_after_kill_all", true).commit();
		main.findViewById(R.id.tasks_btn_killall).performClick();
		// With the exit setting on, kill all finishes the activity at once, with no idle needed.
		assertTrue(main.isFinishing());
	}

	@Test
	public void runningServicesScreenOrANotice() throws Exception {
		FragmentsMainTabsPager main = launchOnTab(1);
		shadowOf(main).clickMenuItem(R.id.tasks_open_services);
		assertEquals("com.android.settings.RunningServices", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Once activity resolution is checked and nothing answers the intent, the same menu item
		// shows the failure toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(main).clickMenuItem(R.id.tasks_open_services);
		assertEquals("The operation could not be performed", ShadowToast.getTextOfLatestToast());
	}
}
