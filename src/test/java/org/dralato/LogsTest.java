/*
 * Checks the two log viewers, DMesg for kernel lines and LogCat for app logs, against the fixed
 * device data. It covers how many rows each level, category or PID filter leaves, the subtitle
 * that describes the filter, copying a row through its long-press menu and the "No logs found"
 * dialog on an empty result. Starting a fresh activity after a choice shows that the choice is
 * stored and read back on start.
 */
package org.dralato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LogsTest extends AppTest {

	private static ListView lines(android.app.Activity logs) {
		return (ListView) logs.findViewById(R.id.dmesg_ListView);
	}

	private static String line(android.app.Activity logs, int i) {
		// Reads the adapter's backing list rather than the rendered rows, so it needs no layout
		// pass.
		return (String) ((org.dralato.adapter.DMesgAdapter) lines(logs).getAdapter()).getDmesgList().get(i);
	}

	@Test
	public void dmesgShowsTheChosenLevelAndRemembersIt() throws Exception {
		DMesg dmesg = start(DMesg.class, null);
		assertEquals(10, lines(dmesg).getCount());
		// Each dmesg entry holds the level tag, a newline and then the line text.
		assertEquals("<6>\n[    0.000000] Booting Linux on physical CPU 0", line(dmesg, 0));
		assertEquals("Level -  All ", dmesg.getSupportActionBar().getSubtitle());

		// Item 5 of the level dialog is Error, and only one line of the data is at that level.
		choose(dmesg, R.id.dmesg_menu_loglevel, 5);
		assertEquals(1, lines(dmesg).getCount());
		assertTrue(line(dmesg, 0).contains("qcom_wcnss"));
		assertEquals("Level -  Error ", dmesg.getSupportActionBar().getSubtitle());

		// A second DMesg opens on the stored Error level without it being chosen again.
		DMesg again = start(DMesg.class, null);
		assertEquals(1, lines(again).getCount());
		longPress(lines(again), 0, "Copy text");
		ClipboardManager clipboard = (ClipboardManager) again.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("qcom_wcnss"));

		// Choosing item 8 leaves no lines, which brings up the empty-result dialog instead of a
		// list.
		choose(again, R.id.dmesg_menu_loglevel, 8);
		assertEquals(0, lines(again).getCount());
		assertEquals("No logs found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void logcatFiltersByCategoryLevelAndPid() throws Exception {
		LogCat logcat = start(LogCat.class, null);
		assertEquals(6, lines(logcat).getCount());
		assertEquals("Category - Main; Level -  Verbose ; PID - *all*", logcat.getSupportActionBar().getSubtitle());
		// Child views exist only after layout, and row 3 is read from its text view rather than
		// from the adapter.
		layout(lines(logcat));
		TextView error = (TextView) lines(logcat).getChildAt(3).findViewById(R.id.dmesg_child_tv_content);
		assertTrue(error.getText().toString().endsWith("Sync failed (host unreachable): timeout"));

		// Item 3 is Warning, as the subtitle below confirms, and it keeps 3 of the 6 lines.
		choose(logcat, R.id.logcat_menu_level, 3);
		assertEquals(3, lines(logcat).getCount());

		pid(logcat, "946");
		assertEquals(2, lines(logcat).getCount());
		assertEquals("Category - Main; Level -  Warning ; PID - 946", logcat.getSupportActionBar().getSubtitle());
		// A PID that is not a number leaves the current PID filter in place, while an empty one
		// resets the filter to all processes.
		pid(logcat, "abc");
		assertEquals(2, lines(logcat).getCount());
		pid(logcat, "");
		assertEquals(3, lines(logcat).getCount());

		choose(logcat, R.id.logcat_menu_category, 1);
		assertEquals(0, lines(logcat).getCount());
		assertEquals("No logs found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(logcat.getSupportActionBar().getSubtitle().toString().startsWith("Category - Radio"));

		// The PID extra limits the log to that process. Level 0 and category 0 widen the other
		// filters so that its single line shows.
		LogCat forProcess = start(LogCat.class, new android.content.Intent().putExtra(LogCat.PREF_TASKPID_TO_LOGTAG, 912));
		choose(forProcess, R.id.logcat_menu_level, 0);
		choose(forProcess, R.id.logcat_menu_category, 0);
		assertEquals(1, lines(forProcess).getCount());
		longPress(lines(forProcess), 0, "Copy text");
		ClipboardManager clipboard = (ClipboardManager) forProcess.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("03-01 10:02:12.450 D/Notes( 912): Loaded 12 notes", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * Opens the PID dialog, types the value and confirms it. The idle call lets the filtered list
	 * be posted before the count is read.
	 */
	private static void pid(LogCat logcat, String pid) throws Exception {
		shadowOf(logcat).clickMenuItem(R.id.logcat_menu_filter_by_pid);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.alertdlg_pid_edittxt)).setText(pid);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
