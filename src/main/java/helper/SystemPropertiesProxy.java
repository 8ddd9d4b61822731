package helper;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads the device's system properties through android.os.SystemProperties, which apps can only
 * reach by reflection.
 */
public class SystemPropertiesProxy {

	/**
	 * @return the property's value, or "" when it is not set or cannot be read
	 */
	public static String get(Context context, String key) {
		try {
			Class<?> props = context.getClassLoader().loadClass("android.os.SystemProperties");
			Method get = props.getMethod("get", String.class);
			String value = (String) get.invoke(null, key);
			return value != null ? value : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Appends "label: value" as a bold-labelled line when the property is set.
	 */
	public static void addSystemProperty(Context context, String key, String label, StringBuilder strb) {
		String value = get(context, key);
		if (!value.equals(""))
			strb.append("<b>" + label + ":</b> " + value + "<br />");
	}

	/**
	 * Appends a Low Memory Killer threshold, which the property gives in 4 KB pages, in Mb.
	 */
	public static void addSystemPropertyLowMemKillerValue(Context context, String key, String label, StringBuilder strb) {
		String value = get(context, key);
		try {
			strb.append("<b>" + label + ":</b> " + (Long.parseLong(value.trim()) * 4 / 1024) + " Mb<br />");
		} catch (NumberFormatException e) {
			// not set on this device
		}
	}
}
