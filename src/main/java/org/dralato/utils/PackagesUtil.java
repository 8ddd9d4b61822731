/*
 * Collects installed packages from the PackageManager into PkgInfo entries and starts system
 * screens for a chosen package. getInstalledApps filters packages by a type code and fills name,
 * version, enabled state, a formatted modification time and a launch intent for each. It also
 * requests sizes through a reflected call whose callback writes into each entry. uninstallApp,
 * showInstalledAppDetails and searchOnMarket each build an Intent and show a Toast when starting
 * it fails. setAppInfo reads one entry of a PackagesAdapter's list, looks the package up again for
 * paths, flags and permissions, and shows everything in a CustomAlertDialog. The context given to
 * the constructor is used by every method except showInstalledAppDetails, which takes its own.
 */
package org.dralato.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.dralato.R;
import org.dralato.adapter.PackagesAdapter;
import org.dralato.model.PkgInfo;
import org.dralato.ui.CustomAlertDialog;

/**
 * PackagesUtil used for getting Installed apps and their sizes, version,etc. and
 * performing operations on them (uninstall, launch app installed details, search for their updates
 * other similar apps from Market 
 * 
 */

public class PackagesUtil {
	
	/**
	 * Used for package queries, string resources, Toasts, starting activities and building the
	 * info dialog; it is set only by the constructor.
	 */
	private Context ctx = null;

	/**
	 * PackagesUtil public
	 * @param context
	 */
	public PackagesUtil(Context context) {
		this.ctx = context;
	}
	
