/*
 * Reads the device description from text files under stubs/device and installs it into
 * Robolectric's shadows, and provides settle to wait for the app's background work. The props and
 * state files fill one key map, from which the build, Bluetooth, phone and traffic values are
 * read. Packages, processes, services, sensors and features each turn file rows into shadow
 * entries. Processes are read before services because each service's uid is looked up by its pid.
 * Memory, storage, DHCP, battery and permissions are fixed in code.
 */
package org.dralato.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.dralato.R;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part under Robolectric: gives the device the state that stubs/device describes
 * (system properties and the build, installed apps with their launchers and boot receivers,
 * running processes and services, sensors, system features, Bluetooth, the GSM phone and the
 * traffic counters), a battery broadcast and the app's permissions. The command stand-ins of stubs/bin
 * print the same data.
 */
public final class Device {
	/**
	 * A relative path, resolved against the test run's working directory.
	 */
	public static final File DATA = new File("stubs/device");

	private Device() {
	}

	public static void setUp(Application app) throws Exception {
		// Props and state share one map, so a state key replaces a props key of the same name
		// because it is put later.
		Map<String, String> state = new HashMap<String, String>();
		for (String[] f : read("props", "=")) {
			ShadowSystemProperties.override(f[0], f[1]);
			state.put(f[0], f[1]);
		}
		for (String[] f : read("state", "="))
			state.put(f[0], f[1]);
		// android.os.Build read its fields before the props were set
		ShadowBuild.setModel(state.get("ro.product.model"));
		ShadowBuild.setVersionRelease(state.get("ro.build.version.release"));

		PackageManager pm = app.getPackageManager();
		// Each row holds the package, label, version name, version code, install kind, install
		// date, launcher suffix and boot receiver suffix, with - meaning none.
		for (String[] f : read("packages", "\\s+")) {
			PackageInfo info = new PackageInfo();
			info.packageName = f[0];
			info.versionName = f[2];
			info.versionCode = Integer.parseInt(f[3]);
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = f[0];
			info.applicationInfo.nonLocalizedLabel = f[1];
			// "system" and "external" add their own flag, and any other word leaves FLAG_INSTALLED
			// alone.
			info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (f[4].equals("system") ? ApplicationInfo.FLAG_SYSTEM
					: f[4].equals("external") ? ApplicationInfo.FLAG_EXTERNAL_STORAGE : 0);
			// An empty file is created so that its modification time can carry the install date
			// from field 5.
			File apk = new File("target/device/" + f[0] + ".apk");
			apk.getParentFile().mkdirs();
			apk.createNewFile();
			apk.setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse(f[5]).getTime());
			info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
			info.applicationInfo.dataDir = "/data/data/" + f[0];
			PackageStats stats = new PackageStats(f[0]);
			// Sizes scale with the version code. Version code 3 gives 196608 bytes of code and
			// 12288 of data, always with 8 KB of cache.
			stats.codeSize = info.versionCode * 65536L;
			stats.dataSize = info.versionCode * 4096L;
			stats.cacheSize = 8192;
			shadowOf(pm).addPackage(info, stats);
			// each app's icon: a disc in a colour of its own
			ShapeDrawable icon = new ShapeDrawable(new OvalShape());
			icon.setIntrinsicWidth(48);
			icon.setIntrinsicHeight(48);
			// Masking the hash to 16 bits makes it non-negative, so % 360 yields a hue from 0 to
			// 359.
			icon.getPaint().setColor(Color.HSVToColor(new float[] { (f[0].hashCode() & 0xffff) % 360, 0.7f, 0.8f }));
			shadowOf(pm).setApplicationIcon(f[0], icon);
			// Component names are the package followed by the suffix. A receiver suffix ending in
			// ":disabled" is registered disabled, and that ending is cut from the name.
			if (!f[6].equals("-"))
				component(pm, new ComponentName(f[0], f[0] + f[6]), false, Intent.ACTION_MAIN);
			if (!f[7].equals("-"))
				component(pm, new ComponentName(f[0], f[0] + f[7].split(":")[0]), f[7].endsWith(":disabled"),
						Intent.ACTION_BOOT_COMPLETED);
		}

