/*
 * Gathers all system report texts once at construction through a SystemFunctionsHolder and serves
 * them by index, for display beside the matching section titles.
 */
package org.dralato.model;

import android.content.Context;

import helper.SystemFunctionsHolder;

public class SystemInfoDataHolder {
	private String[] content;
	private Context mCtx;
	private SystemFunctionsHolder sys_func;
	
	
	public SystemInfoDataHolder(Context ctx){
		mCtx = ctx;	
		sys_func = new SystemFunctionsHolder(mCtx);
		initContent();
	}
	
	private void initContent(){
		// Order must match SECTIONS: the text at index i belongs under title SECTIONS[i], so index
		// 8 is the CPU report.
		content = new String[] { 
			sys_func.getOSInfo(), 
			sys_func.getBuildInfo(),
			sys_func.getTelephonyOverview(),
			sys_func.getNetworkInformation(),
			sys_func.getWiFiInformation(),
			sys_func.getBatteryOverview(),
			sys_func.getMemoryInfo(),
			sys_func.getLowMemoryKillerSettings(),
			sys_func.getCPUInfo(),
			sys_func.getAvailableSensorList(),
			sys_func.getScreenInfo(),
			sys_func.getBluetoothInfo(),
			sys_func.getAvailableSystemFeatures(),
			sys_func.getProperties(),
			sys_func.getEnvironmentVariables(),
			sys_func.getVirtualMachineSettings()
		};
	}
	
	/**
	 * Returns cached text; an index outside 0 to 15 throws ArrayIndexOutOfBoundsException.
	 */
	public String getContent(int si){		
		return content[si];
	}
	
	public static String[] SECTIONS =  { 
		"Device",
		"Build",
		"Telephony",
		"Network",
		"Wi-Fi",
		"Battery",
		"Memory",
		"Low Memory Killer Settings",
		"CPU",
		"Sensors",
		"Screen",
		"Bluetooth",
	    "Available Features",
	    "Runtime Properties",	    
	    "Environment Variables",
	    "Java and VM Properties"
	};
}
