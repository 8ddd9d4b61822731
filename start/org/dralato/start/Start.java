package org.dralato.start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.dralato.FragmentsMainTabsPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its host here, Robolectric: gives the device its state, starts the launcher
 * activity as a launcher would, then for each tab prints its title and the rows it shows and
 * writes a picture of the screen to target/screens/.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -DskipNotRooted
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Device.setUp(RuntimeEnvironment.getApplication());
		ActivityController<FragmentsMainTabsPager> launch = Robolectric.buildActivity(FragmentsMainTabsPager.class).setup();
		FragmentsMainTabsPager main = launch.get();
		File screens = new File("target/screens");
		screens.mkdirs();
		for (int tab = 0; tab < main.getSupportActionBar().getTabCount(); tab++) {
			main.getSupportActionBar().getTabAt(tab).select();
			Device.settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Device.settle();
			System.out.println("== " + main.getSupportActionBar().getTabAt(tab).getText());
			View page = main.getSupportFragmentManager().getFragments().get(tab).getView();
			AbsListView list = find(page, AbsListView.class);
			if (list != null) {
				ListAdapter rows = list.getAdapter();
				for (int i = 0; rows != null && i < rows.getCount(); i++)
					System.out.println("  " + texts(rows.getView(i, null, list)));
			} else
				System.out.println("  " + texts(page));
			View screen = main.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			FileOutputStream out = new FileOutputStream(new File(screens, "tab" + tab + ".png"));
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		launch.pause().stop().destroy();
	}

	/** The first view of that type in the tree, or null. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The texts shown in the view, joined with " | ". */
	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString().replace('\n', ' ');
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty())
					all.append(all.length() > 0 ? " | " : "").append(text);
			}
		return all.toString();
	}
}
