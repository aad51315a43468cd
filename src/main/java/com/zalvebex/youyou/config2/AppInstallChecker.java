/*
 * A singleton that reads device and package state on demand through the application instance and
 * keeps nothing between calls. The three installed-app queries build on userPackages(), which
 * leaves out system apps. The Android id, IMEI, operator and MAC getters return an empty string
 * rather than null when the system gives no value. Each boolean check answers false when its
 * service or value is missing.
 */
package com.zalvebex.youyou.config2;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalvebex.youyou.ZalvebexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the device and its installed apps look like: the installed-app check of the trial tasks
 * and the device report sent at login.
 */
public class AppInstallChecker {

    private static final AppInstallChecker INSTANCE = new AppInstallChecker();

    public static AppInstallChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Every lookup goes through the application instance, so nothing here holds an activity.
     */
    private Context context() {
        return ZalvebexApplication.getInstance();
    }

    /**
     * Asks for the package's info with no flags; a NameNotFoundException means not installed. On
     * Android 11 and later, a package hidden by package-visibility rules also reads as not
     * installed.
     */
    public boolean isInstalled(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Package names of the user-installed apps. */
    public List<String> getInstalledPackages() {
        List<String> list = new ArrayList<>();
        for (PackageInfo info : userPackages()) {
            list.add(info.packageName);
        }
        return list;
    }

    /** Labels of the user-installed apps. */
    public List<String> getInstalledAppNames() {
        PackageManager pm = context().getPackageManager();
        List<String> list = new ArrayList<>();
        for (PackageInfo info : userPackages()) {
            // loadLabel falls back to the package name when an app has no label.
            list.add(String.valueOf(info.applicationInfo.loadLabel(pm)));
        }
        return list;
    }

    /** The user-installed packages, comma separated. */
    public String getAppPkgList() {
        // Example: packages a.b and c.d give "a.b,c.d"; with no user apps, the result is an empty
        // string.
        return TextUtils.join(",", getInstalledPackages());
    }

    private List<PackageInfo> userPackages() {
        List<PackageInfo> list = new ArrayList<>();
        // Every call queries the PackageManager again, so getInstalledPackages and
        // getInstalledAppNames each do a full scan.
        for (PackageInfo info : context().getPackageManager().getInstalledPackages(0)) {
            // Entries without applicationInfo are dropped, as are those flagged FLAG_SYSTEM.
            // Updated system apps still carry FLAG_SYSTEM, so they are dropped too.
            if (info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                list.add(info);
            }
        }
        return list;
    }

    /** The Android id of the given context, or of the app when it is null. */
    public String getAndroidId(Context context) {
        Context c = context != null ? context : context();
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * Example: brand X and model Y give "X Y", joined by a single space.
     */
    public String getFullModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAppVersion() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The IMEI where the app may read it (before Android 10, with the phone permission), else "". */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        // The catch turns the SecurityException that getDeviceId throws (without the permission,
        // or on Android 10 and later) into an empty string.
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getOperator() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getNetworkOperatorName();
        return op == null ? "" : op;
    }

    @SuppressLint("HardwareIds")
    public String getMacAddress() {
        WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    public boolean isCharging() {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without subscribing, so nothing needs unregistering.
        Intent battery = context().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging; a missing status of -1 matches neither value and
        // gives false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public boolean isUsbDebug() {
        // Any value above zero means USB debugging is on; a missing setting reads as 0.
        return Settings.Global.getInt(context().getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }

    public boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Needs the active network to be connected and of type Wi-Fi. A Wi-Fi link that is still
        // connecting, or one behind another active network, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isVpn() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs API 23; having no active network means no VPN.
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // True whenever the active network carries the VPN transport, whatever network it runs
        // over.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** True when an su binary is on one of the usual paths. */
    public boolean isRoot() {
        // Checks four fixed directories for a file named su. The file existing is enough; its
        // permissions are not checked.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public long getTotalMemory() {
        // Each memory getter fetches its own snapshot, so total and available memory come from
        // separate reads.
        return memoryInfo().totalMem;
    }

    public long getAvailableMemory() {
        return memoryInfo().availMem;
    }

    /**
     * Without an ActivityManager the info keeps its default fields, so both memory getters return
     * 0.
     */
    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }
}
