/*
 * Runs the apps and startup tabs on a device without root. No entry in an app's long-press menu
 * may end in "able". The startup manager shows its checkboxes disabled and, when a row is tapped,
 * explains that a rooted device is needed.
 */
package org.dralato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A device without root: run with no su on the PATH (the build's not-rooted execution).
 */
public class NotRootedTest extends AppTest {

	@Test
	public void appsOfferNoStateChangeAndStartupManagerExplains() throws Exception {
		FragmentsMainTabsPager main = launchOnTab(2);
		AppsTabTest.list(main).showContextMenuForChild(AppsTabTest.list(main).getChildAt(1));
		android.widget.Adapter menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
		for (int i = 0; i < menu.getCount(); i++)
			assertFalse(menu.getItem(i).toString().endsWith("able"));

		main.getSupportActionBar().getTabAt(3).select();
		idle();
		ListView startup = (ListView) main.findViewById(R.id.startup_mng_lview);
		// The row's checkbox can be read only after a layout pass has created the child views.
		layout(startup);
		assertFalse(((CheckBox) startup.getChildAt(0).findViewById(R.id.startup_mng_chbox)).isEnabled());
		startup.performItemClick(startup.getChildAt(0), 0, 0);
		assertEquals("Changing what starts at boot needs a rooted device",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
