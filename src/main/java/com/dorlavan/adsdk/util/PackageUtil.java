/*
 * Holds the SDK's application Context and answers questions about the host app's package: its
 * name, version, label and permissions. setContext must be called first, because getPackageName,
 * getVersionCode and checkPermission dereference the context outside any try block. getAppName and
 * getPackageInfo catch and log failures, returning an empty string or null instead.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

	private static Context sContext = null;
	
	public static void setContext(Context ctx){
		// Keeps the application context rather than the caller's, so an Activity passed in is not
		// retained.
		sContext = ctx.getApplicationContext();
	}
	
	public static Context getContext(){
		return sContext;
	}

	/* 得到应用的包名 */
	public static String getPackageName() {
		String name = getContext().getPackageName();
		return name == null ? "" : name;
	}

	/* 得到应用的版本号 */
	public static int getVersionCode() {
		// 0 when the package lookup fails.
		PackageInfo pi = getPackageInfo(getPackageName());
		return pi != null ? pi.versionCode : 0;
	}

	/* 得到应用的名称 */
	public static String getAppName() {
		try {
			PackageManager packageManager = getContext().getPackageManager();
			// Any failure, including an unset context, ends in the catch below and returns an
			// empty string.
			ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), 0);
			String name = packageManager.getApplicationLabel(appInfo).toString();
			return name == null ? "" : name;
		} catch (Exception ex) {
			LogUtil.e(ex);
			return "";
		}
	}
	
	public static PackageInfo getPackageInfo(String packageName) {
		try {
			PackageManager packageManager = getContext().getPackageManager();
			return packageManager.getPackageInfo(packageName, 0);
		} catch (Exception ex) {
			LogUtil.e(ex);
			return null;
		}
	}

	/**
	 * The overloads from here on take already-fetched objects and map null inputs or fields to 0
	 * or an empty string.
	 */
	public static int getVersionCode(PackageInfo info) {
		return info != null ? info.versionCode : 0;
	}

	public static String getVersionName(PackageInfo info) {
		if (info != null) {
			String versionName = info.versionName;
			if (versionName != null && versionName.length() != 0) {
				return versionName;
			}
		}
		return "";
	}

	public static String getAppName(PackageManager manager, ApplicationInfo info) {
		String appName = null;
		if (manager != null && info != null) {
			CharSequence label = manager.getApplicationLabel(info);
			appName = label != null ? label.toString() : null;
		}
		return appName == null ? "" : appName;
	}

	public static String getPackageName(PackageInfo info) {
		String packageName = null;
		if (info != null) {
			packageName = info.packageName;
		}
		return packageName == null ? "" : packageName;
	}
	
	/**
	 * Checks the permission against this app's own package name through PackageManager.
	 */
	public static boolean checkPermission(String permission) {
        PackageManager pm = getContext().getPackageManager();
        int res = pm.checkPermission(permission, getPackageName());
        return res == PackageManager.PERMISSION_GRANTED;
    }
}
