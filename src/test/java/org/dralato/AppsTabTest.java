/*
 * Drives the Apps tab (tab index 2) against the device state set up before each test. It covers
 * filtering, sorting and searching, the long-press menu and the tap action, disabling and enabling
 * an app, package broadcasts with the icon loader, and the usage-statistics menu item. Each test
 * reaches the tab through the AppTest launch helpers and acts through menus, dialogs or
 * broadcasts. It runs the main looper idle, then reads back the adapter's mList, the count labels
 * or the next started activity.
 */
package org.dralato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dralato.adapter.PackagesAdapter;
import org.dralato.model.PkgInfo;
import org.dralato.ui.BlockingImageView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import helper.BitmapManager;

public class AppsTabTest extends AppTest {

	static ListView list(FragmentsMainTabsPager main) {
		return (ListView) main.findViewById(R.id.uninstall_ListView);
	}

	/**
	 * Reads the adapter's mList as app names in list order. This list reflects the current filter,
	 * sort and search.
	 */
	private static List<String> names(FragmentsMainTabsPager main) {
		List<String> names = new ArrayList<String>();
		for (PkgInfo app : ((PackagesAdapter) list(main).getAdapter()).mList)
			names.add(app.appname);
		return names;
	}

	/**
	 * Joins the filter label and the number label; for example, "User apps" and "4" give "User
	 * apps 4".
	 */
	private static String count(FragmentsMainTabsPager main) {
		return MainScreenTest.text(main, R.id.apps_tv_appsnumb) + " " + MainScreenTest.text(main, R.id.apps_tv_appsnumb_);
	}

	@Test
	public void filtersSortsAndSearches() throws Exception {
		FragmentsMainTabsPager main = launchOnTab(2);
		// The default filter shows only user apps, in name order. The header shows free space on
		// external and internal storage in readableFileSize's form.
		assertEquals(List.of("Dralato", "Notes", "Reader", "Weather"), names(main));
		assertEquals("User apps 4", count(main));
		assertEquals("3.2 GB", MainScreenTest.text(main, R.id.apps_tv_app_SDfree_));
		assertEquals("5 GB", MainScreenTest.text(main, R.id.apps_tv_app_ROMfree_));

		// choose picks a row of the filter dialog. The count labels confirm that row 1 means
		// system apps, row 3 apps on external storage and row 2 all apps.
		choose(main, R.id.uninstall_filter, 1);
		assertEquals(List.of("Phone", "Settings"), names(main));
		assertEquals("System apps 2", count(main));
		choose(main, R.id.uninstall_filter, 3);
		assertEquals(List.of("Reader"), names(main));
		assertEquals("Apps on external storage 1", count(main));
		choose(main, R.id.uninstall_filter, 2);
		assertEquals("All apps 6", count(main));
		// Sort row 1 puts Weather first. Row 2 orders by app date, and the appdate edit below then
		// checks how an unparseable date is placed.
		choose(main, R.id.uninstall_sort, 1);
		assertEquals("Weather", names(main).get(0));
		choose(main, R.id.uninstall_sort, 2);
		assertEquals(List.of("Dralato", "Weather", "Notes", "Reader", "Phone", "Settings"), names(main));
		((PackagesAdapter) list(main).getAdapter()).mList.get(2).appdate = "unknown";
		// Once Notes' date is "unknown", sorting again moves it from index 2 to the last place,
		// index 5. An unreadable date therefore sorts after every readable one.
		choose(main, R.id.uninstall_sort, 2);
		assertEquals("Notes", names(main).get(5));

		// After a fresh launch the "all apps" filter is still in force. Weather coming before
		// Reader in the search below shows that the date sort also survived.
		main = launchOnTab(2);
		assertEquals("All apps 6", count(main));
		assertEquals("Dralato", names(main).get(0));
		PackagesAdapter apps = (PackagesAdapter) list(main).getAdapter();
		// "EA" matches Weather and Reader, which both contain "ea" in lower case, so the match
		// ignores case. Filtering runs asynchronously, hence idle() before the check.
		apps.getFilter().filter("EA");
		idle();
		assertEquals(List.of("Weather", "Reader"), names(main));
		// A null search restores all six apps of the current filter.
		apps.getFilter().filter(null);
		idle();
		assertEquals(6, names(main).size());
	}

	@Test
	public void longPressMenuAndTapActOnTheApp() throws Exception {
		// In the default user-app list, row 1 is Notes. Each menu item that starts an activity is
		// read back through next().
		FragmentsMainTabsPager main = launchOnTab(2);
		longPress(list(main), 1, "Info");
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("com.example.notes", ((TextView) info.findViewById(R.id.app_info_tv_pkg_name)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.app_info_tv_ver)).getText().toString().contains("2.1"));

