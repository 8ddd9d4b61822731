/*
 * Turns a PackageManager PackageInfo record into a flat PkgInfo entry with the app's icon, label,
 * version, enabled flag, APK date and launch intent. An instance built with a Context acts as a
 * factory: createEntry reads through that context's PackageManager and returns a fresh PkgInfo
 * sharing the context. Code, data and cache sizes come from a reflected hidden call whose observer
 * writes into the returned entry later.
 */
package org.dralato.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

public class PkgInfo {
	public Drawable icon_draw;
	public Bitmap icon_bmp;
	public String pname;
	public String appname;
	public String version;	
	public long dataSize;
	public long codeSize;
	public long cacheSize;
	public int code;
	public boolean enabled;
	public String appdate;
	public Intent getLaunchIntentForPackage;
	
	/**
	 * Formats the APK modification time as abbreviated month, day and four-digit year in the
	 * default locale; one formatter serves every entry this factory creates.
	 */
	private SimpleDateFormat simpleDateForm = new SimpleDateFormat("MMM d, yyyy");
	private Context ctx;

	public PkgInfo(Context context) {
		this.ctx = context;
	}
	
	
    @SuppressWarnings("rawtypes")
	public PkgInfo createEntry(PackageInfo pkgInfo){
		final PackageManager pm = this.ctx.getPackageManager();
        
		// The result is a new object; the receiver's own public fields stay untouched.
		final PkgInfo pkgInf = new PkgInfo(this.ctx);
			
		pkgInf.icon_draw = pkgInfo.applicationInfo.loadIcon(pm);
		pkgInf.pname = pkgInfo.packageName;
		pkgInf.appname = pkgInfo.applicationInfo.loadLabel(pm).toString();
		pkgInf.version = pkgInfo.versionName;
		// Settings from COMPONENT_ENABLED_STATE_DISABLED up (_DISABLED, _DISABLED_USER and
		// _DISABLED_UNTIL_USED) count as disabled; default and enabled count as enabled.
		if (pm.getApplicationEnabledSetting(pkgInf.pname) >= PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
			pkgInf.enabled = false;
		}else{
			pkgInf.enabled = true;
		}
		
		// File.lastModified returns 0 when the APK cannot be read, so such an entry shows the
		// epoch date.
		long lastmod = new File(pkgInfo.applicationInfo.sourceDir).lastModified();		
		pkgInf.appdate = this.simpleDateForm.format(lastmod);		
		
		java.lang.reflect.Method getPackageSizeInfo = null;
		
		// hidden API, looked up by reflection; sizes are filled in asynchronously
		try {
			// A failed lookup only logs the stack trace and leaves the method reference null,
			// which skips the size query below.
			getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", new Class[] { String.class, IPackageStatsObserver.class });
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			// The observer may run after this method returns, so codeSize, dataSize and cacheSize
			// can still read 0 when the caller first sees the entry; without the method they stay 0.
			if (getPackageSizeInfo != null)
				getPackageSizeInfo.invoke(pm, new Object[] { pkgInfo.packageName, new IPackageStatsObserver.Stub() {					
				@Override
				public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {	
					pkgInf.codeSize = pStats.codeSize;
					pkgInf.dataSize = pStats.dataSize;
					pkgInf.cacheSize = pStats.cacheSize;						
				}
			} });			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		// Null when the package has no launcher activity, so callers must check before starting
		// it.
		pkgInf.getLaunchIntentForPackage = pm.getLaunchIntentForPackage(pkgInfo.packageName);
			
		return pkgInf;
	}
		
}
