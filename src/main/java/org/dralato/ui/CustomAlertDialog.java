package org.dralato.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * AlertDialog that gets a transparent window background
 * when it is built with a theme.
 *
 */

public class CustomAlertDialog extends AlertDialog {

	/**
	 * AlertDialog custom constructor
	 * @param context
	 */
	protected CustomAlertDialog(Context context) {
		super(context);
	}

	/**
	 * AlertDialog custom constructor
	 * @param context
	 */
	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
		// Only this theme constructor clears the window background; the other two keep the default
		// background from the platform theme.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * AlertDialog custom constructor
	 * @param context
	 */
    public CustomAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
    }  
}
