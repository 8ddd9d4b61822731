/*
 * Drives the main tabbed screen and the settings screen. The tab bar and the pager stay in step,
 * the selected tab is stored and restored, and each tab's menu dialogs belong to the live
 * activity. The Board tab fills from the device state and refreshes on a timer only while it is
 * shown, and the settings screen opens the about dialog and edits the ignore list. Two smaller
 * tests read the crash-report configuration and the GAV2 log line written for an event. The tests
 * pump the main looper or call Device.settle because the screens post their results rather than
 * setting them at once.
 */
package org.dralato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.style.URLSpan;
import android.text.Spanned;
import android.widget.TextView;

import java.time.Duration;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.dralato.fragments.Board;
import org.dralato.settings.ApplicationPreferences;
import org.dralato.start.Device;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import helper.ListPreferenceMultiSelect;
import helper.SharedPreferencesManager;

public class MainScreenTest extends AppTest {

	/** Clicks a preference of the settings screen as a person would. */
	static void click(ApplicationPreferences prefs, String key) {
		// The root adapter lists the preferences in screen order. The loop clicks the position
		// whose item is the wanted preference, so an absent key clicks nothing.
		android.widget.ListAdapter items = prefs.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) == prefs.findPreference(key))
				prefs.getPreferenceScreen().onItemClick(null, null, i, 0);
		// Idling runs what the click posted, such as showing a dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsAndPagerFollowEachOtherAndPauseTheFragmentLeft() throws Exception {
		FragmentsMainTabsPager main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Tab 4 is Board, and the tests use its pending timer message to tell whether the fragment
		// is active.
		assertEquals("Board", main.getSupportActionBar().getTabAt(4).getText());

		main.getSupportActionBar().getTabAt(4).select();
		assertEquals(4, pager.getCurrentItem());
		// Moving the pager must move the tab selection as well, and leaving Board must remove its
		// pending timer message.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
		assertFalse(Board.timer_handler.hasMessages(Board.MSG_UPDATE_TIMER));
		main.getSupportActionBar().getTabAt(4).select();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Board.timer_handler.hasMessages(Board.MSG_UPDATE_TIMER));
	}

	@Test
	public void lastTabComesBackOnlyWithTheSetting() throws Exception {
		ActivityController<FragmentsMainTabsPager> first = controller(FragmentsMainTabsPager.class, null);
		first.get().getSupportActionBar().getTabAt(2).select();
		// Selecting tab 2 stores it, so a new launch opens on that tab while general_save_last_tab
		// keeps its default. With the setting turned off, the launch falls back to tab 0.
		assertEquals(2, launch().getSupportActionBar().getSelectedNavigationIndex());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("general_save_last_tab", false).commit();
		assertEquals(0, launch().getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void recreatedActivityReturnsToItsTabAndEachTabUsesIt() throws Exception {
		ActivityController<FragmentsMainTabsPager> c = controller(FragmentsMainTabsPager.class, null);
		c.get().getSupportActionBar().getTabAt(3).select();
		// Recreation keeps tab 3 selected through the saved state.
		c.recreate();
		FragmentsMainTabsPager main = c.get();
		assertEquals(3, main.getSupportActionBar().getSelectedNavigationIndex());
		// There is one dialog-opening menu item for each of tabs 0 to 3, in tab order.
		int[] dialogs = { R.id.sysinfo_logs, R.id.tasks_filter, R.id.uninstall_filter, R.id.menu_startupmng_level };
		for (int tab = 0; tab < dialogs.length; tab++) {
			main.getSupportActionBar().getTabAt(tab).select();
			idle();
			shadowOf(main).clickMenuItem(dialogs[tab]);
			Context owner = ShadowAlertDialog.getLatestAlertDialog().getContext();
			// The dialog's context may be wrapped, so it is unwrapped until an Activity is
			// reached. That Activity must be the recreated one and not the destroyed instance.
			while (owner instanceof ContextWrapper && !(owner instanceof android.app.Activity))
				owner = ((ContextWrapper) owner).getBaseContext();
			assertSame(main, owner);
		}
	}

	@Test
	public void boardFillsAndRefreshesWhileShown() throws Exception {
		FragmentsMainTabsPager main = launch();
		// Board has not been shown yet, so no timer message is pending.
		assertFalse(Board.timer_handler.hasMessages(Board.MSG_UPDATE_TIMER));
		main.getSupportActionBar().getTabAt(4).select();
		// Three seconds of looper time let the timer fire, and settle waits for the background
		// work that the timer started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Device.settle();
		// These values come from Device.setUp. Level 76 of scale 100 is shown as 76 %. The card's
		// 2097152 blocks of 4 KB give 8 GB, and the internal memory's 3145728 blocks give 12 GB.
		assertEquals("76 %", text(main, R.id.board_txv_prog_battery));
		assertEquals("Charging", text(main, R.id.board_txv_stat_battery));
		assertEquals("8 GB", text(main, R.id.board_txv_total_sdcard));
		assertEquals("12 GB", text(main, R.id.board_txv_total_intmem));
		assertTrue(text(main, R.id.board_txv_cpu_load).endsWith("%"));
		assertTrue(text(main, R.id.board_txv_uptime).endsWith("sec."));
		assertNotEquals("", text(main, R.id.board_txv_deviceip));
		String uptime = text(main, R.id.board_txv_uptime);
		// Another 3 seconds must change the uptime text, which shows that the timer keeps
		// refreshing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Device.settle();
		assertNotEquals(uptime, text(main, R.id.board_txv_uptime));

		assertTrue(shadowOf(main).clickMenuItem(R.id.hidden_menu));
		// The second recorded broadcast is read, since setup already sent one broadcast before
		// this menu click.
		Intent code = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
		assertEquals("android.provider.Telephony.SECRET_CODE", code.getAction());
		assertEquals("android_secret_code://4636", code.getDataString());
	}

	@Test
	public void settingsOpenFromTheMenuAndAboutShowsVersionAndRates() throws Exception {
		FragmentsMainTabsPager main = launch();
		shadowOf(main).clickMenuItem(R.id.apps_prefs);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(ApplicationPreferences.class.getName(), settings.getComponent().getClassName());

		ApplicationPreferences prefs = start(ApplicationPreferences.class, settings);
		click(prefs, "general_about");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Dralato", ((TextView) about.findViewById(R.id.about_tv_appname)).getText().toString());
		assertEquals("version 1.4", ((TextView) about.findViewById(R.id.about_tv_appver)).getText().toString());
		Spanned changelog = (Spanned) ((TextView) about.findViewById(R.id.about_tv_text)).getText();
		// The changelog must carry a link, and its first link span is a mailto address.
		assertTrue(changelog.getSpans(0, changelog.length(), URLSpan.class)[0].getURL().startsWith("mailto:"));

		// With checkActivities on, startActivity needs a matching activity, so a resolve entry is
		// registered for the rate page before the neutral button opens it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=org.dralato"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
		about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(web.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isShowing());
	}

	@Test
	public void ignoreListRemovesTheCheckedEntries() throws Exception {
		// With an empty ignore list the preference is disabled and its summary says so.
		ApplicationPreferences prefs = start(ApplicationPreferences.class, null);
		ListPreferenceMultiSelect ignored = (ListPreferenceMultiSelect) prefs.findPreference("tasks_ignored_list_pref");
		assertFalse(ignored.isEnabled());
		assertEquals("No processes in the ignore list", ignored.getSummary());

		// The list is stored as one string with each name ended by a semicolon. Three names give
		// the plural summary.
		new SharedPreferencesManager(prefs).getPrefs().edit().putString("ignored_list", "Maps;Clock;Notes;").commit();
		prefs = start(ApplicationPreferences.class, null);
		ignored = (ListPreferenceMultiSelect) prefs.findPreference("tasks_ignored_list_pref");
		assertEquals("3 processes in the ignore list", ignored.getSummary());
		click(prefs, "tasks_ignored_list_pref");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Toggling positions 0 and 2 drops Maps and Notes, so only "Clock;" is stored and the
		// summary turns singular.
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.getListView().performItemClick(null, 2, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Clock;", new SharedPreferencesManager(prefs).getStringPrefs("ignored_list"));
		assertEquals("1 process in the ignore list", ignored.getSummary());
	}

	@Test
	public void crashReportsNotifyWithTheAppsTexts() {
		assertEquals(ReportingInteractionMode.NOTIFICATION, ACRA.getConfig().mode());
		assertEquals(R.string.crash_notif_title, ACRA.getConfig().resNotifTitle());
		assertEquals(R.string.crash_dialog_text, ACRA.getConfig().resDialogText());
	}

	@Test
	public void analyticsEventsReachTheTracker() {
		// The event is logged under the GAV2 tag as its four values joined by slashes.
		org.dralato.utils.Utils.GATrackEvent(RuntimeEnvironment.getApplication(), "Clicks", "Kill", "Tasks", 3);
		assertEquals("event Clicks / Kill / Tasks / 3", ShadowLog.getLogsForTag("GAV2").get(0).msg);
	}

	/**
	 * Also used by TasksTabTest to read a text view of the main screen.
	 */
	static String text(FragmentsMainTabsPager main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
