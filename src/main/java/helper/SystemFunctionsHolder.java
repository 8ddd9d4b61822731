/*
 * Gathers device, OS, telephony, network, battery, memory, CPU, sensor, display, Bluetooth and log
 * information and renders most of it as HTML fragments built from bold labels and line-break tags.
 * One instance caches system services taken from the Context in its constructor. The getters
 * combine those services with kernel files under /proc and /sys, Build constants, system
 * properties read through SystemPropertiesProxy, and the shell commands getprop, dmesg, logcat and
 * su with pm. Composite getters such as getOSInfo, getNetworkInformation and getMemoryInfo call
 * the finer getters in a fixed order and concatenate their output. Most failures are caught and
 * printed, which leaves a default such as "N/A", "0.0" or an empty string. The startup helpers
 * list BOOT_COMPLETED receivers and switch components through su, and CPUUsageLoader runs the
 * blocking CPU sample in a background task.
 */
package helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dralato.R;
import org.dralato.asynctasks.AsyncTask;
import org.dralato.model.StartupMngEntry;
import org.dralato.utils.Utils;

/**
 * Collects system, hardware and runtime information for display.
 */
public class SystemFunctionsHolder {
    /**
     * Context supplied by the caller and kept for the object's lifetime. It backs system property
     * lookups, string resources, sticky battery intents, the package manager and the services
     * cached in the fields below.
     */
    private Context context;
    /**
     * Service handles fetched once in the constructor and shared by the getters: actMan serves the
     * memory figures, telMgr the telephony report, conMgr the mobile network state, mSensorManager
     * the sensor list and winMan the display metrics.
     */
    private ActivityManager actMan;
    private TelephonyManager telMgr;
    private ConnectivityManager conMgr;
    private SensorManager mSensorManager;
    private WindowManager winMan;

    /**
     * Looks up all five services eagerly, so creating an instance is the only setup step; no
     * getter fetches them again, and each handle is used exactly as returned here.
     */
    public SystemFunctionsHolder(Context context) {
        this.context = context;
        this.actMan = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        this.telMgr = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.conMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.mSensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        this.winMan = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }
    
    /**
     * Collect core, kernel version information
     * Data taken from /proc/version
     * 
     * @return  core, kernel version information
     */
    public String getOSVersion() {
        // Starts empty, so a failed open or read returns "" or whatever was read so far rather
        // than null.
        String ver = "";
        try {
            // Each line read from the kernel version file is appended with no separator, so a file
            // with several lines would come back joined into one line.
            FileInputStream fis = new FileInputStream("/proc/version");
            DataInputStream dis = new DataInputStream(fis);
            BufferedReader buf = new BufferedReader(new InputStreamReader(dis,  Charset.forName("UTF-8")));
            String s;
            while ((s = buf.readLine()) != null) {
                ver += new String(s);
            }
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ver;
    }
    
    /**
     * Calculates uptime
     * 
     * @return  uptime
     */
    public String getUptime() {
        // elapsedRealtime counts milliseconds since boot including deep sleep. Days, hours and
        // minutes start as totals and are reduced below; for example 90,061,000 ms gives days 1,
        // hours 25, minutes 1501 and seconds 90061 % 60 = 1, which after reduction prints "1 day,
        // 1 hour, 1 minute, 1 sec.".
        long l_uptime = SystemClock.elapsedRealtime();
        long days = l_uptime / 86400000, hours = l_uptime / 3600000, minutes = l_uptime / 60000, seconds = (l_uptime / 1000) % 60;
        String day, hour, minute;
        // Singular or plural is chosen by value >= 2, so both 0 and 1 take the singular word.
        if(days >= 2) {
            day = " days, ";
        }
        else {
            day = " day, ";
        }
        // Subtracts 24 once for every whole day, which leaves hours % 24; with 25 total hours tmp
        // is 1 and hours becomes 1.
        if(hours > 23) {
            int tmp = (int) (hours / 24);
            while(tmp != 0) {
                hours -= 24; tmp--;
            }
        }
        if(hours >= 2) {
            hour = " hours, ";
        }
        else {
            hour = " hour, ";
        }
        // Same reduction for minutes, leaving minutes % 60; 1501 total minutes loses 25 * 60 and
        // becomes 1.
        if(minutes > 59) {
            int temp = (int) (minutes / 60);
            while(temp != 0) {
                minutes -= 60; temp--;
            }
        }
        if(minutes >= 2) {
            minute = " minutes, ";
        }
        else {
            minute = " minute, ";
        }
        // Seconds were already taken modulo 60 when computed, and they get the fixed " sec."
        // suffix with no singular form.
        return String.valueOf(days) + day + String.valueOf(hours) + hour + String.valueOf(minutes) + minute + String.valueOf(seconds) + " sec.";
    }
    
    /**
     * Calculates uptime_nonsleep
     * 
     * -> Return milliseconds since boot, not counting time spent in deep sleep. 
     * 
     * @return  uptime_nonsleep
     */
    public String getUptime_nonsleep() {
        // uptimeMillis stops while the device is in deep sleep, so this is awake time since boot.
        // The formatting steps below repeat getUptime's line for line, so a change to one should
        // be made to both.
        long l_uptime_non_sleep = SystemClock.uptimeMillis();
        long days = l_uptime_non_sleep / 86400000, hours = l_uptime_non_sleep / 3600000, minutes = l_uptime_non_sleep / 60000, seconds = (l_uptime_non_sleep / 1000) % 60;
        String day, hour, minute;
        if(days >= 2) {
            day = " days, ";
        }
        else {
            day = " day, ";
        }
        if(hours > 23) {
            int tmp = (int) (hours / 24);
            while(tmp != 0) {
                hours -= 24; tmp--;
            }
        }
        if(hours >= 2) {
            hour = " hours, ";
        }
        else {
            hour = " hour, ";
        }
        if(minutes > 59) {
            int temp = (int) (minutes / 60);
            while(temp != 0) {
                minutes -= 60; temp--;
            }
        }
        if(minutes >= 2) {
            minute = " minutes, ";
        }
        else {
            minute = " minute, ";
        }
        return String.valueOf(days) + day + String.valueOf(hours) + hour + String.valueOf(minutes) + minute + String.valueOf(seconds) + " sec.";
    }
    
    /**
     * Gets OS related information:
     * -> root state, OS version, uptime
     * -> baseband version (system property)
     * -> androidID     Unique Android ID
     * -> serial number, boot mode, carrier, bootloader, hardware, revision, modversion (system properties)
     * @return  OS related information
     */
    public String getOSInfo() {
        // Reads the ANDROID_ID key through Settings.System.getString; if the lookup yields null,
        // string concatenation prints the word "null".
        String androidID = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        StringBuilder strb = new StringBuilder();
        // isRoot runs the su probe from ShellCommand before anything else is collected, so every
        // call to this method pays for that probe first.
        strb.append("<b>ROOTed device:</b> " + (isRoot() ? "Yes" : "No") + "<br /><br />");
        strb.append("<b>OS Version:</b> " + getOSVersion() + "<br /><br />");
        strb.append("<b>Uptime:</b> " + getUptime() + "<br /><br />");
        strb.append("<b>Screen on:</b> " + getUptime_nonsleep() + "<br />");
        // append returns the same builder, so the break is added first and the baseband line, if
        // addSystemProperty writes one, follows it.
        SystemPropertiesProxy.addSystemProperty(context, "gsm.version.baseband",
                "Baseband version", strb.append("<br />"));
        strb.append("<br /><b>Android ID:</b> " + androidID + "<br />");

        // These checks call equals on the result, so SystemPropertiesProxy.get must return a
        // string, empty when the property is unset. Boot mode, carrier and bootloader also hide
        // the literal value "unknown"; serial, hardware, revision and modversion show it.
        String serialno = SystemPropertiesProxy.get(context, "ro.serialno");
        if (!serialno.equals("")) {
            strb.append("<br /><b>Serial number:</b> " + serialno
                    + "<br />");
        }

        String bootmode = SystemPropertiesProxy.get(context, "ro.bootmode");
        if (!bootmode.equals("") && !bootmode.equals("unknown")) {
            strb.append("<br /><b>Boot mode:</b> " + bootmode
                    + "<br />");
        }

        String carrier = SystemPropertiesProxy.get(context, "ro.carrier");
        if (!carrier.equals("") && !carrier.equals("unknown")) {
            strb.append("<br /><b>Carrier:</b> " + carrier
                    + "<br />");
        }

        String bootloader = SystemPropertiesProxy.get(context, "ro.bootloader");
        if (!bootloader.equals("") && !bootloader.equals("unknown")) {
            strb.append("<br /><b>Bootloader:</b> " + bootloader
                    + "<br />");
        }

        String hardware = SystemPropertiesProxy.get(context, "ro.hardware");
        if (!hardware.equals("")) {
            strb.append("<br /><b>Hardware:</b> " + hardware
                    + "<br />");
        }

        String revision = SystemPropertiesProxy.get(context, "ro.revision");
        if (!revision.equals("")) {
            strb.append("<br /><b>Revision:</b> " + revision
                    + "<br />");
        }

        String modversion = SystemPropertiesProxy.get(context, "ro.modversion");
        if (!modversion.equals("")) {
            strb.append("<br /><b>Modversion:</b> " + modversion
                    + "<br />");
        }
        return strb.toString();
    }
    
    /**
     * Collects general device hardware/hardtype/system information
     * @return  device hardware/hardtype/system information
     */
    public String getBuildInfo() {
        // The three platform property lines come first, then the fixed Build fields, all in one
        // builder.
        StringBuilder strb = new StringBuilder();
        SystemPropertiesProxy.addSystemProperty(context, "ro.com.google.gmsversion", "GMS version", strb);
        SystemPropertiesProxy.addSystemProperty(context, "ro.board.platform", "Platform", strb);
        SystemPropertiesProxy.addSystemProperty(context, "ro.board.chipset", "Chipset", strb);
        // Build.TIME is milliseconds since the epoch; the pattern renders weekday, abbreviated
        // month, day, year and 12-hour time with an AM/PM marker in the default locale.
        CharSequence dateStr = DateFormat.format("E, MMM dd, yyyy h:mmaa", android.os.Build.TIME);

        // Both the older string SDK field and the integer SDK_INT are shown; CPU_ABI holds only
        // the primary ABI.
        strb.append("<b>Build release:</b> " + android.os.Build.VERSION.RELEASE + 
                "<br /><b>Model:</b> " + android.os.Build.MODEL + 
                "<br /><b>Brand:</b> " + android.os.Build.BRAND + 
                "<br /><b>Manufacturer:</b> " + android.os.Build.MANUFACTURER + 
                "<br /><b>Product name:</b> " + android.os.Build.PRODUCT + 
                "<br /><b>Device:</b> " + android.os.Build.DEVICE + 
                "<br /><b>Board:</b> " + android.os.Build.BOARD + 
                "<br /><b>Build Time:</b> " + dateStr + 
                "<br /><b>Build ID:</b> " + android.os.Build.DISPLAY + 
                "<br /><b>Build codename:</b> " + android.os.Build.VERSION.CODENAME + 
                "<br /><b>Build incremental:</b> " + android.os.Build.VERSION.INCREMENTAL +
                "<br /><b>Build SDK version:</b> " + android.os.Build.VERSION.SDK +
                "<br /><b>Build SDK_INT:</b> " + android.os.Build.VERSION.SDK_INT + 
                "<br /><b>CPU_ABI:</b> " + android.os.Build.CPU_ABI +
                "<br /><b>Fingerprint:</b> " + android.os.Build.FINGERPRINT + 
                "<br /><b>Host:</b> " + android.os.Build.HOST + 
                "<br /><b>ID:</b> " + android.os.Build.ID + 
                "<br /><b>Tags:</b> " + android.os.Build.TAGS +
                "<br /><b>Type:</b> " + android.os.Build.TYPE + 
                "<br /><b>User:</b> " + android.os.Build.USER +
                "<br />");
        return strb.toString();
    }
    
    /**
     * Collects GSM related information:
     * -> phone type
     * -> call state
     * -> service state
     * -> data state and data activity
     * -> network type
     * -> cell location
     * -> neighbours
     * @return  GSM related information
     */
    @SuppressLint("NewApi")
    public String getTelephonyOverview() {  
        // Each switch in this method maps a platform constant to a label; a value not listed keeps
        // the "N/A" it started with.
        int callState = telMgr.getCallState();
        String callStateStr = "N/A";
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE:              
                callStateStr = "IDLE"; 
                break;
                
            case TelephonyManager.CALL_STATE_RINGING:           
                callStateStr = "RINGING"; 
                break;
                
            case TelephonyManager.CALL_STATE_OFFHOOK:           
                callStateStr = "OFFHOOK"; 
                break;
        }

        // Only NONE, GSM and CDMA are listed, so other phone types, SIP among them, show "N/A".
        int phoneType = telMgr.getPhoneType();
        String phoneTypeStr = "N/A";
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:          
                phoneTypeStr = "NONE"; 
                break;

            case TelephonyManager.PHONE_TYPE_GSM:           
                phoneTypeStr = "GSM"; 
                break;

            case TelephonyManager.PHONE_TYPE_CDMA:          
                phoneTypeStr = "CDMA"; 
                break;
        }

