/*
 * Exercises the two-step export flow. ExportSections lets the user pick sections and passes an int
 * array to ExportInfo, which builds the report text, saves it to external storage and shares it.
 * The array holds a section's own index when it is checked and -1 when it is not, so the second
 * test can build such an array by hand and start ExportInfo directly.
 */
package org.dralato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ExportTest extends AppTest {

	@Test
	public void sectionsStartCheckedAndNextPassesTheChoice() throws Exception {
		ExportSections sections = start(ExportSections.class, null);
		ListView list = (ListView) sections.findViewById(R.id.lv_export_sections);
		// All 16 sections start checked, and select_all brings every one back before a single row
		// is toggled off.
		assertEquals(16, list.getCheckedItemCount());
		shadowOf(sections).clickMenuItem(R.id.deselect_all);
		assertEquals(0, list.getCheckedItemCount());
		shadowOf(sections).clickMenuItem(R.id.select_all);
		// Clicking position 3 unchecks that row, so slot 3 of the passed array becomes -1 while
		// slot 15 keeps its own index.
		list.performItemClick(null, 3, 3);
		sections.findViewById(R.id.bt_export_sections_next).performClick();

		Intent next = shadowOf(sections).getNextStartedActivity();
		int[] chosen = next.getIntArrayExtra(ExportSections.ARRAY_OF_CHECKED_ITEMS);
		assertEquals(-1, chosen[3]);
		assertEquals(15, chosen[15]);
		assertEquals(ExportInfo.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void infoHoldsTheCheckedSectionsInOrderAndSendsTheWrittenFile() throws Exception {
		// Sections 0, 2 and 5 are checked, so the text must hold their headers in that order and
		// leave out unchecked sections such as Build.
		Intent chosen = new Intent().putExtra(ExportSections.ARRAY_OF_CHECKED_ITEMS,
				new int[] { 0, -1, 2, -1, -1, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 });
		ActivityController<ExportInfo> c = controller(ExportInfo.class, chosen);
		ExportInfo info = c.get();
		String text = ((EditText) info.findViewById(R.id.et_export)).getText().toString();
		assertTrue(text.startsWith("Android info timestamp:"));
		assertTrue(text.indexOf("Device:") < text.indexOf("Telephony:"));
		assertTrue(text.indexOf("Telephony:") < text.indexOf("Battery:"));
		assertFalse(text.contains("Build:"));

		File file = new File(Environment.getExternalStorageDirectory(), "system_info.txt");
		shadowOf(info).clickMenuItem(R.id.export_save_to_storage);
		// Saving writes the displayed text unchanged as UTF-8, so the file's bytes must equal the
		// EditText content.
		assertEquals(text, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals("Saved to " + file.getPath(), ShadowToast.getTextOfLatestToast());

		// The file is deleted first, so the exists check below proves that sharing writes the file
		// again by itself.
		file.delete();
		shadowOf(info).clickMenuItem(R.id.export_sys_info);
		// The share is started through a chooser, so the real send intent is read from the
		// chooser's EXTRA_INTENT.
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(file.exists());
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("System info of"));

		c.recreate();
		idle();
		String again = ((EditText) c.get().findViewById(R.id.et_export)).getText().toString();
		// After recreation only the part from Device: onward is compared, by length, because the
		// leading timestamp line may differ. The single Device: match shows that the sections were
		// not appended a second time.
		assertEquals(text.length() - text.indexOf("Device:"), again.length() - again.indexOf("Device:"));
		assertEquals(again.indexOf("Device:"), again.lastIndexOf("Device:"));
	}
}