	/**
	 * Get Installed Applications: 0 (getType) - Third-Party Apps, 1 - System apps, 3 - Installed on Ext Storage, any other - all apps
	 * Return ArrayList<PkgInfo>
	 */
	 public ArrayList<PkgInfo> getInstalledApps(int getType) {
	        // Filled in the reverse of the order getInstalledPackages returns, since the loop
	        // below counts down from the last index.
	        ArrayList<PkgInfo> res = new ArrayList<PkgInfo>();  
	        
	        final PackageManager pm = ctx.getPackageManager();
	        // Flags 0 asks for the basic PackageInfo, which already carries the applicationInfo,
	        // versionName and versionCode read below.
	        List<PackageInfo> packs = pm.getInstalledPackages(0);
	        //last modified date format
	        SimpleDateFormat simpleDateForm = new SimpleDateFormat("MMM d, yyyy HH:mm");	       
	        Method getPackageSizeInfo = null;
			try {
				// Looked up by reflection because getPackageSizeInfo is not public API. If the
				// lookup fails, the method stays null and the sizes stay 0.
				getPackageSizeInfo = pm.getClass().getMethod(
						"getPackageSizeInfo", String.class,
						IPackageStatsObserver.class);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
	        

	        int loopLimit = packs.size();
	        // With an empty package list loopLimit is 0, the body never runs and an empty list is
	        // returned.
	        for (int i=loopLimit-1; i>=0;i--) {	    	    
	            PackageInfo p = packs.get(i);
	            // Type codes: 0 drops system apps, 1 keeps only system apps, and 3 keeps only apps
	            // with the external-storage flag. Any other value, 2 included, keeps every
	            // package. A skipped package reaches continue and gets no PkgInfo.
	            switch (getType) {
				case 0:
					//all except System applications
					if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ) {
						continue;
					}
	    			break;
				case 1: 
					//System apps only
					if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						continue;
					}
					break;
				// Case 3 falls through to default, which only breaks, so a kept package is handled
				// like the others.
				case 3:
					//Installed on External Storage
					if ((p.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
						continue;
					}					
				default:
					break;
				} 
	            
	            // Final because the size callback below captures this entry and can write into it
	            // after it has been added to res.
	            final PkgInfo newInfo = new PkgInfo(ctx);
	            newInfo.appname = p.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
	           
	            newInfo.pname = p.packageName;
	            newInfo.version = p.versionName;	            
	            // Values from disabled up (disabled, disabled by the user, disabled until used) are
	            // treated as disabled; default and enabled count as enabled.
	            if(pm.getApplicationEnabledSetting(newInfo.pname) >= PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
	            	newInfo.enabled = false;
	            } else {
	            	newInfo.enabled = true;
	            }
	            newInfo.code = p.versionCode;
	            
	            //Last modified time +Date format
	            File file = new File(p.applicationInfo.sourceDir);
	    	    // File.lastModified returns 0 when the file is missing or cannot be read, so such
	    	    // an app shows time 0 in the local time zone.
	    	    long lastmod = file.lastModified();
	    	    // format accepts the long as a Number of milliseconds. The date-sort comparator
	    	    // parses this text with a pattern that has no time part, and DateFormat.parse does
	    	    // not need to consume the whole string, so that sort works by day only.
	    	    newInfo.appdate = simpleDateForm.format(lastmod);
	    	 
	    	    //Package Sizes
	    	    try {
					// Nothing in this loop waits for onGetStatsCompleted, so the sizes can still
					// be 0 when the list is returned. They are filled in whenever the callback
					// runs.
					if (getPackageSizeInfo != null)
						getPackageSizeInfo.invoke(pm, p.packageName, 
							new IPackageStatsObserver.Stub() {
								
								@Override
								public void onGetStatsCompleted(PackageStats pStats,
										boolean succeeded) throws RemoteException {
									// The three sizes are copied without checking succeeded. The
									// size comparator and setAppInfo both add codeSize, dataSize
									// and cacheSize together.
									newInfo.codeSize = pStats.codeSize;
									newInfo.dataSize = pStats.dataSize;
									newInfo.cacheSize	= pStats.cacheSize; 
								}
							}
						);
				} catch (IllegalArgumentException e) {
					// Any failure of the reflected call is only printed, and the entry is still
					// added with its sizes at 0.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				
				//App Launch Activity Intent
	    	    newInfo.getLaunchIntentForPackage = pm.getLaunchIntentForPackage(p.packageName);
	    	    
	    	    res.add(newInfo);
			}
	            return res;        
	    }    
	
	/**
	 * Uninstall Application by Package Name
	 */
	public void uninstallApp(String pkgname) {
		// ACTION_DELETE with a package: URI asks the system uninstaller to confirm removal of
		// pkgname. This method returns once the activity is started, not when the app is gone.
		Intent intent = new Intent(Intent.ACTION_DELETE);
		Uri data = Uri.fromParts("package", pkgname, null);
		intent.setData(data);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Only a missing handler produces a Toast; any other exception from startActivity is
			// just printed.
			Toast.makeText(ctx, ctx.getString(R.string.oper_could_not_be_performed), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Show Installed App details 
	 */
	public void showInstalledAppDetails(Context context, String packageName){

		int apiLevel = Build.VERSION.SDK_INT;
		
	    Intent intent = new Intent();

	    // From API 9 the public ACTION_APPLICATION_DETAILS_SETTINGS action takes the package as a
	    // package: URI.
	    if (apiLevel >= 9) {	//2.3 and above
	        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        Uri uri = Uri.fromParts("package",packageName, null);
	        intent.setData(uri);
	    } else {	// below 2.3
	        // Before API 9 the Settings app's InstalledAppDetails activity reads the package name
	        // from an extra. Its key is "pkg" on API 8 and the longer key on earlier levels.
	        final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
	        intent.putExtra(appPkgName, packageName);
	    }
	    try {
	    	// Started with the context parameter rather than ctx, so the caller chooses which
	    	// Context launches the screen.
	    	context.startActivity(intent);
	    } catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.apps_manage_scr_not_found_msg), Toast.LENGTH_LONG).show();
			e.printStackTrace();
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	}
	
	/**
	 * Search for App update, related app on Market
	 */
	public void searchOnMarket(String pkgname) {
		final Intent i = new Intent(Intent.ACTION_VIEW);
		// The market: search URI only resolves when a store app handles that scheme; otherwise
		// startActivity throws and the fallback below runs.
		Uri data = Uri.parse("market://search?q=pname:"+ pkgname);
		i.setData(data);

		try {
			//e.g. market://search?q=pname:com.handcent.
			ctx.startActivity(i);
		} catch (Exception e) {
			// On any failure the same Intent is reused with an http details URL that a browser can
			// open. If that also fails the user sees a Toast. Both stack traces are printed, the
			// outer one last.
			try {
				// Attempt to start market using an http
				// e.g. http://market.android.com/details?id=com.handcent.
				Uri data_browser = Uri.parse("http://market.android.com/details?id=" + pkgname);
				i.setData(data_browser);
				ctx.startActivity(i);
			} catch (Exception e1) {
				Toast.makeText(ctx, ctx.getString(R.string.apps_browser_could_not_be_launched), Toast.LENGTH_LONG).show();
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	    }
	
	/**
	 * Check if app is installed from Android Market
	 * @return boolean
	 */
	public boolean isInstalledFromMarket(String pkgName){
		PackageManager pm = ctx.getPackageManager();
		// getInstallerPackageName returns null for a package with no recorded installer, and that
		// case counts as not from the market.
		String installPM = pm.getInstallerPackageName(pkgName);
	      
		// The market's package name comes from a string resource, so that resource alone decides
		// what counts as a market install.
		if (installPM != null && installPM.equals(ctx.getString(R.string.apps_market_package_name)))
			return true;
		
		return false;
	}
	
	/**
	 * get InstallerPackage (market, 3rdParty, etc)
	 */
	public String getInstallerPackage(String pkgName){
		PackageManager pm = ctx.getPackageManager();
		String installPM = pm.getInstallerPackageName(pkgName);
		// Three results: "unknown source" when no installer is recorded, an empty string for the
		// market, otherwise the installer's package name. setAppInfo calls this only after
		// isInstalledFromMarket returned false, so the empty string is not expected there.
		if (installPM == null)
			installPM = "unknown source";
		else if (installPM.equals(ctx.getString(R.string.apps_market_package_name)))
			installPM = "";
		
		return installPM;
	}
	

	/**
	 * Set App Info
	 */
	public void setAppInfo(Integer pos, final PackagesAdapter pkg_adapter) {
		
		LayoutInflater l = LayoutInflater.from(ctx);
	    // Inflated with no parent because the view is handed to the dialog through setView below.
	    View view = l.inflate(R.layout.apps_app_info, null);
	    
		ImageView img_icon =  (ImageView) view.findViewById(R.id.app_info_img_icon);	
	    TextView tv_appname =  (TextView) view.findViewById(R.id.app_info_tv_app_name);	    
	    TextView tv_size =  (TextView) view.findViewById(R.id.app_info_tv_size);
	    TextView tv_ver =  (TextView) view.findViewById(R.id.app_info_tv_ver);	    	    
	    TextView tv_pkgname =  (TextView) view.findViewById(R.id.app_info_tv_pkg_name);
	    TextView tv_pubsrcdir =  (TextView) view.findViewById(R.id.app_info_tv_publicsourcedir);
	    TextView tv_srcdir =  (TextView) view.findViewById(R.id.app_info_tv_sourcedir);
	    TextView tv_targetSDK =  (TextView) view.findViewById(R.id.app_info_tv_targetSDK);
	    TextView tv_datadir =  (TextView) view.findViewById(R.id.app_info_tv_datadir);
	    TextView tv_inst_name =  (TextView) view.findViewById(R.id.app_info_tv_inst_name);
	    TextView tv_perms =  (TextView) view.findViewById(R.id.app_info_tv_permissions);
	    TextView tv_lastupd =  (TextView) view.findViewById(R.id.app_info_tv_lastupdtime);
	    TextView tv_flags =  (TextView) view.findViewById(R.id.app_info_tv_flags);
	    
	    try {
			// pos must be a valid index into pkg_adapter.mList, and each field below reads that
			// same entry again. If the package no longer exists, NameNotFoundException leaves the
			// icon as the layout set it.
			img_icon.setImageBitmap(Utils.drawableToBitmap(ctx.getPackageManager().getApplicationIcon(pkg_adapter.mList.get(pos).pname)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	    tv_appname.setText(pkg_adapter.mList.get(pos).appname);
	    tv_pkgname.setText(pkg_adapter.mList.get(pos).pname);
	    
	    try {
			// GET_UNINSTALLED_PACKAGES lets the lookup also find packages that were uninstalled
			// but kept their data. If the package is not found, the paths, target SDK and flags
			// stay empty and the method carries on.
			ApplicationInfo apPkgInfo = ctx.getPackageManager().getApplicationInfo(pkg_adapter.mList.get(pos).pname, 
					 PackageManager.GET_UNINSTALLED_PACKAGES);
			tv_pubsrcdir.setText(apPkgInfo.publicSourceDir);
			tv_srcdir.setText(apPkgInfo.sourceDir);
			tv_datadir.setText(apPkgInfo.dataDir);
			tv_targetSDK.setText(String.valueOf(apPkgInfo.targetSdkVersion));
			
			//app flags
			StringBuilder strB = new StringBuilder();
			// The checks append in a fixed order. For example, flags with only FLAG_SYSTEM and
			// FLAG_HAS_CODE set give "System application!\nFLAG_HAS_CODE\n".
			int flg = apPkgInfo.flags;

		    // Each flag is a single bit, so the masked value equals the flag when the bit is set.
		    if ((flg & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)       
		        strB.append("System application!\n");

		    if ((flg & ApplicationInfo.FLAG_ALLOW_BACKUP) == ApplicationInfo.FLAG_ALLOW_BACKUP)    
		    	strB.append("FLAG_ALLOW_BACKUP\n");
		    if ((flg & ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA) == ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA) 
		    	strB.append("FLAG_ALLOW_CLEAR_USER_DATA\n");
		    if ((flg & ApplicationInfo.FLAG_ALLOW_TASK_REPARENTING) == ApplicationInfo.FLAG_ALLOW_TASK_REPARENTING)
		    	strB.append("FLAG_ALLOW_TASK_REPARENTING\n");
		    if ((flg & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE)      
		    	 strB.append("FLAG_DEBUGGABLE\n");
		    if ((flg & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)  
		    	 strB.append("FLAG_EXTERNAL_STORAGE\n");
		    if ((flg & ApplicationInfo.FLAG_FACTORY_TEST) == ApplicationInfo.FLAG_FACTORY_TEST)    
		    	 strB.append("FLAG_FACTORY_TEST\n");
		    if ((flg & ApplicationInfo.FLAG_HAS_CODE) == ApplicationInfo.FLAG_HAS_CODE)       
		    	 strB.append("FLAG_HAS_CODE\n");
		    if ((flg & ApplicationInfo.FLAG_KILL_AFTER_RESTORE) == ApplicationInfo.FLAG_KILL_AFTER_RESTORE)
		    	 strB.append("FLAG_KILL_AFTER_RESTORE\n");
		    if ((flg & ApplicationInfo.FLAG_PERSISTENT) == ApplicationInfo.FLAG_PERSISTENT)     
		    	 strB.append("FLAG_PERSISTENT\n");	        
		    if ((flg & ApplicationInfo.FLAG_SUPPORTS_SMALL_SCREENS) == ApplicationInfo.FLAG_SUPPORTS_SMALL_SCREENS)
		    	 strB.append("FLAG_SUPPORTS_SMALL_SCREENS\n");
		    if ((flg & ApplicationInfo.FLAG_SUPPORTS_NORMAL_SCREENS) == ApplicationInfo.FLAG_SUPPORTS_NORMAL_SCREENS)
		    	 strB.append("FLAG_SUPPORTS_NORMAL_SCREENS\n");
		    if ((flg & ApplicationInfo.FLAG_SUPPORTS_LARGE_SCREENS) == ApplicationInfo.FLAG_SUPPORTS_LARGE_SCREENS)
		    	 strB.append("FLAG_SUPPORTS_LARGE_SCREENS\n");
		    if ((flg & ApplicationInfo.FLAG_RESIZEABLE_FOR_SCREENS) == ApplicationInfo.FLAG_RESIZEABLE_FOR_SCREENS)
		    	 strB.append("FLAG_RESIZEABLE_FOR_SCREENS\n");
		    if ((flg & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) == ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES)
		    	 strB.append("FLAG_SUPPORTS_SCREEN_DENSITIES\n");
		    if ((flg & ApplicationInfo.FLAG_RESTORE_ANY_VERSION) == ApplicationInfo.FLAG_RESTORE_ANY_VERSION)
		    	 strB.append("FLAG_RESTORE_ANY_VERSION\n");	        
		    if ((flg & ApplicationInfo.FLAG_TEST_ONLY) == ApplicationInfo.FLAG_TEST_ONLY)   
		    	strB.append("FLAG_TEST_ONLY\n");
		    if ((flg & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
		    	strB.append("FLAG_UPDATED_SYSTEM_APP\n");
		    if ((flg & ApplicationInfo.FLAG_VM_SAFE_MODE) == ApplicationInfo.FLAG_VM_SAFE_MODE)
		    	strB.append("FLAG_VM_SAFE_MODE\n");			    
		    
		    tv_flags.setText(strB.toString());
			
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
	    //Installed From: Market or Other
	    tv_inst_name.setText( (isInstalledFromMarket(pkg_adapter.mList.get(pos).pname)) ? 
	    		ctx.getResources().getString(R.string.apps_market_name) : 
	    			ctx.getResources().getString(R.string.apps_not_from_market) + " (" + getInstallerPackage(pkg_adapter.mList.get(pos).pname) +")");
	    
	    //Size: Application + Data + Cache only
		tv_size.append(
				"Total - " 
				       + Utils.readableFileSize(pkg_adapter.mList.get(pos).codeSize + 
						pkg_adapter.mList.get(pos).dataSize + pkg_adapter.mList.get(pos).cacheSize) + "\n"
				+ "Application - " + Utils.readableFileSize(pkg_adapter.mList.get(pos).codeSize) + "\n"
				+ "Data - " + Utils.readableFileSize(pkg_adapter.mList.get(pos).dataSize) + "\n"
				+ "Cache - " + Utils.readableFileSize(pkg_adapter.mList.get(pos).cacheSize));	    
	    
	    //Version + CodeVersion
	    tv_ver.setText(pkg_adapter.mList.get(pos).version + " (#" + String.valueOf(pkg_adapter.mList.get(pos).code) + ")");
	    
	    //Last updated time
	    tv_lastupd.setText(pkg_adapter.mList.get(pos).appdate);
	    

		//Permissions
		try {
			// GET_PERMISSIONS is what fills requestedPermissions.
			final PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo (
				pkg_adapter.mList.get(pos).pname, 
				PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_PERMISSIONS);

			String[] perms = pkgInfo.requestedPermissions;	
			// requestedPermissions is null for a package that requests none, which is shown as "No
			// permissions".
			if (perms != null) {
				for (String str : perms) {
					// append adds to whatever text the layout already holds, one permission per
					// line.
					tv_perms.append(str.toString()+"\n");
				}		    
			} else {
				tv_perms.append("No permissions\n");	
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		
	    // Passing a theme selects the CustomAlertDialog constructor that makes the window
	    // background transparent.
	    CustomAlertDialog alert = new CustomAlertDialog(ctx,R.style.MyDialog);
        alert.setCancelable(true);
        alert.setInverseBackgroundForced(true);
		alert.setTitle(ctx.getResources().getString(R.string.app_information));
		alert.setView(view);
		// The OK button only dismisses the dialog. Because setCancelable is true, back also closes
		// it, and nothing is reported to the caller either way.
		alert.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getResources().getString(R.string.OK),new DialogInterface.OnClickListener() {
			@Override
    		  public void onClick(DialogInterface dialog, int which) {
    			  dialog.dismiss();	
    			  }
	    	});
		// The dialog is shown from ctx, so ctx has to be a Context that can host windows, such as
		// an Activity.
		alert.show();
	}

}
