/*
 * Application subclass that starts ACRA crash reporting when the process starts. The annotation
 * makes reports notify the user through a notification and a dialog, whose texts and icon come
 * from app resources.
 */
package org.dralato;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Application that initialises ACRA crash reporting.
 *
 */
@ReportsCrashes(
	formKey = "YOUR_ACRA_FORM_KEY",
	mode = ReportingInteractionMode.NOTIFICATION, resNotifTickerText = R.string.crash_notif_ticker_text,
	resNotifTitle = R.string.crash_notif_title,
	resNotifText = R.string.crash_notif_text,
	resDialogText = R.string.crash_dialog_text,
	resDialogIcon = R.drawable.icon,
	resDialogTitle = R.string.crash_dialog_title,
	resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
	resDialogOkToast = R.string.crash_dialog_ok_toast
)
public class CrashAppActivity extends Application {

  @Override
  public void onCreate()
  {
		// Initialised before super.onCreate so reporting is active before the rest of startup
		// runs.
		ACRA.init(this);
		super.onCreate();
  }
  
}
