/*
 * Checks a cold start. The application is CrashAppActivity with ACRA's config and error reporter
 * in place, the main screen has four action-bar tabs in order, and the System tab's list has
 * sixteen sections.
 */
package org.dralato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.widget.ExpandableListView;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {

	@Test
	public void startsWithCrashReportingTabsAndSystemInfo() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CrashAppActivity);
		assertNotNull(ACRA.getConfig());
		assertNotNull(ACRA.getErrorReporter());

		FragmentsMainTabsPager main = launch();

		ActionBar bar = main.getSupportActionBar();
		String[] titles = { "System", "Tasks", "Apps", "Startup Manager" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], bar.getTabAt(i).getText());
		ExpandableListView sections = (ExpandableListView) main.findViewById(R.id.sysinfo_exp_lview);
		assertEquals(16, sections.getExpandableListAdapter().getGroupCount());
		// Group 8 is the ninth section. Its title is CPU plus the core-count plural, with the
		// processor count used as both the quantity and the format argument.
		assertEquals("CPU" + main.getResources().getQuantityString(R.plurals.cpu_cores,
				Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors()),
				sections.getExpandableListAdapter().getGroup(8));
	}
}