        // Six SIM states are mapped; any other state the platform reports stays "N/A".
        int simState = telMgr.getSimState();
        String simStateStr = "N/A";
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:                 
                simStateStr = "no SIM card is available"; 
                break;
                
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:  
                simStateStr = "Locked: requries a network PIN to unlock"; 
                break;
                
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:   
                simStateStr = "Locked: requires the user's SIM PIN to unlock"; 
                break;

            case TelephonyManager.SIM_STATE_PUK_REQUIRED:     
                simStateStr = "Locked: requires the user's SIM PUK to unlock"; 
                break;
                
            case TelephonyManager.SIM_STATE_READY:                  
                simStateStr = "READY"; 
                break;
                
            case TelephonyManager.SIM_STATE_UNKNOWN:                
                simStateStr = "UNKNOWN"; 
                break;
        }

        // The device's current service state; before API 26 it cannot be read here and stays N/A.
        ServiceState state = android.os.Build.VERSION.SDK_INT >= 26 ? telMgr.getServiceState() : null;
        String serviceState = "N/A";
        switch (state == null ? -1 : state.getState()) {
            case ServiceState.STATE_EMERGENCY_ONLY: 
                serviceState = "EMERGENCY ONLY"; 
                break;
                
            case ServiceState.STATE_IN_SERVICE: 
                serviceState = "IN SERVICE"; 
                break;
                
            case ServiceState.STATE_OUT_OF_SERVICE: 
                serviceState = "OUT OF SERVICE"; 
                break;
                
            case ServiceState.STATE_POWER_OFF:          
                serviceState = "POWER OFF"; 
                break;
        }

        // Data state and data activity are read straight from the manager and used only in the
        // text built here.
        String dataState = "N/A";
        switch (telMgr.getDataState()) {
            case TelephonyManager.DATA_CONNECTED: dataState = "CONNECTED - IP traffic should be available."; break;
            case TelephonyManager.DATA_CONNECTING: dataState = "CONNECTING - Currently setting up a data connection."; break;
            case TelephonyManager.DATA_DISCONNECTED: dataState = "DISCONNECTED - IP traffic not available. "; break;
            case TelephonyManager.DATA_SUSPENDED: dataState = "SUSPENDED - The connection is up, but IP traffic is temporarily unavailable."; break;
        }

        String dataActivity = "N/A";
        // Five activity values are listed; any other keeps "N/A".
        switch (telMgr.getDataActivity()) {
            case TelephonyManager.DATA_ACTIVITY_DORMANT: dataActivity = "DORMANT - Data connection is active, but physical link is down."; break;
            case TelephonyManager.DATA_ACTIVITY_IN: dataActivity = "IN - Currently receiving IP PPP traffic."; break;
            case TelephonyManager.DATA_ACTIVITY_INOUT: dataActivity = "IN-OUT - Currently both sending and receiving IP PPP traffic."; break;
            case TelephonyManager.DATA_ACTIVITY_NONE: dataActivity = "NONE - No traffic."; break;
            case TelephonyManager.DATA_ACTIVITY_OUT: dataActivity = "OUT - Currently sending IP PPP traffic."; break;
        }

        // netwType is kept because it also picks the neighbour-cell format below. Types missing
        // from this switch, LTE among them, show "N/A" here and reach the default branch there,
        // which adds no neighbour lines.
        int netwType = telMgr.getNetworkType();
        String netwTypeStr = "N/A";
        switch (netwType) {
            case TelephonyManager.NETWORK_TYPE_CDMA: netwTypeStr = "CDMA"; break;
            case TelephonyManager.NETWORK_TYPE_EDGE: netwTypeStr = "EDGE"; break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0: netwTypeStr = "EVDO rev. 0"; break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A: netwTypeStr = "EVDO rev. A"; break;
            case TelephonyManager.NETWORK_TYPE_GPRS: netwTypeStr = "GPRS"; break;
            case TelephonyManager.NETWORK_TYPE_HSDPA: netwTypeStr = "HSDPA"; break;
            case TelephonyManager.NETWORK_TYPE_HSPA: netwTypeStr = "HSPA"; break;
            case TelephonyManager.NETWORK_TYPE_HSUPA: netwTypeStr = "HSUPA"; break;
            case TelephonyManager.NETWORK_TYPE_1xRTT: netwTypeStr = "1xRTT"; break;
            case TelephonyManager.NETWORK_TYPE_UMTS: netwTypeStr = "UMTS"; break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: netwTypeStr = "UNKNOWN"; break;
        }
        
        // -1 marks a GSM or CDMA value that could not be read, and 0 does the same for the CDMA
        // coordinates; these defaults are printed unchanged when a read fails.
        int gsmCellLocAreaCode = -1, gsmCellLocCellID = -1, gsmCellLocPsc = -1, 
                cdmaBaseStatID = -1, cdmaBaseStatLat = 0, cdmaBaseStatLong = 0, 
                cdmaNetworkID = -1, cdmaSystemID = -1;
        GsmCellLocation gsmCellLoc = null;
        CdmaCellLocation cdmaCellLoc = null;
        if(telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            try {
                // A null cell location throws NullPointerException, a location of the other type
                // throws ClassCastException, and a platform without getPsc throws
                // NoSuchMethodError; all three are caught. Fields assigned before the failure keep
                // their values, so LAC and CID can be real while PSC stays -1.
                gsmCellLoc = (GsmCellLocation) telMgr.getCellLocation(); 
                gsmCellLocAreaCode = gsmCellLoc.getLac();
                gsmCellLocCellID = gsmCellLoc.getCid();
                gsmCellLocPsc = gsmCellLoc.getPsc();
            }
            catch(NullPointerException e) {
                e.printStackTrace();
            }
            catch(ClassCastException e) {
                e.printStackTrace();
            }
            catch(java.lang.NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
        else if(telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            try {
                // Same pattern for CDMA: the five base-station values are read in order, and a
                // failure leaves the ones not yet read at their defaults.
                cdmaCellLoc = (CdmaCellLocation) telMgr.getCellLocation();
                cdmaBaseStatID = cdmaCellLoc.getBaseStationId();
                cdmaBaseStatLat = cdmaCellLoc.getBaseStationLatitude();
                cdmaBaseStatLong = cdmaCellLoc.getBaseStationLongitude();
                cdmaNetworkID = cdmaCellLoc.getNetworkId();
                cdmaSystemID = cdmaCellLoc.getSystemId();
            }
            catch(NullPointerException e) {
                e.printStackTrace();
            }
            catch(ClassCastException e) {
                e.printStackTrace();
            }
            catch(java.lang.NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
        // Collects the neighbour-cell lines, which become the last line of the report.
        StringBuilder strb_neighB = new StringBuilder();
        try {
            @SuppressWarnings("deprecation")
            List<NeighboringCellInfo> l_neighBor = telMgr.getNeighboringCellInfo();
            // A null list fails at this call and lands in the catch, which reports "no neighbours
            // found"; an empty list appends nothing.
            int size = l_neighBor.size();
            // The cells are reported in the format of the network the device is on.
            switch(netwType) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    for(int i = 0; i < size; i++) {
                        // For these 2G types the RSSI is an ASU value and is converted with dBm =
                        // 2 * ASU - 113, so ASU 15 shows as "-83 dBm (15 ASU)"; cells are numbered
                        // from 0.
                        strb_neighB.append("<br /><u>Cell "
                                + i + ":" + "</u>" + " CID=" + l_neighBor.get(i).getCid()
                                + " LAC=" + l_neighBor.get(i).getLac()
                                + " RSSI=" + ((l_neighBor.get(i).getRssi() * 2) - 113) + " dBm "
                                + "(" + l_neighBor.get(i).getRssi() + " ASU)");
                    } break;
                    
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    // For the UMTS family only the scrambling code and the raw RSSI value are
                    // shown, with no conversion.
                    for(int i = 0; i < size; i++) {
                        strb_neighB.append("<br />Cell "
                                + i + ":" + " PSC=" + l_neighBor.get(i).getPsc()
                                + " RSSI=" + l_neighBor.get(i).getRssi());
                    } break;
                    
                   // Network types outside both groups add nothing, leaving the Neighbours line
                   // empty.
                   default:
                    break;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            strb_neighB.append("no neighbours found");
        }

        // These identifier and subscriber reads need the phone-state permission, and they are
        // outside any try block, so an exception here ends the whole method.
        String deviceId = telMgr.getDeviceId();
        String deviceSoftVer = telMgr.getDeviceSoftwareVersion();
        String deviceLine1Number = telMgr.getLine1Number();
        String netCountryIso = telMgr.getNetworkCountryIso();
        String netOperator = telMgr.getNetworkOperator();
        String netOperatorName = telMgr.getNetworkOperatorName();
        String simCountryISO = telMgr.getSimCountryIso();
        String simOperator = telMgr.getSimOperator();
        String simOperatorName = telMgr.getSimOperatorName();
        String simSerialNum = telMgr.getSimSerialNumber();
        String subscriberID = telMgr.getSubscriberId();
        String voiceMailNum = telMgr.getVoiceMailNumber();
        String voiceMailAlphaTag = telMgr.getVoiceMailAlphaTag();
        boolean iccCard = telMgr.hasIccCard();
        boolean isRoaming = telMgr.isNetworkRoaming();
        
        StringBuilder sb = new StringBuilder();
        sb.append("<b>IMEI:</b> " + deviceId + "<br />");
        sb.append("<b>IMEI version:</b> " + deviceSoftVer + "<br />");
        sb.append("<b>IMSI:</b> " + subscriberID + "<br />");
        sb.append("<b>Phone type:</b> " + phoneTypeStr + "<br />");
        sb.append("<b>Network type:</b> " + netwTypeStr + "<br />");
        sb.append("<b>Call state:</b> " + callStateStr + "<br />");
        sb.append("<b>Service state:</b> " + serviceState + "<br />");
        sb.append("<b>Data state:</b> " + dataState + "<br />");
        sb.append("<b>Data activity:</b> " + dataActivity + "<br />");
        sb.append("<b>Operator name:</b> " + netOperatorName + "<br />");
        // "Operator numeric name" comes from the registered network and "Operator MCC+MNC" from
        // the SIM, so the two can differ while roaming.
        sb.append("<b>Operator numeric name:</b> " + netOperator + "<br />");
        sb.append("<b>Operator MCC+MNC:</b> " + simOperator + "<br />");

        // The phone type is asked for again; the branch taken matches the one that filled the cell
        // fields above, so each printed block holds the values read for that type.
        if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            sb.append("<b>GSM Location Area Code:</b> " + gsmCellLocAreaCode + "<br />");
            sb.append("<b>GSM Cell ID:</b> " + gsmCellLocCellID + "<br />");
            sb.append("<b>GSM Psc:</b> " + gsmCellLocPsc + "<br />");
        } 
        else if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            sb.append("<b>CDMA Base Station ID:</b> " + cdmaBaseStatID + "<br/>");
            sb.append("<b>CDMA Base Station Latitude:</b> " + cdmaBaseStatLat + "<br/>");
            sb.append("<b>CDMA Base Station Longitude:</b> " + cdmaBaseStatLong + "<br/>");
            sb.append("<b>CDMA Network ID:</b> " + cdmaNetworkID + "<br/>");
            sb.append("<b>CDMA System ID:</b> " + cdmaSystemID + "<br/>");
        }
        sb.append("<b>SIM state:</b> " + simStateStr + "<br />");
        sb.append("<b>SIM Service Provider Name:</b> " + simOperatorName + "<br />");
        sb.append("<b>SIM serial:</b> " + simSerialNum + "<br />");
        sb.append("<b>SIM ISO:</b> " + simCountryISO + "<br />");
        sb.append("<b>Country ISO:</b> " + netCountryIso + "<br />");
        sb.append("<b>Voice mail number:</b> " + voiceMailNum + "<br />");
        sb.append("<b>Voice mail alpha tag:</b> " + voiceMailAlphaTag + "<br />");
        // A null number gets the explanatory text; an empty string is printed as a blank value.
        if(telMgr.getLine1Number() == null)
            sb.append("<b>Phone number:</b> not available with currently inserted SIM<br />");
        else 
            sb.append("<b>Phone number:</b> " + deviceLine1Number + "<br />");
        sb.append("<b>ICC card:</b> " + ((iccCard) ? "present" : "no") + "<br />");
        sb.append("<b>In roaming:</b> " + ((isRoaming) ? "yes" : "no") + "<br />");
        // The radio-interface properties come just before the neighbour list, each written only as
        // addSystemProperty chooses.
        SystemPropertiesProxy.addSystemProperty(context, "gsm.version.ril-impl", "RIL implementation", sb);
        SystemPropertiesProxy.addSystemProperty(context, "ril.eri.text", "RIL ERI text", sb);
        SystemPropertiesProxy.addSystemProperty(context, "ril.radiostatus", "Radio status", sb);
        SystemPropertiesProxy.addSystemProperty(context, "ril.ecclist", "RIL Emergency Call numbers", sb);
        SystemPropertiesProxy.addSystemProperty(context, "ril.oem.ecclist", "OEM Emergency Call numbers", sb);
        sb.append("<b>Neighbours:</b> " + strb_neighB.toString() + "<br />");
        return sb.toString();
    }
    
    /**
     * Collects network information:
     * -> network information (type, subtype, extra info, reason)
     * -> traffic stats
     * -> browser's user agent string
     * 
     * @return network information:
     */
    public String getNetworkInformation() {
        StringBuilder strb = new StringBuilder();
        // The sections are appended in a fixed order: IP address, mobile network details, traffic
        // counters, user agent and the hostname property.
        strb.append("<b>Device IP:</b> " + getDeviceIPAddress() + "<br />");
        strb.append(getNetworkInfo());
        strb.append("<br/><b>Traffic Stats:</b> <br />" + getTrafficStats());
        // getUserAgentString may construct a WebView and prepare a Looper on the calling thread,
        // so the choice of thread that calls this method matters.
        strb.append("<br/><b>Browser User-Agent String:</b> " + getUserAgentString(context) + "<br /><br />");
        
        SystemPropertiesProxy.addSystemProperty(context, "net.hostname", "net.hostname", strb);
        
        return strb.toString();
    }
    
    /**
     * Gets device's IP address
     * 
     * @return  device's IP address
     */
    public String getDeviceIPAddress() {
        // Placeholder returned when no non-loopback address is found or the interface scan fails
        // before finding one.
        String address = "127.0.0.1 (not connected)";
        try {
            // Each non-loopback address overwrites the previous one, so the result is the last one
            // enumerated, which may be an IPv6 or link-local address. If getNetworkInterfaces
            // returns null, the call on it throws and the general catch keeps the placeholder.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress()) {
                        address = inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException e) {}
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // A SocketException is dropped silently and other exceptions are printed; either way
        // address keeps the value it had when the failure happened.
        return address;
    }
    
    /**
     * Collects network specific information and state of the network
     * 
     * @return  network specific information
     */
    public String getNetworkInfo() {
        // Only the mobile connection is inspected; Wi-Fi details come from getWiFiInformation.
        NetworkInfo netwInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        StringBuilder strb = new StringBuilder();
        try {
            // Nothing is appended unless the mobile link is CONNECTED. A device with no mobile
            // network gives a null info object, and the NullPointerException it causes is caught
            // below.
            if(netwInfo.getState() == NetworkInfo.State.CONNECTED) {
                strb.append("<br /><b>type:</b> " + netwInfo.getTypeName());
                strb.append("<br /><b>subtype:</b> " + netwInfo.getSubtypeName());
                strb.append("<br /><b>extra info:</b> " + netwInfo.getExtraInfo());
                strb.append("<br /><b>reason:</b> " + netwInfo.getReason() + "<br />");
            }
        }
        catch(java.lang.NullPointerException e) {
            // Appending an empty string leaves the builder unchanged, so a missing mobile network
            // gives an empty section.
            strb.append("");
        }
        catch(Exception e) {
            strb.append("Unfortunately could not get NetworkInfo on this device.");
        }
        return strb.toString();
    }
   
    /**
     * Collects traffic stats:
     * -> total sent packets, bytes
     * -> total received packets, bytes
     * -> mobile sent packets, bytes
     * -> mobile received packets, bytes
     * 
     * @return  device network traffic stats
     */
    @SuppressLint("NewApi")
    public String getTrafficStats() {
        StringBuilder strB = new StringBuilder("");
        try {
            // Each counter is compared with TrafficStats.UNSUPPORTED and then read a second time
            // for display, so the printed value can be slightly newer than the one tested. The
            // line break belongs to the byte part of each pair.
            if(TrafficStats.getTotalTxPackets() != TrafficStats.UNSUPPORTED)
                strB.append("Total Sent: " + TrafficStats.getTotalTxPackets() + " packets, ");
            
            // Utils.readableFileSize turns the byte count into the text shown after the packet
            // count.
            if(TrafficStats.getTotalTxBytes() != TrafficStats.UNSUPPORTED)
                strB.append(Utils.readableFileSize(TrafficStats.getTotalTxBytes()) + "<br />");
            
            if(TrafficStats.getTotalRxPackets() != TrafficStats.UNSUPPORTED)
                strB.append("Total Received: " + TrafficStats.getTotalRxPackets() + " packets, ");
            
            if(TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED)
                strB.append(Utils.readableFileSize(TrafficStats.getTotalRxBytes()) + "<br />");
            
            if(TrafficStats.getMobileTxPackets() != TrafficStats.UNSUPPORTED)
                strB.append("Mobile Sent: " + TrafficStats.getMobileTxPackets() + " packets, ");
            
            if(TrafficStats.getMobileTxBytes() != TrafficStats.UNSUPPORTED)
                strB.append(Utils.readableFileSize(TrafficStats.getMobileTxBytes()) + "<br />");
            
            if(TrafficStats.getMobileRxPackets() != TrafficStats.UNSUPPORTED)
                strB.append("Mobile Received: " + TrafficStats.getMobileRxPackets() + " packets, ");
            
            if(TrafficStats.getMobileRxBytes() != TrafficStats.UNSUPPORTED)
                strB.append(Utils.readableFileSize(TrafficStats.getMobileRxBytes()) + "<br />");
        }
        catch (NoClassDefFoundError e) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; it
            // covers a runtime where TrafficStats is absent. Text already appended is kept ahead
            // of the resource message.
            e.printStackTrace();
            strB.append(context.getResources().getString(R.string.board_traffic_status_not_supp));
        }
        catch (Exception e) {
            e.printStackTrace();
            strB.append(context.getResources().getString(R.string.board_traffic_status_error));
        }
        return strB.toString();
    }
    
    /**
     * sets the current looper for current thread only if Looper is not already set
     */
    public void setLooper() {
        // Looper.prepare throws if the thread already has a Looper, hence the check; the Looper
        // prepared here is never started or quit. This class calls it before creating a WebView
        // and before getting the Bluetooth adapter, both on the caller's thread.
        Looper myLooper = Looper.myLooper();
        if(myLooper == null) {
            Looper.prepare();
        }
    }
    
    /**
     * Gets browser's user agent string
     * 
     * @param c application/activity context
     * @return  user agent string
     */
    public String getUserAgentString(Context c) {
        String userAgentString;
        try {
            // Tries the non-public WebSettings(Context, WebView) constructor reflectively. Where
            // it does not exist or the class cannot be instantiated, the exception sends control
            // to the WebView fallback in the catch.
            Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            try {
                // The WebView argument is passed as null.
                WebSettings settings = constructor.newInstance(c, null);
                userAgentString = settings.getUserAgentString();
            } 
            finally {
                // Accessibility is reset in finally, so it is restored even when newInstance
                // throws.
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            // Any exception from the reflective path, including one from reading the user agent on
            // the created settings, leads here.
            userAgentString = getUserAgentStringFromWebView(c);
        }
        return userAgentString;
    }
    
    /**
     * Alternative method for getting user agent string
     * 
     * @param c applications/activity's context
     * @return  user agent string
     */
    private String getUserAgentStringFromWebView(Context c) {
        // Prepares a Looper on the current thread if needed, because a WebView is constructed
        // next.
        setLooper();
        String UAString = "";
        WebView wv;
        try {
            wv = new WebView(c);
            // clearCache(false) clears the view's cache without deleting disk files; the user
            // agent is then read from the view's settings.
            wv.clearCache(false);
            UAString = wv.getSettings().getUserAgentString();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        // Empty string when the WebView could not be created or queried.
        return UAString;
    }
    
    /**
     * Collects battery information:
     * -> status [charging, discharging, full]
     * -> plugged [AC/USB]
     * -> temperature
     * -> technology
     * -> health [good, unknown, dead, overheat or over voltage]
     * -> battery level
     * -> battery voltage
     * 
     * @return  battery information
     */
    public String getBatteryOverview() {
        // A null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. getBatteryStatus and getBatteryLevel each fetch their own copy, so
        // the fields can come from different snapshots.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Missing integer extras default to 0, so an absent voltage prints "0 mV".
        int battery_plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int battery_temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        int battery_voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        String battery_technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        int battery_health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        
        // The temperature extra is in tenths of a degree Celsius. Integer division truncates, so
        // 315 becomes 31 °C, and Fahrenheit is computed from the truncated value: 9 * 31 / 5 + 32
        // = 55 + 32 = 87.
        battery_temp /= 10;
        
        String batt_health = "N/A";
        switch(battery_health) {
        case BatteryManager.BATTERY_HEALTH_DEAD:
            batt_health = "Dead";
            break;
        case BatteryManager.BATTERY_HEALTH_GOOD:
            batt_health = "Good";
            break;
        case BatteryManager.BATTERY_HEALTH_OVERHEAT:
            batt_health = "Overheat";
            break;
        case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
            batt_health = "Over Voltage";
            break;
        case BatteryManager.BATTERY_HEALTH_UNKNOWN:
            batt_health = "Unknown";
            break;
        case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
            batt_health = "UNSPECIFIED FAILURE";
            break;
        }
        
        String batt_plugged = "not plugged";
        // Only AC and USB are named; 0 and any other plug value, wireless among them, print "not
        // plugged".
        switch(battery_plugged) {
        case BatteryManager.BATTERY_PLUGGED_AC:
            batt_plugged = "AC";
            break;
        case BatteryManager.BATTERY_PLUGGED_USB:
            batt_plugged = "USB";
            break;
        }
        
        String s =  "<b>Status:</b> " + getBatteryStatus() + "<br />";
               s += "<b>Level:</b> " + getBatteryLevel() + " %<br />";
               s += "<b>Health:</b> " + batt_health + "<br />";
               s += "<b>Power source:</b> " + batt_plugged + "<br />";
               s += "<b>Technology:</b> " + battery_technology + "<br />";
               s += "<b>Temperature:</b> " + battery_temp + " \u00B0C / " + (9 * battery_temp / 5 + 32) + " \u00B0F<br />";
               s += "<b>Voltage:</b> " + battery_voltage + " mV<br />";
        
        return s;
    }
    
    /**
     * Collect battery status
     * BatteryManager.EXTRA_STATUS
     * 
     * @return battery status (unknown, charging, discharging, not charging, full)
     */
    public String getBatteryStatus() {
        // Defaults to the resource text for "not available". A missing status extra gives -1,
        // which matches no case and keeps that default; a null intent fails inside the try and
        // keeps it too.
        String batt_status = context.getResources().getString(R.string.not_available);
        try {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int batt_stat = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch(batt_stat) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                batt_status = context.getResources().getString(R.string.system_battery_stat_unknown);
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batt_status = context.getResources().getString(R.string.system_battery_stat_charging);
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batt_status = context.getResources().getString(R.string.system_battery_stat_discharging);
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batt_status = context.getResources().getString(R.string.system_battery_stat_notcharging);
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batt_status = context.getResources().getString(R.string.system_battery_stat_full);
                 break;
        }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return batt_status;
    }
    
    /**
     * returns batteries level
     * 
     * @return battery charged level in % (percentage)
     */
    public int getBatteryLevel() {
       int level = 0;
       try {
           // The percentage is level * 100 / scale in integer arithmetic, so level 45 on scale 50
           // gives 90. A missing scale defaults to 100, which takes the raw level as a percentage.
           Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
           if(batteryIntent != null) {
               level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
               int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
               // A zero scale skips the division and returns the raw level; a null intent or any
               // failure returns 0.
               if(scale != 0)
                   level = (level * 100) / scale;
           }
       }
       catch(Exception e) {
           e.printStackTrace();
       }
       return level;
    }
    
    /**
     * Collects memory information:
     * -> RAM Total
     * -> RAM Free
     * -> ROM Total
     * -> ROM Available
     * -> ROM Free
     * -> SDCard Total
     * -> SDCard Free
     * 
     * @return  memory information
     */
    public String getMemoryInfo() {
        // Units differ by row: RAM rows are whole megabytes, ROM rows are gigabyte strings, and
        // the SD rows pass through getSDCardOutput so that state words such as "unmounted" appear
        // without a unit.
        String s  = "<b>RAM Total:</b> " + getTotalRAM() + " Mb<br />";
               s += "<b>RAM Free:</b> " + getAvailableMem() + " Mb<br />";
               s += "<b>ROM Total:</b> " + getInternalMemTotal()  + " Gb<br />";
               s += "<b>ROM Available:</b> " + getInternalMemAvailable()  + " Gb<br />";
               s += "<b>ROM Free:</b> " + getInternalMemFreeMem()  + " Gb<br />";
               s += "<b>SDCard Total:</b> " + getSDCardOutput(getSDCardTotal()) + "<br />";
               s += "<b>SDCard Free:</b> " + getSDCardOutput(getSDCardAvail()) + "<br /><br />";
        // getMemoryClass is the per-app heap limit in megabytes, not the device's RAM.
        String s2 = "<b><u>Device heap size:</u></b> " + actMan.getMemoryClass() + " " + context.getString(R.string.value_MB) + "<br />";
        return s+s2;
    }
    
    /**
     * Collects the memory threshold and the Low Memory Killer
     * values from the system properties
     * 
     * @return Linux Low Memory Killer values
     */
    public String getLowMemoryKillerSettings() {
        StringBuilder strB = new StringBuilder(); 
        // The threshold comes from ActivityManager.MemoryInfo; the properties that follow are
        // looked up in a fixed order and written in whatever format SystemPropertiesProxy uses.
        strB.append("<b>Memory threshold level:</b> " + getThresholdMem() + " Mb<br /><br />");
        SystemPropertiesProxy.addSystemPropertyLowMemKillerValue(context, "ro.EMPTY_APP_MEM", "Empty app", strB);
        SystemPropertiesProxy.addSystemPropertyLowMemKillerValue(context, "ro.FOREGROUND_APP_MEM", "Foreground app", strB);
        SystemPropertiesProxy.addSystemPropertyLowMemKillerValue(context, "ro.VISIBLE_APP_MEM", "Visible app", strB);
        SystemPropertiesProxy.addSystemPropertyLowMemKillerValue(context, "ro.HIDDEN_APP_MEM", "Hidden app", strB);
        SystemPropertiesProxy.addSystemPropertyLowMemKillerValue(context, "ro.HOME_APP_MEM", "Home app", strB);
        SystemPropertiesProxy.addSystemPropertyLowMemKillerValue(context, "ro.BACKUP_APP_MEM", "Backup app", strB);
        SystemPropertiesProxy.addSystemPropertyLowMemKillerValue(context, "ro.PERCEPTIBLE_APP_MEM", "Perceptible app", strB);
        SystemPropertiesProxy.addSystemPropertyLowMemKillerValue(context, "ro.HEAVY_WEIGHT_APP_MEM", "Heavy weight app", strB);
        return strB.toString();
    }
    
    /**
     * Collects free memory (available in class ActivityManager.MemoryInfo)
     * Number format
     * 
     * @return RAM free information in megabytes (e.g. 275 or 2,524)
     */
    public String getAvailableMem() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actMan.getMemoryInfo(memInfo);
        // Converts bytes to whole megabytes by integer division, then groups digits in the default
        // locale; 2,646,605,824 bytes gives 2524, shown as "2,524" where the comma is the grouping
        // mark.
        long avlMem = memInfo.availMem / 1048576L;//memory available in megabytes
        return NumberFormat.getInstance().format(avlMem);
    }
    
    /**
     * Collects the low memory threshold (available in class ActivityManager.MemoryInfo)
     * Number format
     * 
     * @return OOM threshold memory level
     */
    public String getThresholdMem() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actMan.getMemoryInfo(memInfo);
        long avlThrMem = memInfo.threshold / 1048576L; //convert to megabytes
        return NumberFormat.getInstance().format(avlThrMem);
    }
    
    /**
     * Collects total RAM from the first line of /proc/meminfo
     * @return RAM total memory in megabytes
     */
    public String getTotalRAM() {
        long totalRAM = 0L; 
        try {
            // Only the first line of the kernel memory file is read; that line holds the total, in
            // kilobytes.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo"), Charset.forName("UTF-8")), 1024);
            // The reader is closed right after that single line because nothing else in the file
            // is used.
            String load = reader.readLine();
            reader.close();
            String totalMemStr = "NA";
            // Takes the first number on the line, so 1935436 kB becomes 1890 MB after the division
            // below. If no number is found, parsing "NA" throws ParseException and the total stays
            // 0.
            Pattern p = Pattern.compile("(\\d+(\\.\\d)?)");
            Matcher m = p.matcher(load);
            if (m.find()) {
                totalMemStr = m.toMatchResult().group(1);
            }
            NumberFormat nf = NumberFormat.getNumberInstance();
            // Grouping is switched off so the parser reads the digits as one plain number rather
            // than applying locale grouping rules.
            nf.setGroupingUsed(false);
            try {
                // parse returns a Number; longValue drops any fraction before the kilobytes are
                // divided into megabytes.
                totalRAM = nf.parse(totalMemStr.trim()).longValue() / 1024L;
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return NumberFormat.getInstance().format(totalRAM);
    }
    
    /**
     * Collects how much space is available on an external storage (SD card)
     * 
     * @return available space in GB, "unmounted", "removed" or "0.0" by default
     */
    public String getSDCardAvail() {
        // Kept for storage states other than mounted, unmounted or removed, such as shared or
        // checking, and after any failure inside the try.
        String sdAvailStr = "0.0";
        try {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                 File path = Environment.getExternalStorageDirectory(); 
                 StatFs statFs = new StatFs(path.getPath()); 
                 // Block size and count are widened to double before multiplying, so the byte
                 // count cannot overflow int. Bytes / 1048576 / 1024 gives gigabytes: 1,000,000
                 // available blocks of 4096 bytes are 4,096,000,000 bytes, about 3.81.
                 double blockSize = statFs.getBlockSize();  
                 double availableBlocks = statFs.getAvailableBlocks();
                 // 1048576 = bytes in a Megabyte ~ 1024 * 1024  
                 double sdAvailable = (availableBlocks * blockSize) / 1048576 / 1024d; // in Gigabyte
                 NumberFormat numF = NumberFormat.getInstance();
                 numF.setGroupingUsed(false);
                 // At most two fraction digits and no grouping, so 3.8147 formats as "3.81", or
                 // "3,81" in a locale that uses a decimal comma.
                 numF.setMaximumFractionDigits(2);
                 sdAvailStr = numF.format(sdAvailable);
                 Pattern pattern = Pattern.compile(",");//for cases that need it
                 // With grouping off, the only comma can be the decimal separator, so replacing it
                 // gives a dot-decimal string in every locale.
                 sdAvailStr = pattern.matcher(sdAvailStr).replaceAll(".");
            }
            else if(Environment.getExternalStorageState().equals("unmounted")) {
                // The state strings are compared by their literal values; "unmounted" and
                // "removed" are returned as text, which getSDCardOutput passes on without a unit.
                sdAvailStr = "unmounted";
            }
            else if(Environment.getExternalStorageState().equals("removed")) {
                sdAvailStr = "removed";
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return sdAvailStr;
    }
    
    /**
     * Collects how much space there is on an external storage (SD card)
     * 
     * @return total size in GB, "unmounted", "removed" or "0.0" by default
     */
    public String getSDCardTotal() {
        String sdSizeStr = "0.0";
        try {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                 File path = Environment.getExternalStorageDirectory(); 
                 StatFs statFs = new StatFs(path.getPath()); 
                 double blockSize = statFs.getBlockSize();  
                 // Same computation as getSDCardAvail, but over all blocks of the volume.
                 double totalBlocks = statFs.getBlockCount();
                 double sdSize = (totalBlocks * blockSize) / 1048576 / 1024d; // in Gigabyte
                 NumberFormat numF = NumberFormat.getInstance();
                 numF.setGroupingUsed(false);
                 numF.setMaximumFractionDigits(2);
                 sdSizeStr = numF.format(sdSize);
                 Pattern pattern = Pattern.compile(",");//for cases that need it
                 sdSizeStr = pattern.matcher(sdSizeStr).replaceAll(".");
            }
            else if(Environment.getExternalStorageState().equals("unmounted")) {
                sdSizeStr = "unmounted";
            }
            else if(Environment.getExternalStorageState().equals("removed")) {
                sdSizeStr = "removed";
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return sdSizeStr;
    }
    
    /**
     * Collects the size of the free blocks on an external storage (SD card),
     * including those that only the system may use
     * 
     * @return size in GB, "unmounted", "removed" or "0.0" by default
     */
    public String getSDCardFree() {
        String sdSizeStr = "0.0";
        try {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                 File path = Environment.getExternalStorageDirectory(); 
                 StatFs statFs = new StatFs(path.getPath()); 
                 double blockSize = statFs.getBlockSize();  
                 // Free blocks include those reserved for the system, so this figure can be larger
                 // than getSDCardAvail's.
                 double freeBlocks = statFs.getFreeBlocks();
                 double sdSize = (freeBlocks * blockSize) / 1048576 / 1024d; // in Gigabyte
                 NumberFormat numF = NumberFormat.getInstance();
                 numF.setGroupingUsed(false);
                 numF.setMaximumFractionDigits(2);
                 sdSizeStr = numF.format(sdSize);
                 Pattern pattern = Pattern.compile(",");//for cases that need it
                 sdSizeStr = pattern.matcher(sdSizeStr).replaceAll(".");
            }
            else if(Environment.getExternalStorageState().equals("unmounted")) {
                sdSizeStr = "unmounted";
            }
            else if(Environment.getExternalStorageState().equals("removed")) {
                sdSizeStr = "removed";
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return sdSizeStr;
    }
    
    /**
     * normalize SDCard Output (Size / Available [/ Free])
     * checks value if it's a number, adds GB for humanly readable format
     * 
     * @return  normalized SDCard Output
     */
    public String getSDCardOutput(String out) {
        // Numeric strings get " GB" appended, so "3.81" becomes "3.81 GB"; state words pass
        // through unchanged.
        if(Utils.isDecimalNumber(out)) {
            return out + " GB"; 
        }
        else return out;
    }
    
    /**
     * Collects how much space is available on the internal data storage
     * 
     * @return  available space in GB, "0.0" by default
     */
    public String getInternalMemAvailable() {
        String internalAvailStr = "0.0";
        try {
            // The internal figures measure the volume holding Environment.getDataDirectory and
            // share the SD methods' conversion and formatting, without a mount-state check.
            File path = Environment.getDataDirectory(); 
            StatFs statFs = new StatFs(path.getPath()); 
            double blockSize = statFs.getBlockSize();  
            double availableBlocks = statFs.getAvailableBlocks();
            double internalAvailable = (availableBlocks * blockSize) / 1048576 / 1024d; // in Gigabyte
            NumberFormat numF = NumberFormat.getInstance();
            numF.setGroupingUsed(false);
            numF.setMaximumFractionDigits(2);
            internalAvailStr = numF.format(internalAvailable);
            Pattern pattern = Pattern.compile(",");//for cases that need it
            internalAvailStr = pattern.matcher(internalAvailStr).replaceAll(".");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return internalAvailStr;
    }
    
    /**
     * Collects how much space there is on the internal data storage
     * @return total size in GB, "0.0" by default
     */
    public String getInternalMemTotal() {
        String internalSizeStr = "0.0";
        try {
            File path = Environment.getDataDirectory(); 
            StatFs statFs = new StatFs(path.getPath()); 
            double blockSize = statFs.getBlockSize();  
            double totalBlocks = statFs.getBlockCount();
            double internalSize = (totalBlocks * blockSize) / 1048576 / 1024d; // in Gigabyte
            NumberFormat numF = NumberFormat.getInstance();
            numF.setGroupingUsed(false);
            numF.setMaximumFractionDigits(2);
            internalSizeStr = numF.format(internalSize);
            Pattern pattern = Pattern.compile(",");//for cases that need it
            internalSizeStr = pattern.matcher(internalSizeStr).replaceAll(".");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return internalSizeStr;
    }
    
    /**
     * Collects the size of the free blocks on the internal data storage,
     * including those that only the system may use
     * 
     * @return size in GB, "0.0" by default
     */
    public String getInternalMemFreeMem() {
        String internalSizeStr = "0.0";
        try {
            File path = Environment.getDataDirectory(); 
            StatFs statFs = new StatFs(path.getPath()); 
            double blockSize = statFs.getBlockSize();  
            // Free blocks again include the system-reserved ones, unlike getInternalMemAvailable.
            double freeBlocks = statFs.getFreeBlocks();
            double internalSize = (freeBlocks * blockSize) / 1048576 / 1024d; // in Gigabyte
            NumberFormat numF = NumberFormat.getInstance();
            numF.setGroupingUsed(false);
            numF.setMaximumFractionDigits(2);
            internalSizeStr = numF.format(internalSize);
            Pattern pattern = Pattern.compile(",");//for cases that need it
            internalSizeStr = pattern.matcher(internalSizeStr).replaceAll(".");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return internalSizeStr;
    }
    
    /**
     * Collects CPU information
     * @return CPU information
     */
    public String getCPUInfo() {
        StringBuilder strB = new StringBuilder();
        // Every field starts as "N/A" and keeps that value when its source file is missing or its
        // key never appears.
        String CPU_CURRENT_FREQUENCY = "N/A"; // /sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq
        String CPU_MIN_FREQUENCY = "N/A"; // /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq
        String CPU_MAX_FREQUENCY = "N/A"; // /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq
        String CPU_PROCESSOR = "N/A";// /proc/cpuinfo
        String CPU_BogoMIPS = "N/A";// /proc/cpuinfo
        String CPU_Features = "N/A";// /proc/cpuinfo
        String CPU_implementer = "N/A";// /proc/cpuinfo
        String CPU_architecture = "N/A";// /proc/cpuinfo
        String CPU_variant = "N/A";// /proc/cpuinfo
        String CPU_part = "N/A";// /proc/cpuinfo
        String CPU_revision = "N/A";// /proc/cpuinfo
        String CPU_Hardware = "N/A";// /proc/cpuinfo
        String CPU_Revision = "N/A";// /proc/cpuinfo
        String CPU_Serial = "N/A";// /proc/cpuinfo

        String result = "";
        
        try {
        FileInputStream fstream = new FileInputStream("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
        DataInputStream din = new DataInputStream(fstream); 
        BufferedReader buf = new BufferedReader(new InputStreamReader(din,  Charset.forName("UTF-8")),512);
        String cpu_freq;  
        // Only the last line read is kept, and it must be a plain integer for parseLong below.
        while ((cpu_freq = buf.readLine()) != null) {
            CPU_CURRENT_FREQUENCY = new String(cpu_freq);
        }
        buf.close();
        }
        catch(FileNotFoundException e) {
            CPU_CURRENT_FREQUENCY = "N/A";
            e.printStackTrace();
        }
        catch(IOException e) {
            CPU_CURRENT_FREQUENCY = "N/A";
            e.printStackTrace();
        }
        if(!CPU_CURRENT_FREQUENCY.equalsIgnoreCase("N/A")) {
            // The file holds kHz; dividing by 1000 gives MHz, so 1512000 becomes "1512 MHz".
            long l_current_cpu_freq = Long.parseLong(CPU_CURRENT_FREQUENCY);
            CPU_CURRENT_FREQUENCY = String.valueOf(l_current_cpu_freq / 1000) + " MHz";
        }
        
        try {
        FileInputStream fstream = new FileInputStream("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        DataInputStream din = new DataInputStream(fstream); 
        BufferedReader buf = new BufferedReader(new InputStreamReader(din,  Charset.forName("UTF-8")), 512);
        String cpu_freq; 
        while ((cpu_freq = buf.readLine()) != null) {
            CPU_MIN_FREQUENCY = new String(cpu_freq);
        }
        buf.close();
        }
        catch(FileNotFoundException e) {
            CPU_MIN_FREQUENCY = "N/A";
            e.printStackTrace();
        }
        catch(IOException e) {
            CPU_MIN_FREQUENCY = "N/A";
            e.printStackTrace();
        }
        if(!CPU_MIN_FREQUENCY.equalsIgnoreCase("N/A")) {
            long l_min_cpu_freq = Long.parseLong(CPU_MIN_FREQUENCY);
            CPU_MIN_FREQUENCY = String.valueOf(l_min_cpu_freq / 1000) + " MHz";
        }
        
        try {
        FileInputStream fstream = new FileInputStream("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        DataInputStream din = new DataInputStream(fstream); 
        BufferedReader buf = new BufferedReader(new InputStreamReader(din,  Charset.forName("UTF-8")), 512);
        String cpu_freq; 
        while ((cpu_freq = buf.readLine()) != null) {
            CPU_MAX_FREQUENCY = new String(cpu_freq);
        }
        buf.close();
        }
        catch(FileNotFoundException e) {
            CPU_MAX_FREQUENCY = "N/A";
            e.printStackTrace();
        }
        catch(IOException e) {
            CPU_MAX_FREQUENCY = "N/A";
            e.printStackTrace();
        }
        if(!CPU_MAX_FREQUENCY.equalsIgnoreCase("N/A")) {
            long l_max_cpu_freq = Long.parseLong(CPU_MAX_FREQUENCY);
            CPU_MAX_FREQUENCY = String.valueOf(l_max_cpu_freq / 1000) + " MHz";
        }
    
        try {
            // The whole cpuinfo file is read into one string with "\n" after each line, then
            // scanned line by line.
            FileInputStream fstream = new FileInputStream ("/proc/cpuinfo");
            DataInputStream in = new DataInputStream (fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in), 512);
            String s;
            while ((s = br.readLine()) != null) {
                result = result + new String (s) + "\n";
            }
            br.close();
            Scanner scanner = new Scanner(result);
            // Using the line separator as the delimiter makes scanner.next() return the rest of
            // the current line after a matched key.
            scanner.useDelimiter(System.getProperty("line.separator"));
            String key = "", value = "";
            // Keys are matched case-sensitively anywhere in a line. When a key repeats, as in one
            // block per core, the last occurrence wins.
            Pattern words = Pattern.compile("(Processor|BogoMIPS|Features|CPU implementer|CPU arch|CPU variant|CPU part|CPU revision|Hardware|Revision|Serial)");
            while (scanner.hasNextLine()) {
                // findInLine searches only the current line. After a match, next() takes the
                // remainder of the line, so a second findInLine on it finds nothing and the inner
                // loop ends.
                while (((key = scanner.findInLine(words)) != null)) {
                    value = scanner.next();
                    // The remainder is split on ':' and each token overwrites the field, so the
                    // last token wins: for "BogoMIPS\t: 38.40" the remainder "\t: 38.40" yields
                    // "\t" and then " 38.40", and " 38.40" is kept with its leading space.
                    StringTokenizer strTok = new StringTokenizer(value, ":");
                    while(strTok.hasMoreTokens()) {
                        if(key.equalsIgnoreCase("Processor"))          { CPU_PROCESSOR = strTok.nextToken(); continue; }
                        else if(key.equalsIgnoreCase("BogoMIPS"))      { CPU_BogoMIPS = strTok.nextToken(); continue; }
                        else if(key.equalsIgnoreCase("Features"))      { CPU_Features = strTok.nextToken(); continue; }
                        else if(key.equalsIgnoreCase("CPU implementer")) { CPU_implementer = strTok.nextToken(); continue; }
                        else if(key.equalsIgnoreCase("CPU arch"))      { CPU_architecture = strTok.nextToken(); continue; }
                        else if(key.equalsIgnoreCase("CPU variant"))   { CPU_variant = strTok.nextToken(); continue; }
                        else if(key.equalsIgnoreCase("CPU part"))      { CPU_part = strTok.nextToken(); continue; }
                        else if(key.equalsIgnoreCase("CPU revision"))  { CPU_revision = strTok.nextToken(); continue; }
                        else if(key.equalsIgnoreCase("Hardware"))      { CPU_Hardware = strTok.nextToken(); continue; }
                        else if(key.equalsIgnoreCase("Revision"))      { CPU_Revision = strTok.nextToken(); continue; }
                        else if(key.equalsIgnoreCase("Serial"))        { CPU_Serial = strTok.nextToken(); }
                    }
                }
                // Moves to the next line whether or not a key was found on this one.
                scanner.nextLine();
            }
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        // Frequencies first, then the cpuinfo fields, in a fixed order.
        strB.append("<b>Current Frequency:</b> " + CPU_CURRENT_FREQUENCY + "<br />");
        strB.append("<b>MIN Clock:</b> " + CPU_MIN_FREQUENCY + "<br />");
        strB.append("<b>MAX Clock:</b> " + CPU_MAX_FREQUENCY + "<br />");
        strB.append("<b>Processor:</b> " + CPU_PROCESSOR + "<br />");
        strB.append("<b>BogoMIPS:</b> " + CPU_BogoMIPS + "<br />");
        strB.append("<b>Features:</b> " + CPU_Features + "<br />");
        strB.append("<b>CPU implementer:</b> " + CPU_implementer + "<br />");
        strB.append("<b>CPU architecture:</b> " + CPU_architecture + "<br />");
        strB.append("<b>CPU variant:</b> " + CPU_variant + "<br />");
        strB.append("<b>CPU part:</b> " + CPU_part + "<br />");
        strB.append("<b>CPU revision:</b> " + CPU_revision + "<br />");
        strB.append("<b>Hardware:</b> " + CPU_Hardware + "<br />");
        strB.append("<b>Revision:</b> " + CPU_Revision + "<br />");
        strB.append("<b>Serial:</b> " + CPU_Serial + "<br />");
        return strB.toString();
    }
    
    /***
     * Gets CPU usage statistics
     * 
     * @return  CPU usage statistics
     */
    public static String readCPUUsage() {
        try {
            // The first line of /proc/stat is the aggregate "cpu" line. Its label is followed by
            // two spaces, so split(" ") gives an empty token at index 1 and the counters start at
            // index 2.
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            String[] toks = load.split(" ");

            // Index 5 is idle time; busy time sums user, nice, system, iowait, irq and softirq at
            // indices 2, 3, 4, 6, 7 and 8.
            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6])
            + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            try {
                // The two samples are 300 ms apart, so this method blocks its thread for that
                // long; CPUUsageLoader calls it from a background task.
                Thread.sleep(300);
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
            
            // Seeking back to the start re-reads the file, which the kernel regenerates with the
            // current counters.
            reader.seek(0);
            load = reader.readLine();
            reader.close();
            toks = load.split(" ");

            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6])
            + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            
            // Usage is delta busy over delta (busy + idle) times 100, so 30 busy and 70 idle ticks
            // give 30. The formatted value is cut to its first two characters at 10 or above
            // ("37.5" becomes "37") and to one character below 10 ("7.25" becomes "7").
            return (float)(cpu2-cpu1)/((cpu2+idle2)-(cpu1+idle1))*100f >= 10 ? 
                    NumberFormat.getNumberInstance().format((float)(cpu2-cpu1)/((cpu2+idle2)-(cpu1+idle1))*100f).substring(0,2) : 
                        NumberFormat.getNumberInstance().format((float)(cpu2-cpu1)/((cpu2+idle2)-(cpu1+idle1))*100f).substring(0,1);
        } 
        catch (IOException ex) {
            ex.printStackTrace();
        } 
        catch(Exception e) {
            e.printStackTrace();
        }
        // Returned after any failure, including a short line or a non-numeric token.
        return "";
    }
    
    /**
     * Collects info about available sensors on the current device
     * (name, type, vendor, power, resolution, max range, version)
     * 
     * @return info about available (to the current system) sensors
     */
    public String getAvailableSensorList() {
        StringBuilder strB = new StringBuilder();
        String sensor_type = "";
        List<Sensor> listSensor = null;
        try {
            // getSensorList(TYPE_ALL) returns every sensor; on a failure the catch appends its
            // message and the finally block may add a second one.
            listSensor = mSensorManager.getSensorList(Sensor.TYPE_ALL);
            for (int i = 0; i < listSensor.size(); i++) {
                // Only eight sensor types are mapped to names.
                switch(listSensor.get(i).getType()) {
                    case Sensor.TYPE_ACCELEROMETER: sensor_type = "Accelerometer"; break;
                    case Sensor.TYPE_GYROSCOPE: sensor_type = "Gyroscope"; break;
                    case Sensor.TYPE_LIGHT: sensor_type = "Light"; break;
                    case Sensor.TYPE_MAGNETIC_FIELD: sensor_type = "Magnetic Field"; break;
                    case Sensor.TYPE_ORIENTATION: sensor_type = "Orientation"; break;
                    case Sensor.TYPE_PRESSURE: sensor_type = "Pressure"; break;
                    case Sensor.TYPE_PROXIMITY: sensor_type = "Proximity"; break;
                    case Sensor.TYPE_TEMPERATURE: sensor_type = "Temperature"; break;
               }
                if(listSensor.get(i).getName() != null) {
                    // Upper-casing with Locale.ENGLISH keeps the name independent of the default
                    // locale, whose case rules, such as Turkish dotted and dotless i, could change
                    // letters.
                    strB.append("<b><u>" + listSensor.get(i).getName().toUpperCase(Locale.ENGLISH) + ": </b></u>");
                    strB.append("<br />\t\t");
                    strB.append("<b>Type:</b> " + sensor_type + "<br />\t\t");
                    strB.append("<b>Vendor:</b> " + listSensor.get(i).getVendor() + "<br />\t\t");
                    // getPower is reported in milliamperes.
                    strB.append("<b>Power:</b> " + listSensor.get(i).getPower() + " mA <br />\t\t");
                    strB.append("<b>Resolution:</b> " + listSensor.get(i).getResolution() + "<br />\t\t");
                    strB.append("<b>Max Range:</b> " + listSensor.get(i).getMaximumRange() + "<br />\t\t");
                    strB.append("<b>Version:</b> " + listSensor.get(i).getVersion() + "<br /><br />");
                }
            }
        }
        catch(Exception e) {
            strB.append("Unfortunately there are no sensors found!\n");
        }
        finally {
            // Runs after both normal completion and the catch, so a null or empty list adds this
            // message, even after the catch has added its own.
            if(listSensor == null || listSensor.isEmpty()) {
                strB.append("Could not get a list of available sensors on this device.");
            }
        }
        return strB.toString();
    }
    
    /**
     * Collects screen resolution
     * 
     * @return  screen resolution
     */
    public String getScreenInfo() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics come from the default display only.
        winMan.getDefaultDisplay().getMetrics(metrics);
        
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        
        // getRefreshRate is in frames per second.
        float fps = winMan.getDefaultDisplay().getRefreshRate();
        
        String density_dpi;
        float density = metrics.density;// logical density of the display
        float scaled_density = metrics.scaledDensity;// scaling factor for fonts displayed on the display
        // The four standard buckets get fixed text; any other density is derived from the logical
        // density, so 2.625 gives 2.625 * 160 = 420.0 DPI.
        switch(metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density_dpi = "120 DPI (low-density screen)";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density_dpi = "160 DPI (medium-density screen)";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density_dpi = "240 DPI (high-density screen)";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density_dpi = "320 DPI (extra-high-density screen)";
                break;
            default:
                density_dpi = String.valueOf(metrics.density * 160) + " DPI";
                break;
        }
        float x_dpi = metrics.xdpi;//x-dimension of the screen in dpi
        float y_dpi = metrics.ydpi;//y-dimension of the screen in dpi
        
        String s  = "<b>Resolution:</b> " + width + " x " + height + "<br />";
               s += "<b>FPS:</b> " + fps + "<br />";
               s += "<b>Density:</b> " + density_dpi + "<br/>";
               s += "<b>Logical density:</b> x" + density + "<br/>";
               s += "<b>Scaling factor for fonts:</b> x" + scaled_density + "<br/>";
               s += "<b>Pixels per inch:</b> X: " + x_dpi + " Y: " + y_dpi + "<br/>";
        return s;
    }
    
    /**
     * Collect Bluetooth information such as:
     * - Bluetooth state (ON, OFF, Turning ON, Turning Off)
     * - Bluetooth name
     * - Bluetooth MAC address
     * - Vendor
     * - Chipset
     * - Stack
     * - Stack version
     * 
     * @return Bluetooth information, name, address and params
     */
    public String getBluetoothInfo() {
        // Stays "Unknown" when the adapter is missing or reports a state not listed.
        String blt_state = "Unknown";
        setLooper();
        // getDefaultAdapter returns null on hardware without Bluetooth. The calls on it then throw
        // NullPointerException inside the two try blocks, so the report keeps "Unknown" and leaves
        // out name and address.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        try {
            switch(bluetooth.getState()) {
                case BluetoothAdapter.STATE_OFF: 
                    blt_state = "OFF"; 
                    break;
                case BluetoothAdapter.STATE_ON: 
                    blt_state = "ON";  
                    break;
                case BluetoothAdapter.STATE_TURNING_ON: 
                    blt_state = "Turning on...";  
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF: 
                    blt_state = "Turning off...";  
                    break;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        StringBuilder strb = new StringBuilder();
        strb.append("<b>State:</b> " + blt_state + "<br />");
        try { 
            // Name and address are read only while the adapter is enabled.
            if(bluetooth.isEnabled()) {
                strb.append("<b>Name:</b> " + bluetooth.getName() + "<br />");
                strb.append("<b>Address:</b> " + bluetooth.getAddress() + "<br />");
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        // The four property lines are appended whatever the adapter's state.
        SystemPropertiesProxy.addSystemProperty(context, "ro.product.bluetooth", "Product", strb);
        SystemPropertiesProxy.addSystemProperty(context, "ro.bt.chipset", "Chipset", strb);
        SystemPropertiesProxy.addSystemProperty(context, "ro.bt.stack", "Stack", strb);
        SystemPropertiesProxy.addSystemProperty(context, "ro.bt.stack.version", "Stack version", strb);
        return strb.toString();
    }
    
    /**
     * Get a list of all system features which are available on this device.
     * @return sorted feature names, or a message if no features were found
     */
    public String getAvailableSystemFeatures() {
        List<String> list = new ArrayList<String>();
        try {
            // Entries with a null name are skipped; on Android such an entry stands for the OpenGL
            // ES version rather than a named feature.
            final FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
            for(FeatureInfo fi : features) {
                // The break tag is attached before sorting, so each name keeps its own line in the
                // sorted output.
                if(fi.name != null)
                    list.add(fi.name + "<br />");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // With no named features, or after a failure, the resource message is returned instead.
        return (!list.isEmpty()) ? Utils.convertListToSortedString(list) : 
            context.getResources().getString(R.string.system_available_features_empty_msg);
    }
    
    /**
     * Checks whether "su" can be run on this device.
     * 
     * @return  true if su is available, otherwise false
     */
    public boolean isRoot() {
        // The result comes wholly from ShellCommand.canSU, called with true.
        ShellCommand shellCom = new ShellCommand();
        return shellCom.canSU(true);
    }
    
    /**
     * Run "getprop" to collect all system runtime properties
     * 
     * @return  all collected system runtime properties
     */
    public String getProperties() {
        Process p = null;
        List<String> list = new ArrayList<String>();
        try {
            // getprop prints each property as "[name]: [value]".
            p = Runtime.getRuntime().exec("getprop");
            InputStreamReader in = new InputStreamReader(p.getInputStream());
            BufferedReader buf = new BufferedReader(in, 4096);
            String temp = "";
            while ((temp = buf.readLine()) != null) {
                try {
                    // Stripping both bracket characters turns "[a.b]: [c]" into "a.b: c", which
                    // becomes "<b>a.b:</b>  c<br />" with the bold span ending after the first
                    // colon.
                    Pattern pattern = Pattern.compile("\\[|\\]");
                    temp = pattern.matcher(temp).replaceAll("");
                    // A line without a colon gives indexOf -1, so the bold span is empty and the
                    // whole line follows it.
                    temp = "<b>" + temp.substring(0, temp.indexOf(":") + 1) + 
                                                        "</b> " + temp.substring(temp.indexOf(":") + 1, temp.length()) + "<br />";
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                // If formatting throws, the line is still added in whatever form it had when it
                // failed.
                list.add(temp);
            }
            buf.close();
            // waitFor comes after the output was read to its end, so the process is not left
            // blocked on a full pipe.
            p.waitFor();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        finally {
            // All three process streams are closed in finally to release their pipes, even after
            // an exception.
            if(p != null) {
                try {
                    p.getOutputStream().close();
                    p.getInputStream().close();
                    p.getErrorStream().close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Lines are sorted by Utils.convertListToSortedString; no output gives the resource
        // message.
        return (!list.isEmpty()) ? Utils.convertListToSortedString(list) : 
            context.getResources().getString(R.string.system_runtime_prop_empty_msg);
    }

    /**
     * Runs "dmesg" via java.lang.Runtime
     * Collects Linux kernel's messages
     * @return dmesg (Linux kernel message buffer) unfiltered output
     */
    public List<String> getDmesgOutput() {
        Process p = null;
        BufferedReader buf = null;
        InputStreamReader in = null;
        List<String> list = new ArrayList<String>();
        try {
            p = Runtime.getRuntime().exec("dmesg");
            in = new InputStreamReader(p.getInputStream());
            buf = new BufferedReader(in, 8192);
            String temp = "";
            // Each kernel log line becomes one list entry.
            while ((temp = buf.readLine()) != null) {
                if(!temp.startsWith("<")) list.add(temp);
                else {
                    // A line with a priority prefix such as "<6>" is split after its first three
                    // characters, so "<6>text" becomes "<6>" and "text" on two lines; the split
                    // assumes a one-digit prefix.
                    list.add(temp.substring(0, 3) + "\n" + temp.substring(3, temp.length()));//for displaying purposes
                }
            }
            // waitFor runs after the output has been read to the end.
            p.waitFor();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        finally {
            if(p != null) {
                try {
                    buf.close();
                    in.close();
                    p.getOutputStream().close();
                    p.getInputStream().close();
                    p.getErrorStream().close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty result becomes Collections.emptyList(), which cannot be modified;
        // getDmesgOutputFiltered removes through an iterator, which has nothing to visit on an
        // empty list.
        if(list.isEmpty())
            list = Collections.emptyList();
        return list;
    }
    
    /**
     * Runs "dmesg" via java.lang.Runtime
     * Collects Linux kernel's messages
     * A filter is applied to filter used dmesg priorities
     * Filter = level (0 - 7)
     * @return dmesg (Linux kernel message buffer) filtered by level
     */
    public List<String> getDmesgOutputFiltered(int level) {
        // The list is filtered in place through its iterator. Entries that do not contain
        // "<level>" anywhere are dropped, so level 3 keeps entries holding "<3>".
        List<String> list = getDmesgOutput();
            Iterator<String> it = list.iterator();
            while(it.hasNext()){
                String str = it.next();
                if(!str.contains("<" + level + ">")){
                    it.remove();
                }
            }
        if(list.isEmpty())
            list = Collections.emptyList();
        return list;
    }
    
    /**
     * Collects logcat
     * Single dump it, instead of constantly refresh it
     * 
     * @return logcat
     */
    public List<String> getLogcatOutput(int ringBuffer, int format, int tag) {
        Process p = null;
        BufferedReader outerReader = null;
        InputStreamReader in = null;
        List<String> list = new ArrayList<String>();
        // -d dumps the buffer and exits instead of following it, and the filter spec added below
        // sets the priority. With ringBuffer 1, format 5 and tag 3 the command is "logcat -d -s -b
        // radio  -v time  *:W "; Runtime.exec(String) splits on whitespace, so the doubled spaces
        // are ignored.
        String logcat_main = "logcat -d -s";//-d = dump log; -s = silent default filter
        String ringBuff_, format_, tag_;
        
        //MAIN, RADIO, EVENTS 
        switch(ringBuffer) {
            // 0, 1 and 2 pick the main, radio and events buffers; any other value falls back to
            // main.
            case 0:
                ringBuff_ = " -b main ";
                break;
            case 1:
                ringBuff_ = " -b radio ";
                break;
            case 2:
                ringBuff_ = " -b events ";
                break;
            default:
                ringBuff_ = " -b main ";
                break;
        }
        
        //LONG, TIME
        switch(format) {
            // Only the codes 7 (long) and 5 (time) are recognised; any other value uses the long
            // format.
            case 7:
                format_ = " -v long ";
                break;
            case 5:
                format_ = " -v time ";
                break;
            default:
                format_ = " -v long ";
                break;
        }
        
        //Verbose, Debug, Info, Warn, Error, Fatal, Silent
        //V, D, I, W, E, F, S
        switch(tag) { 
            // 0 to 6 select the minimum priority V, D, I, W, E, F or S for every tag.
            case 0:
                tag_ = " *:V ";
                break;
            case 1:
                tag_ = " *:D ";
                break;
            case 2:
                tag_ = " *:I ";
                break;
            case 3:
                tag_ = " *:W ";
                break;
            case 4:
                tag_ = " *:E ";
                break;
            case 5:
                tag_ = " *:F ";
                break;
            case 6:
                tag_ = " *:S ";
                break;
            // An out-of-range tag maps to S, the silent level, so no log message passes the
            // filter.
            default:
                tag_ = " *:S ";
                break;
        }
        try {
            p = Runtime.getRuntime().exec(logcat_main + ringBuff_ + format_ + tag_);
            in = new InputStreamReader(p.getInputStream(), Charset.forName("UTF-8"));
            outerReader = new BufferedReader(in, 4096);
            String temp = outerReader.readLine();
            StringBuilder log = new StringBuilder();
            // Example of the merge below: "A x (12): one" followed by "B x (12): two" share the
            // token "x", so the entry becomes "A x (12): one\n two"; a following line with a
            // different second token starts a new entry.
            while (temp != null) {
                // Trimming stops leading whitespace from producing an empty first token, which
                // would shift the second token that the comparison uses.
                temp = temp.trim();
                String nextTemp;
                String[] tokens = temp.split("\\s+");
                // merge following lines that share the same second token into one entry
                do {
                    nextTemp = outerReader.readLine();
                    // Lines are joined while their second whitespace-separated token matches the
                    // previous one; a blank or one-word line is never joined.
                    String[] nextTokens = nextTemp == null ? null : nextTemp.split("\\s+");
                    if(nextTemp != null && tokens.length > 1 && nextTokens.length > 1 &&
                            tokens[1].equals(nextTokens[1])) {
                        // A merged continuation keeps the text after the first "):" on the next
                        // line, or the whole line when it has no such marker.
                        int marker = nextTemp.indexOf("):");
                        temp += "\n" + (marker < 0 ? nextTemp : nextTemp.substring(marker + 2));
                    }
                    else
                        break;
                }while(nextTemp != null && nextTemp.split("\\s+")[1] != null);
                list.add(temp);
                // The line that ended the merge loop starts the next entry.
                temp = nextTemp;
            }
            // waitFor runs after the output has been consumed.
            p.waitFor();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        finally {
            if(p != null) {
                try {
                    in.close();
                    outerReader.close();
                    p.getOutputStream().close();
                    p.getInputStream().close();
                    p.getErrorStream().close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty result is replaced by the immutable empty list, as in getDmesgOutput.
        if(list.isEmpty())
            list = Collections.emptyList();
        return list;
    }
    
    /**
     * Collects logcat output
     * A filter is applied to keep only the entries of a process
     * Filter = PID
     * 
     * @return logcat output filtered by pid
     */
    public List<String> getLogcatOutputFilteredByPID(int ringBuffer, int format, int tag, int PID) {
        // Filters the merged entries in place, so a multi-line entry is kept or dropped as a
        // whole.
        List<String> list = getLogcatOutput(ringBuffer, format, tag);
            Iterator<String> it = list.iterator();
            while(it.hasNext()){
                String str = it.next();
                // Entries are kept when they contain the PID followed by "):" anywhere, so PID
                // 1234 keeps any entry holding "1234):"; the test is a plain substring match.
                String s = Integer.toString(PID)+ "):";
                if(!str.contains("" + s)){
                    it.remove();
                }
            }
        if(list.isEmpty())
            list = Collections.emptyList();
        return list;
    }
    
    /**
     * Collects Environment Variables of the current process,
     * sorted by name
     * 
     * @return  environment variables
     */
    public String getEnvironmentVariables() {
        boolean first = true;
        StringBuilder strB = new StringBuilder();
        try {
            // The environment map is ordered by key through Utils.sortByKey before printing.
            Map<String, String> variables = Utils.sortByKey(System.getenv());
            for (Map.Entry<String, String> entry : variables.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    // Entries after the first are preceded by a newline as well as ending with
                    // their break tag.
                    strB.append("\n");
                }
                strB.append("<b>" + entry.getKey()).append(":</b> ").append(entry.getValue() + "<br />");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return strB.toString();
    }
    
    /**
     * Collects Virtual Machine settings
     * Dalvik VM settings:
     *      - java runtime name
     *      - java vm version
     *      - java vm name
     *      - java vm vendor
     *      - java vm specification version
     *      - java vm specification vendor
     *      - ...
     * 
     * @return  all collected virtual machine properties
     */
    public String getVirtualMachineSettings() {
        StringBuilder strB = new StringBuilder();
        try {
            // Every system property is copied into a plain map first, so it can be ordered by key
            // with the same helper used for environment variables.
            Properties props = System.getProperties();
            Enumeration<?> enums = props.propertyNames();
            Map<String, String> dataMap = new HashMap<String, String>();
            while (enums.hasMoreElements()) {
                String key = (String)enums.nextElement();
                String value = props.getProperty(key);
                dataMap.put(key, value);
            }
            dataMap = Utils.sortByKey(dataMap);
            Iterator<Map.Entry<String, String>> entries = dataMap.entrySet().iterator();
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                strB.append("<b>" + entry.getKey() + ":</b> " + entry.getValue() + "<br />");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return strB.toString();
    }
    
    /**
     * Collects specific Wi-Fi information about the state, link, speed, 
     * DHCP info, signal strength, etc.
     * 
     * @return wireless properties and techincal informations
     */
    public String getWiFiInformation() {
        StringBuilder strB = new StringBuilder();
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Details are collected only while Wi-Fi is enabled; otherwise the result is a single
        // Disabled line.
        if(wifiMan.isWifiEnabled()) {
            
            strB.append("<b>Wi-Fi State:</b> Enabled<br /><br />");
            
            WifiInfo wifiInf = wifiMan.getConnectionInfo(); 
            
            String SSID = wifiInf.getSSID();
            String BSSID = wifiInf.getBSSID();
            String macAddr = wifiInf.getMacAddress();
            // The IP address is an int with the first octet in the low byte;
            // Formatter.formatIpAddress reads it that way, so 0x0100A8C0 prints as 192.168.0.1.
            int ipAddr = wifiInf.getIpAddress();
            int rssi = wifiInf.getRssi();//Received Signal Strength Indication
            int link_spd = wifiInf.getLinkSpeed();
            int net_id = wifiInf.getNetworkId();
            
            strB.append("<b>SSID:</b> " + SSID + "<br />");
            strB.append("<b>BSSID:</b> " + BSSID + "<br />");
            strB.append("<b>IP Address:</b> "+ Formatter.formatIpAddress(ipAddr) + "<br />");
            strB.append("<b>MAC Address:</b> "+ macAddr + "<br />");
            strB.append("<b>RSSI:</b> " + rssi + " arbitrary units<br />");
            strB.append("<b>Link Speed:</b> "+ link_spd + " Mbps<br />");
            strB.append("<b>Network ID:</b> "+ net_id + "<br />");
            
            // The DhcpInfo addresses use the same int encoding and are formatted the same way; the
            // lease duration is in seconds.
            DhcpInfo dhcpI = wifiMan.getDhcpInfo();
            strB.append("<br /><b>DHCP Server:</b> "+ Formatter.formatIpAddress(dhcpI.serverAddress) + "<br />");
            strB.append("<b>DHCP IP Address:</b> "+ Formatter.formatIpAddress(dhcpI.ipAddress) + "<br />");
            strB.append("<b>DHCP DNS 1:</b> "+ Formatter.formatIpAddress(dhcpI.dns1) + "<br />");
            strB.append("<b>DHCP DNS 2:</b> "+ Formatter.formatIpAddress(dhcpI.dns2) + "<br />");
            strB.append("<b>DHCP Gateway:</b> "+ Formatter.formatIpAddress(dhcpI.gateway) + "<br />");
            strB.append("<b>DHCP Net mask:</b> "+ Formatter.formatIpAddress(dhcpI.netmask) + "<br />");
            strB.append("<b>DHCP Lease Duration:</b> "+ dhcpI.leaseDuration + " sec.<br />");//DHCP lease duration in seconds
        }
        else {
            strB.append("<b>Wi-Fi State:</b> Disabled<br />");
        }
        return strB.toString();
    }
    
    /**
     * Collects a list of all apps having a receiver for BOOT_COMPLETED,
     * i.e. apps started at startup of Android.
     * System apps are told apart by ApplicationInfo.FLAG_SYSTEM.
     * 
     * @param whatToLoad 0 = non-system apps, 1 = system apps, 2 = both
     * @return  list of startup applications
     */
    public ArrayList<StartupMngEntry> getStartupAppsList(int whatToLoad) {
        final PackageManager packageManager = context.getPackageManager();
        ArrayList<StartupMngEntry> startupApps = new ArrayList<StartupMngEntry>();
        Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Includes disabled receivers, so components turned off earlier through
        // controlComponentState still appear, with their selection cleared.
        ArrayList<ResolveInfo> activities = (ArrayList<ResolveInfo>) packageManager.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_RECEIVERS);
        for (ResolveInfo resolveInfo : activities) {
            boolean _isSystemApp = false;
            StartupMngEntry entry  = new StartupMngEntry();
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // 0 skips system apps, 1 skips non-system apps, and 2 keeps both and records which
            // kind each is; any other value keeps every app with the system flag left false.
            switch(whatToLoad) {
                case 0:
                    _isSystemApp = false;
                    if((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) 
                        continue;
                    break;
                case 1:
                    _isSystemApp = true;
                    if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) 
                        continue;
                    break;
                case 2:
                    if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) 
                        _isSystemApp = false;
                    else if((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) 
                        _isSystemApp = true;
                    break;
            }
            // An entry is built only when the receiver has activity info; its package and receiver
            // names feed both the entry and the ComponentName used for the state query.
            if(activityInfo != null) {
                try {
                    // If the package cannot be resolved, the name stays unset but the entry is
                    // still added.
                    entry.setAppName(packageManager.getApplicationLabel(packageManager.getApplicationInfo(activityInfo.packageName, PackageManager.GET_META_DATA)).toString()); 
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                entry.setAppPackageName(resolveInfo.activityInfo.packageName);
                entry.setAppReceiverName(resolveInfo.activityInfo.name);
                entry.setSystemApp(_isSystemApp);
                ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                // Only the explicit DISABLED state clears the selection; the default, enabled and
                // any other state count as selected.
                if(packageManager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                    entry.setSelected(false);
                else
                    entry.setSelected(true);
                startupApps.add(entry);
            }
        }
        return startupApps;
    }

    /**
     * Enables/Disables/ packageName/componentName component belonging to a startup application(service, receiver or activity).
     * 
     * @param enable if true the component is enabled, otherwise disabled
     * @param packageName main package name
     * @param componentName app's component name
     * @return true if the "pm" command has been executed successfully, otherwise false 
     */
    public boolean controlComponentState(boolean enable, String packageName, String componentName) {
        Process p = null;
        try {
            // Joins the package and the trimmed component as "package/component" and quotes the
            // result, because su -c hands the whole command to a shell as one string; "a.b" and "
            // .R " give 'a.b/.R'.
            String component = shellQuote(packageName + "/" + componentName.trim());
            if(enable)
                p =  Runtime.getRuntime().exec(new String[]{"su", "-c", "pm enable " + component});
            else 
                p =  Runtime.getRuntime().exec(new String[]{"su", "-c", "pm disable " + component});
            // Waiting for exit makes exitValue available to the return statement.
            p.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Closing the three streams releases the process pipes whether or not the command
            // succeeded.
            if(p != null) {
                try {
                    p.getOutputStream().close();
                    p.getInputStream().close();
                    p.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // True only when a process was started and exited with 0; a refused su or a failed pm
        // gives a nonzero exit and false.
        return (p != null && p.exitValue() == 0);
    }
    
    /**
     * Enables/Disables an application package.
     * 
     * @param enable if true the application is enabled, otherwise disabled
     * @param packageName main package name
     * @return true if the "pm" command has been executed successfully, otherwise false 
     */
    public boolean controlApplicationState(boolean enable, String packageName) {
        Process p = null;
        try {
            // Same flow as controlComponentState, applied to the whole package, with the package
            // name quoted as one shell word.
            if(enable)
                p =  Runtime.getRuntime().exec(new String[]{"su", "-c", "pm enable " + shellQuote(packageName)});
            else 
                p =  Runtime.getRuntime().exec(new String[]{"su", "-c", "pm disable " + shellQuote(packageName)});
            p.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if(p != null) {
                try {
                    p.getOutputStream().close();
                    p.getInputStream().close();
                    p.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // False when su could not be started or the command exited nonzero.
        return (p != null && p.exitValue()==0);
    }
    
    /**
     * Wraps a value in single quotes so that the shell passes it on as one literal argument.
     * 
     * @param arg value to quote
     * @return  quoted value
     */
    private static String shellQuote(String arg) {
        // Each single quote becomes '\'' (close the quoted run, add an escaped quote, reopen), so
        // it's becomes 'it'\''s' and the shell reads the whole value as one literal word with no
        // expansion.
        return "'" + arg.replace("'", "'\\''") + "'";
    }
    
    /**
     * Reads the CPU usage in the background and passes it to the listener.
     */
    public static final class CPUUsageLoader extends AsyncTask<Void, Void, String> {
        /**
         * Receives the formatted usage once the background read finishes; it may be null, in which
         * case the result is dropped.
         */
        OnLoadCompleted listener;
        public CPUUsageLoader(OnLoadCompleted listener) {
            this.listener = listener;
        }
        @Override
        protected String doInBackground(Void... params) {
            // Runs the blocking two-sample read, 300 ms long, away from the thread that started
            // the task.
            return SystemFunctionsHolder.readCPUUsage();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Forwards the string unchanged: the digits of the usage percentage, or "" on failure.
            if(listener != null)
                listener.onResultReceived(result);
        }
    }
    
    /**
     * Callback for the CPU usage result.
     */
    public interface OnLoadCompleted {
      /**
       * Called with the usage text from CPUUsageLoader, which is an empty string when the reading
       * failed.
       */
      public void onResultReceived(String result);
    }
}
