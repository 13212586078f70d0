/*
 * Reads device facts for the SDK: orientation, OS release and brand, screen size in pixels, a root
 * check, the mobile network code and the device ID. Null text from the system is replaced through
 * StringUtil.nonull, and the telephony values come from the context's TelephonyManager.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

public class DeviceUtil {

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/* 系统版本 */
	public static String getFmVersion() {
		return StringUtil.nonull(Build.VERSION.RELEASE);
	}

	/* 手机品牌 */
	public static String getPhoneType() {
		return StringUtil.nonull(Build.BRAND);
	}

	/* 屏幕宽度, 像素 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/* 屏幕高度, 像素 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/* 是否root: 查找su文件 */
	public static boolean isRoot() {
		// Root is assumed if an su binary exists in any of these three locations; only existence
		// is checked, not whether it runs.
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/* 运营商网络号: 运营商代码去掉前三位国家码 */
	public static String getMnc(Context context) {
		String operator = getTelephonyManager(context).getNetworkOperator();
		// The operator string is the 3-digit country code followed by the network code, so 46001
		// yields 01. A string of three characters or fewer gives an empty result.
		return operator != null && operator.length() > 3 ? operator.substring(3) : "";
	}

	/* 设备号, 没有权限时为空 */
	public static String getDeviceId(Context context) {
		try {
			// getDeviceId throws when the phone-state permission is missing; the catch turns that
			// into an empty string.
			return StringUtil.nonull(getTelephonyManager(context).getDeviceId());
		} catch (Exception ex) {
			LogUtil.e(ex);
			return "";
		}
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
