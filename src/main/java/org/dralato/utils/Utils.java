package org.dralato.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dralato.R;

/**
 * Helpers shared by the screens: analytics, clipboard, conversions and parsing, secret codes and
 * the export file.
 */
public class Utils {
	private static final Pattern NUMBER = Pattern.compile("\\d+");

	/**
	 * Hands an event to Google Analytics' tracker.
	 */
	public static void GATrackEvent(Context ctx, String category, String action, String label, long value) {
		EasyTracker.getInstance().setContext(ctx);
		EasyTracker.getTracker().sendEvent(category, action, label, value);
	}

	/**
	 * Sorts the list and joins its items in that order.
	 */
	public static String convertListToSortedString(List<String> list) {
		Collections.sort(list);
		StringBuilder strB = new StringBuilder();
		for (String s : list)
			strB.append(s);
		return strB.toString();
	}

	public static void copyTextToClipboard(Context ctx, CharSequence text) {
		ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(ctx.getString(R.string.app_name), text));
	}

	/**
	 * @return the drawable's own bitmap where it has one, else a drawing of it
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		return drawableToNewBitmap(drawable);
	}

	/**
	 * @return a new bitmap of the drawable's size (at least 1 x 1) with the drawable drawn on it
	 */
	public static Bitmap drawableToNewBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * @return the first run of digits in the text, or "" when it has none
	 */
	public static String findFirstNumber(String text) {
		Matcher m = NUMBER.matcher(text);
		return m.find() ? m.group() : "";
	}

	/**
	 * @return the pixel count of the given density-independent size on this screen
	 */
	public static int getPixelsFromDips(Context ctx, float dips) {
		return (int) (dips * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Broadcasts a dialer secret code (such as 4636) as the dialer does for *#*#code#*#*.
	 *
	 * @return false when the broadcast could not be sent
	 */
	public static boolean handleSecretCode(Context ctx, String code) {
		try {
			ctx.sendBroadcast(new Intent("android.provider.Telephony.SECRET_CODE",
					Uri.parse("android_secret_code://" + code)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** @return whether the text is a whole number */
	public static boolean isNumeric(String text) {
		return text != null && text.matches("-?\\d+");
	}

	/** @return whether the text is a number, with or without a decimal point */
	public static boolean isDecimalNumber(String text) {
		return text != null && text.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * @return a memory size in KB as MB with one decimal, such as "12.5"
	 */
	public static String parseMemUsage(int kb) {
		return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(kb / 1024d);
	}

	/**
	 * @return a byte count in the largest unit that keeps it at 1 or more, such as "1.5 MB"
	 */
	public static String readableFileSize(long size) {
		if (size <= 0)
			return "0 B";
		final String[] units = { "B", "KB", "MB", "GB", "TB" };
		int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
		return new DecimalFormat("#,##0.#", DecimalFormatSymbols.getInstance(Locale.US))
				.format(size / Math.pow(1024, group)) + " " + units[group];
	}

	public static <K extends Comparable<K>, V> Map<K, V> sortByKey(Map<K, V> map) {
		return new TreeMap<K, V>(map);
	}

	/**
	 * Writes the text box's text to fileName on the external storage. With notify the outcome is
	 * told in a toast; without it a failure is thrown to the caller.
	 */
	public static void writeSystemInfoFile(Context ctx, String fileName, EditText text, boolean notify) {
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		try {
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			out.write(text.getText().toString());
			out.close();
			if (notify)
				Toast.makeText(ctx, ctx.getString(R.string.export_saved_to, file.getPath()), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			if (!notify)
				throw new RuntimeException(e);
			Toast.makeText(ctx, ctx.getString(R.string.oper_could_not_be_performed), Toast.LENGTH_LONG).show();
		}
	}
}
