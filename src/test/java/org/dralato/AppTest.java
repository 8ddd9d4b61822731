package org.dralato;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.dralato.start.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests share: the device's state, launching the app and leaving it as a person would,
 * and long-pressing a list row to pick from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

	@Before
	public void device() throws Exception {
		Device.setUp(RuntimeEnvironment.getApplication());
	}

	@After
	public void leave() {
		for (ActivityController<?> c : launched)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
	}

	/**
	 * Starts an activity as the app or a launcher would, after leaving one of the same kind, and
	 * lets its loaders finish.
	 */
	protected <T extends android.app.Activity> ActivityController<T> controller(Class<T> type, android.content.Intent intent) throws Exception {
		for (ActivityController<?> earlier : launched)
			if (earlier.get().getClass() == type && !earlier.get().isDestroyed())
				earlier.pause().stop().destroy();
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		launched.add(c);
		Device.settle();
		return c;
	}

	protected <T extends android.app.Activity> T start(Class<T> type, android.content.Intent intent) throws Exception {
		return controller(type, intent).get();
	}

	protected FragmentsMainTabsPager launch() throws Exception {
		return start(FragmentsMainTabsPager.class, null);
	}

	/** Launches the app, leaves it and comes back while the lists still load, and clicks that tab. */
	protected FragmentsMainTabsPager leaveWhileLoading(int tab) throws Exception {
		CountDownLatch loading = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { loading.await(); } catch (InterruptedException e) { } });
		ActivityController<FragmentsMainTabsPager> c = Robolectric.buildActivity(FragmentsMainTabsPager.class).setup();
		launched.add(c);
		c.pause().stop();
		loading.countDown();
		c.start().resume();
		Device.settle();
		c.get().getSupportActionBar().getTabAt(tab).select();
		idle();
		return c.get();
	}

	/** Launches the app and clicks that tab. */
	protected FragmentsMainTabsPager launchOnTab(int tab) throws Exception {
		FragmentsMainTabsPager main = launch();
		main.getSupportActionBar().getTabAt(tab).select();
		idle();
		return main;
	}

	/** Long-presses the row at that position and picks the menu item with that title. */
	protected static void longPress(AbsListView list, int position, String item) throws Exception {
		layout(list);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.showContextMenuForChild(row);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.Adapter items = shadowOf(menu).getAdapter();
		String offered = "";
		for (int i = 0; i < items.getCount(); i++)
			offered += " " + items.getItem(i);
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).toString().equals(item)) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		throw new AssertionError(item + " is not among" + offered);
	}

	/** Picks a row of the dialog that an options menu item opens. */
	protected static void choose(android.app.Activity screen, int menu, int row) throws Exception {
		shadowOf(screen).clickMenuItem(menu);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		idle();
	}

	/** Lays the list out tall enough to show every row, as the screen does after a change. */
	protected static void layout(AbsListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
	}

	protected static void idle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Device.settle();
	}
}
