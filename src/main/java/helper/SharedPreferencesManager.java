package helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own stored values (last tab, sort and filter choices, the ignore list) in the
 * "MY_PREFS" file that the screens also open directly.
 */
public class SharedPreferencesManager {
	public static final String PREFS_NAME = "MY_PREFS";
	private SharedPreferences prefs;

	public SharedPreferencesManager(Context context) {
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	/** @return the stored int, 0 when none is stored */
	public int getIntPrefs(String key) {
		return prefs.getInt(key, 0);
	}

	/** @return the stored string, "" when none is stored */
	public String getStringPrefs(String key) {
		return prefs.getString(key, "");
	}

	public void savePreferences(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}
