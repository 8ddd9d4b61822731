/*
 * Builds and shows the application's about dialog. It inflates the about layout, fills in the app
 * name, the version name from the package manager and an HTML changelog with a mail link, and
 * wraps it all in a CustomAlertDialog. The dialog has an OK button and a rate button that opens
 * the app's store page, falling back to a web address when no app handles the store URI.
 */
package org.dralato;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.dralato.ui.CustomAlertDialog;

/**
 * Generic UI componentes for use across the application.
 * 
 *
 */
public class UIcommons {
	/**
	 * Used for inflating views, reading resources and starting the rate intent, so it must be able
	 * to start activities.
	 */
	private Context context;
	
	public UIcommons(Context context) {
		this.context = context;
	}
	
	public void setAboutWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.about, null);
		
		TextView tv_appname = (TextView) view.findViewById(R.id.about_tv_appname);
		TextView tv_appver = (TextView) view.findViewById(R.id.about_tv_appver);
		TextView tv_apptext = (TextView) view.findViewById(R.id.about_tv_text);
		
		CustomAlertDialog customAlertDlg = new CustomAlertDialog(context, R.style.MyDialog);
		// Stays empty if the lookup fails, and the label then reads "version " with no number.
		String ver = "";
		try {
			// Flags 0 is enough here because only versionName from the base package info is
			// needed.
			ver += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
	    tv_appname.setText(context.getResources().getString(R.string.app_name));
	    tv_appver.setText("version " + ver);
		
		// The markup becomes spans: "<br />" gives line breaks and the anchor a link. The mail
		// subject is built from the shown app name, the version, and the device model, device and
		// OS release, so each report carries that context.
		tv_apptext.setText(Html.fromHtml("Changelog:" + " <br />" +
									 "- v1.4" + " [*]" + " <br />" +
									 "---- Redesigned UI: added ActionBar support, got back to 'one screen' idea." + " <br />" +
									 "---- Apps: Added 'Search'." + " <br />" +
									 "---- Startup Manager: added ability to control apps running on device boot (root only). <br/>" +
									 "---- Preferences: added ability to start the app from last active tab." + " <br />" +
									 "---- Themes: added modern JellyBean default theme support." + " <br />" +
									 "---- Fixed numerous of bugs and crashes." + " <br />" +
									 "---- Minor internal improvements." + " <br />" +
									 "- v1.2" + " [*]" + " <br />" +
									 "----Major internal improvements. Bug fixing." + " <br />" +
									 "- v1.1.1" + " [*]" + " <br />" +
									 "----Tasks: Fixed annoying crash when loading tasks." + " <br />" +
									 "- v1.1" + " [*]" + " <br />" +
									 "----Big UI rework." + " <br />" +
									 "----Board: 'Device IP', 'Traffic Stats' sections added." + " <br />" +
									 "----System: Export feature added. 'Screen', 'Available Features' sections added. 'Build', 'Telephony', 'Network' updated." + " <br />" +
									 "----Tasks: Fast-loading module implemented. Enhanced 'Switch To' functional. Added task info." + " <br />" +
									 "----Apps: Enhanced App module. Added 'Info' into context-menu, added header information." + " <br />" +
									 "----Other minor enhancements and bug-fixes." + " <br />" +
								     "- v1.0.5" + " [*]" + " <br />" +
									 "----Added application version on Uninstall. Fixed crash on orientation change. Fixed crash on some devices." + " <br />" +
									 "- v1.0.4" + " [*]" + " <br />" +
									 "----Fixed crash on startup on some devices. Added CPU Frequency points into CPU section. Fixed Uninstall-Manage on devices with version >= 2.3" + " <br />" +
									 "- v1.0.3" + " [*]" + " <br />" +
									 "----Crash reporting added." + " <br />" +
									 "- v1.0.1" + " [*]" + " <br />" +
									 "----Bug fixes, made uptime functions more clear, targetSdkVersion changed." + " <br />" +
									 "- v1.0" + " [*]" + " <br />" +
									 "----Initial public release." + " <br /><br />" +
									 "Notes:" + " <br />" +
									 "- Please e-mail us (<a href=\"mailto:support@appmaker.example?subject=[" + tv_appname.getText() + " ver " + ver + "] on " + 
									 Build.MODEL + " " + Build.DEVICE + " (" + Build.VERSION.RELEASE + ")\">support@appmaker.example</a>) for any bugs, " +
									 "features, questions, comments and/or job opportunities :)" + 
									 "<br />" + 
									 "- Also you can help to translate application. Send an e-mail if you can do this." + 
									 "<br /><br />" + 
									 "Acknowledgements:" + " <br />" +
									 "Many thanks to all the people who send bug-reports, that really help us to understand, debug and fix device specific problems!" +
									 " Also thanks to Alex K., Bea, Carl Mendez, Dana, Eli T., Fenn, Gus, Hal&Ivo, Jade, Kip, Invisible hand for their suggestions and helpful comments." +
									 "<br /><br />" +
									 "Copyright: Sample Studio, 2009-2014"), TextView.BufferType.SPANNABLE);
			    
		// LinkMovementMethod is what turns taps on the anchor span into opening the link; the link
		// flags alone don't do that.
		tv_apptext.setLinksClickable(true);
		tv_apptext.setMovementMethod(LinkMovementMethod.getInstance());
	    tv_apptext.setClickable(false);
	    
		// Back press or a tap outside can close the dialog as well as OK.
		customAlertDlg.setCancelable(true);
		customAlertDlg.setInverseBackgroundForced(true);
		customAlertDlg.setTitle(context.getResources().getString(R.string.about));
		customAlertDlg.setView(view);
		customAlertDlg.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
                 dialog.dismiss();
                 }
             });
		// The neutral slot puts the rate button beside OK.
		customAlertDlg.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.rate_it), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Intent on opening application within the Android Market
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            // The URI is the store prefix string resource with this package's name appended.
	            Uri data = Uri.parse(context.getResources().getString(R.string.app_link_to_market) + context.getPackageName());
	            i.setData(data);
	            			            
		        // startActivity throws when no installed app handles the URI. The catch reuses the
		        // same intent with the web prefix so that a browser can open it.
		        try {
		        	context.startActivity(i);
		        } catch (Exception e) {
		        	 Uri data_browser = Uri.parse(context.getResources().getString(R.string.app_link_to_market_web) + context.getPackageName());
		        	 
		        	 i.setData(data_browser);      	        	
		        	 context.startActivity(i);
		        	 e.printStackTrace();
		        }
				//end of the block that opens app on the Android Market
			}
	    });
			
		// Built fresh on each call, so every showing reflects the current version and resources.
		customAlertDlg.show();	
	}
}