		longPress(list(main), 1, "Launch");
		assertEquals("com.example.notes.MainActivity", next().getComponent().getClassName());
		longPress(list(main), 1, "Manage");
		Intent manage = next();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, manage.getAction());
		assertEquals("package:com.example.notes", manage.getDataString());
		longPress(list(main), 1, "Search in market");
		assertEquals("market://search?q=pname:com.example.notes", next().getDataString());
		longPress(list(main), 1, "Uninstall");
		assertEquals(Intent.ACTION_DELETE, next().getAction());

		// With the default tap action, tapping row 2 (Reader) opens its details screen, given as a
		// package: URI. Setting the tap-action preference to "2" makes the tap on row 3 (Weather)
		// launch the app instead.
		list(main).performItemClick(null, 2, 2);
		assertEquals("package:com.example.reader", next().getDataString());
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("apps_default_tap_action_preference", "2")
				.putBoolean("apps_showTopInfoBar_preference", false).commit();
		list(main).performItemClick(null, 3, 3);
		assertEquals("com.example.weather.WeatherActivity", next().getComponent().getClassName());

		// The top info bar preference was turned off above, so the next launch lays the bar out as
		// GONE.
		main = launchOnTab(2);
		assertEquals(View.GONE, main.findViewById(R.id.apps_top_info_bar).getVisibility());
	}

	@Test
	public void rootedDeviceDisablesAndEnablesAnApp() throws Exception {
		// Weather is disabled before launch, so its row at index 3 loads with enabled false.
		// Disable and Enable then act on Notes at row 1.
		RuntimeEnvironment.getApplication().getPackageManager().setApplicationEnabledSetting("com.example.weather",
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
		FragmentsMainTabsPager main = launchOnTab(2);
		assertFalse(((PackagesAdapter) list(main).getAdapter()).mList.get(3).enabled);
		longPress(list(main), 1, "Disable");
		assertEquals("com.example.notes has been disabled", ShadowToast.getTextOfLatestToast());
		// The list is laid out again so that row 1's view exists and shows the [disabled] marker.
		layout(list(main));
		assertEquals(View.VISIBLE, list(main).getChildAt(1).findViewById(R.id.tv_app_state).getVisibility());
		assertEquals("[disabled]", ((TextView) list(main).getChildAt(1).findViewById(R.id.tv_app_state)).getText().toString());
		longPress(list(main), 1, "Enable");
		assertEquals("com.example.notes has been enabled", ShadowToast.getTextOfLatestToast());
		assertTrue(((PackagesAdapter) list(main).getAdapter()).mList.get(1).enabled);
	}

	@Test
	public void packageBroadcastsUpdateListAndCount() throws Exception {
		// leaveWhileLoading holds the serial executor, so the screen is left and resumed while the
		// list still loads. The empty search then shows the whole user-app list.
		FragmentsMainTabsPager main = leaveWhileLoading(2);
		((PackagesAdapter) list(main).getAdapter()).getFilter().filter("");
		idle();
		// Builds an installed user package with a label, version and APK path. The shadow package
		// manager then reports it and its icon.
		PackageInfo added = new PackageInfo();
		added.packageName = "com.example.maps";
		added.versionName = "1.2";
		added.applicationInfo = new ApplicationInfo();
		added.applicationInfo.packageName = added.packageName;
		added.applicationInfo.nonLocalizedLabel = "Maps";
		added.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		added.applicationInfo.sourceDir = "/data/app/com.example.maps-1.apk";
		shadowOf(main.getPackageManager()).installPackage(added);
		shadowOf(main.getPackageManager()).setApplicationIcon(added.packageName, main.getResources().getDrawable(R.drawable.icon));
		BlockingImageView icon = new BlockingImageView(main);
		// A request for a package that is not installed comes first. The later request for the
		// installed one must still end with a BitmapDrawable on the view.
		BitmapManager.getInstance().setBitmap(main, icon, "com.example.gone");
		idle();
		BitmapManager.getInstance().setBitmap(main, icon, "com.example.maps");
		idle();
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		// The added broadcast inserts Maps in name order and raises the count to 5. The removed
		// broadcast drops Notes and lowers it to 4, and the replaced broadcast only shows a toast.
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
		idle();
		assertEquals(List.of("Dralato", "Maps", "Notes", "Reader", "Weather"), names(main));
		assertEquals("User apps 5", count(main));

		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		idle();
		assertEquals(List.of("Dralato", "Maps", "Reader", "Weather"), names(main));
		assertEquals("User apps 4", count(main));
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.reader")));
		idle();
		assertEquals("com.example.reader has been updated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void usageStatsScreenOrANotice() throws Exception {
		FragmentsMainTabsPager main = launchOnTab(2);
		// The first click resolves to the settings usage-statistics screen. Once checkActivities
		// makes Robolectric refuse unresolvable starts, the same click fails and a toast is shown
		// instead.
		shadowOf(main).clickMenuItem(R.id.uninstall_usage_stats);
		assertEquals("com.android.settings.UsageStats", next().getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(main).clickMenuItem(R.id.uninstall_usage_stats);
		assertEquals("The operation could not be performed", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Pops the oldest activity start the application recorded, so each call consumes exactly one
	 * start.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