		// The app's own package gets its real icon from resources.
		shadowOf(pm).setApplicationIcon(app.getPackageName(), app.getResources().getDrawable(R.drawable.icon));

		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		Map<Integer, Integer> uids = new HashMap<Integer, Integer>();
		for (String[] f : read("processes", "\\s+")) {
			// Every row records its pid and uid, including rows with - in field 8. Those rows are
			// left out of the running list but still serve the service lookup.
			uids.put(Integer.valueOf(f[0]), Integer.valueOf(f[2]));
			if (f[8].equals("-"))
				continue;
			// Field 9 is the process name and also its only package, and field 8 is the
			// importance.
			ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(f[9],
					Integer.parseInt(f[0]), new String[] { f[9] });
			p.uid = Integer.parseInt(f[2]);
			p.importance = Integer.parseInt(f[8]);
			processes.add(p);
		}
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(processes);

		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String[] f : read("services", "\\s+")) {
			ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
			s.pid = Integer.parseInt(f[0]);
			// A service's pid must appear in processes, since a missing uid unboxes null into the
			// int field and throws.
			s.uid = uids.get(s.pid);
			s.process = f[1];
			s.service = new ComponentName(f[1], f[2]);
			// Services appear to have been active for an hour and last used a minute before now.
			s.activeSince = System.currentTimeMillis() - 3600000;
			s.lastActivityTime = System.currentTimeMillis() - 60000;
			services.add(s);
		}
		shadowOf(am).setServices(services);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Shifting by 20 turns megabytes into bytes, so availMem is 851443712 bytes, shown as 812
		// MB.
		memory.totalMem = 1898L << 20;
		memory.availMem = 812L << 20;
		memory.threshold = 64L << 20;
		shadowOf(am).setMemoryInfo(memory);

		// storage in 4 KB blocks: an 8 GB SD card and 12 GB of internal memory, both partly used
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 838861, 838861);
		// The arguments are block count, free blocks and available blocks. Internal memory has
		// fewer available than free blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 3145728, 1310720, 1258291);

		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x6401a8c0; // 192.168.1.100, as the device's Wi-Fi was given
		dhcp.gateway = dhcp.serverAddress = dhcp.dns1 = 0x0101a8c0;
		dhcp.netmask = 0x00ffffff;
		dhcp.leaseDuration = 86400;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (String[] f : read("sensors", "\\s+")) {
			// Field 0 is the sensor type and field 1 the vendor. The remaining fields, joined by
			// spaces, form the name, so a name may contain spaces.
			Sensor sensor = ShadowSensor.newInstance(Integer.parseInt(f[0]));
			ReflectionHelpers.setField(sensor, "mVendor", f[1]);
			shadowOf(sensor).setName(String.join(" ", Arrays.copyOfRange(f, 2, f.length)));
			shadowOf(sensors).addSensor(sensor);
		}
		for (String[] f : read("features", "\\s+")) {
			FeatureInfo feature = new FeatureInfo();
			feature.name = f[0];
			shadowOf(pm).addSystemAvailableFeature(feature);
		}

		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
		shadowOf(bluetooth).setEnabled(true);
		bluetooth.setName(state.get("net.bt.name"));
		shadowOf(bluetooth).setAddress(state.get("bluetooth.address"));

		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setPhoneType(Integer.parseInt(state.get("gsm.current.phone-type")));
		// The state value is a constant name suffix looked up by reflection, so a name with no
		// NETWORK_TYPE_ field throws.
		phone.setNetworkType(TelephonyManager.class.getField("NETWORK_TYPE_" + state.get("gsm.network.type")).getInt(null));
		phone.setNetworkOperatorName(state.get("gsm.operator.alpha"));
		phone.setNetworkOperator(state.get("gsm.operator.numeric"));
		phone.setSimOperatorName(state.get("gsm.sim.operator.alpha"));
		phone.setSimOperator(state.get("gsm.sim.operator.numeric"));
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(Integer.parseInt(state.get("gsm.cell.lac")), Integer.parseInt(state.get("gsm.cell.cid")));
		phone.setCellLocation(cell);
		ServiceState service = new ServiceState();
		service.setState(ServiceState.STATE_IN_SERVICE);
		phone.setServiceState(service);

		// The counters are parsed as int, so each state value must fit in 32 bits.
		ShadowTrafficStats.setTotalTxPackets(Integer.parseInt(state.get("traffic.total.tx.packets")));
		ShadowTrafficStats.setTotalTxBytes(Integer.parseInt(state.get("traffic.total.tx.bytes")));
		ShadowTrafficStats.setTotalRxPackets(Integer.parseInt(state.get("traffic.total.rx.packets")));
		ShadowTrafficStats.setTotalRxBytes(Integer.parseInt(state.get("traffic.total.rx.bytes")));
		ShadowTrafficStats.setMobileTxPackets(Integer.parseInt(state.get("traffic.mobile.tx.packets")));
		ShadowTrafficStats.setMobileTxBytes(Integer.parseInt(state.get("traffic.mobile.tx.bytes")));
		ShadowTrafficStats.setMobileRxPackets(Integer.parseInt(state.get("traffic.mobile.rx.packets")));
		ShadowTrafficStats.setMobileRxBytes(Integer.parseInt(state.get("traffic.mobile.rx.bytes")));

		// Being sticky, the broadcast is returned to later registrations for
		// ACTION_BATTERY_CHANGED, which gives level 76 of 100, charging on USB.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 301).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));

		// Grants every permission the app's own package requests.
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	private static void component(PackageManager pm, ComponentName cn, boolean disabled, String action) {
		IntentFilter filter = new IntentFilter(action);
		// A launcher activity needs both MAIN and the LAUNCHER category. Any other action
		// registers a receiver filtered on that action alone.
		if (action.equals(Intent.ACTION_MAIN)) {
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(pm).addActivityIfNotPresent(cn);
			shadowOf(pm).addIntentFilterForActivity(cn, filter);
		} else {
			shadowOf(pm).addReceiverIfNotPresent(cn);
			shadowOf(pm).addIntentFilterForReceiver(cn, filter);
		}
		// Disabling is applied through the package manager after the component is registered.
		if (disabled)
			pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
	}

	/** The rows of a data file, blank lines and # comments left out, split into fields. */
	static List<String[]> read(String name, String separator) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(DATA, name).toPath()))
			if (!line.isEmpty() && !line.startsWith("#"))
				rows.add(line.split(separator, separator.equals("=") ? 2 : -1));
		return rows;
	}

	/**
	 * Lets the app's background tasks finish and the main thread run what they posted, as the
	 * device would in the time a person looks at the screen.
	 */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Stops after three passes in a row with no active or queued pool task, or after 400
		// passes of at least 25 ms, about ten seconds.
		for (int quiet = 0, i = 0; quiet < 3 && i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(25);
		}
		// A final idle runs what the last finished task posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
