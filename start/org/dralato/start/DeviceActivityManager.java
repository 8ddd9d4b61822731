/*
 * Answers Robolectric's getProcessMemoryInfo from the device's process table, filling one
 * MemoryInfo per requested pid in the same order.
 */
package org.dralato.start;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's ActivityManager with the device's process memory (stubs/device/processes), which
 * Robolectric itself does not give.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws Exception {
		List<String[]> processes = Device.read("processes", "\\s+");
		Debug.MemoryInfo[] info = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			info[i] = new Debug.MemoryInfo();
			// Rows match on their first field and the sixth becomes otherPss. A later duplicate
			// pid overwrites an earlier one, and a pid with no row keeps the new MemoryInfo's
			// defaults.
			for (String[] f : processes)
				if (Integer.parseInt(f[0]) == pids[i])
					info[i].otherPss = Integer.parseInt(f[5]);
		}
		return info;
	}
}
