/*
 * Holds one app's startup entry: its package and receiver names, label, icon as Bitmap and
 * Drawable, plus selection and system-app flags that callers set. Equality and hashing use the app
 * name alone, so two entries with the same label but different package or receiver count as one in
 * sets and maps.
 */
package org.dralato.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class StartupMngEntry {
	private Bitmap app_icon;
	private boolean isSelected;
	private boolean isSystemApp;
	private String app_package_name;
	private String app_receiver_name;
	private String app_name;
	private Drawable app_icon_draw;
	
	
	public Bitmap getAppIcon() {
		return app_icon;
	}
	
	public void setAppIcon(Bitmap app_icon) {
		this.app_icon = app_icon;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;	
	}

	public boolean isSystemApp() {
		return isSystemApp;
	}

	public void setSystemApp(boolean isSystemApp) {
		this.isSystemApp = isSystemApp;
	}

	public String getAppName() {
		return app_name;
	}
	
	public void setAppName(String app_name) {
		this.app_name = app_name;
	}
	
	public String getAppPackageName() {
		return app_package_name;
	}
	
	public void setAppPackageName(String app_package_name) {
		this.app_package_name = app_package_name;
	}
	
	public String getAppReceiverName() {
		return app_receiver_name;
	}
	
	public void setAppReceiverName(String app_receiver_name) {
		this.app_receiver_name = app_receiver_name;
	}
	
	public Drawable getAppIconDrawable() {
		return app_icon_draw;
	}
	
	public void setAppIconDrawable(Drawable app_icon_draw) {
		this.app_icon_draw = app_icon_draw;
	}
	
	
	public boolean equals(Object obj) {
		 boolean result;
	      if (obj == this) { // if same object comparison is done
	         result = true;
	      } else if (obj == null || obj.getClass() != this.getClass()) {  // checking for type of the object
	            result = false;
	      } else {
	    	  							            
	    	  // The exact-class check above guarantees this cast succeeds; app_name must be set on
	    	  // this entry first, since a null name here throws NullPointerException, while a null
	    	  // name on the other entry just gives false.
	    	  final StartupMngEntry stEntr = (StartupMngEntry) obj; // type casting of object into StartupMngEntry finally
		      // comparing the state of object
		      result = (this.app_name.equals(stEntr.getAppName()));
	      }

	      return result;
	}
	
	
	/**
	 * Built from the app name alone, as equals is, so equal entries hash alike.
	 */
	public int hashCode() {
		return this.app_name.hashCode();
	}
	
}
