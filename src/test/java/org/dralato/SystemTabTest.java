/*
 * Covers the system info tab, an expandable list of 16 sections whose texts come from
 * SystemInfoDataHolder. The long-press menu expands, collapses and copies, and the child texts are
 * HTML built from the device state. The options menu rebuilds the list, broadcasts a secret code,
 * and opens the log viewers and the export screen.
 */
package org.dralato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.ExpandableListView;

import org.dralato.model.SystemInfoDataHolder;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SystemTabTest extends AppTest {

	@Test
	public void sectionsExpandCollapseAndCopy() throws Exception {
		FragmentsMainTabsPager main = launch();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.sysinfo_exp_lview);
		longPress(list, 0, "Expand all");
		for (int i = 0; i < 16; i++)
			assertTrue(list.isGroupExpanded(i));
		// Children are HTML strings, so they are turned into plain text before matching. Group 9
		// holds the sensors, group 2 the phone and group 6 the memory.
		String sensors = Html.fromHtml((String) list.getExpandableListAdapter().getChild(9, 0)).toString();
		assertTrue(sensors, sensors.contains("MPU6515 ACCELEROMETER: \n\t\tType: Accelerometer"));
		String phone = Html.fromHtml((String) list.getExpandableListAdapter().getChild(2, 0)).toString();
		assertTrue(phone, phone.contains("Service state: IN SERVICE"));
		String memory = Html.fromHtml((String) list.getExpandableListAdapter().getChild(6, 0)).toString();
		// Both figures come from the internal-memory stats in Device.setUp. 1258291 available
		// blocks of 4 KB make about 4.8 GB, and 1310720 free blocks make exactly 5 GB.
		assertTrue(memory, memory.contains("ROM Available: 4.8 Gb\nROM Free: 5 Gb"));

		// With every group expanded, list position 1 is the first child of group 0, so the device
		// section is copied. Only its first 40 characters are compared with the HTML-stripped
		// content.
		longPress(list, 1, "Copy text");
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		String device = Html.fromHtml(new SystemInfoDataHolder(main).getContent(0).trim()).toString();
		assertEquals(device.substring(0, 40), clipboard.getPrimaryClip().getItemAt(0).getText().toString().substring(0, 40));
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Serial number: 03a2b4c5d6e7f801"));
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

		longPress(list, 0, "Collapse all");
		for (int i = 0; i < 16; i++)
			assertFalse(list.isGroupExpanded(i));
	}

	@Test
	public void menuRefreshesSendsSecretCodesAndOpensLogsAndExport() throws Exception {
		FragmentsMainTabsPager main = launch();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.sysinfo_exp_lview);
		// The old adapter is kept so the check can show that refresh installs a new adapter rather
		// than updating the old one.
		Object before = list.getExpandableListAdapter();
		shadowOf(main).clickMenuItem(R.id.sysinfo_refresh);
		idle();
		assertFalse(before == list.getExpandableListAdapter());
		assertEquals(16, list.getExpandableListAdapter().getGroupCount());

		shadowOf(main).clickMenuItem(R.id.gtalk_service_monitor);
		// The second recorded broadcast is read because setup sent one first.
		Intent code = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
		assertEquals("android_secret_code://8255", code.getDataString());

		choose(main, R.id.sysinfo_logs, 0);
		assertEquals(DMesg.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		choose(main, R.id.sysinfo_logs, 1);
		assertEquals(LogCat.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		shadowOf(main).clickMenuItem(R.id.export);
		assertEquals(ExportSections.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
