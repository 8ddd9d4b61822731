/*
 * Tests the startup manager tab, which lists BOOT_COMPLETED receivers from the package data that
 * Device registers, filtered by a level and ordered by a chosen sort. Each row is rendered as app
 * name, receiver class and a checkbox. On a rooted device, tapping a row switches the receiver's
 * enabled state and shows a toast. The tests also cover a receiver whose state cannot be changed,
 * and an empty level, which is reported in a dialog while the tab is on screen and in a toast
 * otherwise.
 */
package org.dralato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartupTabTest extends AppTest {

	private static ListView list(FragmentsMainTabsPager main) {
		ListView list = (ListView) main.findViewById(R.id.startup_mng_lview);
		// Rows exist as child views only after layout, so every caller gets a list that has been
		// laid out.
		layout(list);
		return list;
	}

	/** Each row as "name [receiver] checked|unchecked". */
	private static List<String> rows(FragmentsMainTabsPager main) {
		List<String> rows = new ArrayList<String>();
		ListView list = list(main);
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.startup_mng_tv_name)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.startup_mng_tv_receiver_name)).getText()
					+ (((CheckBox) list.getChildAt(i).findViewById(R.id.startup_mng_chbox)).isChecked() ? " checked" : " unchecked"));
		return rows;
	}

	@Test
	public void levelsAndSortAreShownAndRemembered() throws Exception {
		FragmentsMainTabsPager main = leaveWhileLoading(3);
		// The starting level lists only Notes, whose receiver is enabled. Level 1 lists the
		// disabled Phone receiver, and level 2 with sort 2 lists both, Phone first.
		assertEquals(List.of("Notes [com.example.notes.BootReceiver] checked"), rows(main));
		choose(main, R.id.menu_startupmng_level, 1);
		assertEquals(List.of("Phone [com.android.phone.BootCompletedReceiver] unchecked"), rows(main));
		choose(main, R.id.menu_startupmng_level, 2);
		choose(main, R.id.menu_startupmng_sort, 2);
		assertEquals(List.of("Phone [com.android.phone.BootCompletedReceiver] unchecked",
				"Notes [com.example.notes.BootReceiver] checked"), rows(main));

		// A new launch keeps level 2 and sort 2, so both rows return with Phone first.
		main = launchOnTab(3);
		assertEquals(2, rows(main).size());
		assertTrue(rows(main).get(0).startsWith("Phone"));
	}

	@Test
	public void rootedClickTogglesTheReceiver() throws Exception {
		FragmentsMainTabsPager main = launchOnTab(3);
		ListView list = list(main);
		// The first tap disables the enabled Notes receiver and the second enables it again. The
		// idle calls let each change and its toast complete.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertFalse(((CheckBox) list(main).getChildAt(0).findViewById(R.id.startup_mng_chbox)).isChecked());
		assertEquals("com.example.notes.BootReceiver has been disabled", ShadowToast.getTextOfLatestToast());
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals("com.example.notes.BootReceiver has been enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedChangeGivesTheErrorToast() throws Exception {
		// A receiver with a space in its class name is registered for BOOT_COMPLETED. After sort 1
		// the test taps position 1, expecting this receiver there, and the change must end in the
		// error toast.
		ComponentName odd = new ComponentName("com.example.weather", "com.example.weather.Boot Receiver");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addReceiverIfNotPresent(odd);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForReceiver(odd,
				new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
		FragmentsMainTabsPager main = launchOnTab(3);
		choose(main, R.id.menu_startupmng_sort, 1);
		ListView list = list(main);
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		assertEquals("The component state could not be changed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyLevelSaysSoInADialogOnScreenElseAToast() throws Exception {
		// Removing Notes' receiver leaves the starting level empty.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.removeReceiver(new ComponentName("com.example.notes", "com.example.notes.BootReceiver"));
		FragmentsMainTabsPager main = launchOnTab(3);
		// Tab 0 is selected and stored, so the next launch opens away from the startup tab and
		// reports the empty level in a toast.
		main.getSupportActionBar().getTabAt(0).select();
		idle();
		// Clearing earlier toasts ensures the toast read next comes from the new launch.
		ShadowToast.reset();
		launch();
		assertEquals("No apps start at boot on this level", ShadowToast.getTextOfLatestToast());
		main = launchOnTab(3);
		// With the tab on screen, choosing level 0 reports the same message in a dialog.
		choose(main, R.id.menu_startupmng_level, 0);
		assertEquals("No apps start at boot on this level",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
