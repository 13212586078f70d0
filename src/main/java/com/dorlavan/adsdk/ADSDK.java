/*
 * Stores the given context in PackageUtil and the app key in SessionHelper, where other SDK
 * classes such as ConnectionUtil read them later.
 */
package com.dorlavan.adsdk;

import android.content.Context;

import com.dorlavan.adsdk.network.SessionHelper;
import com.dorlavan.adsdk.util.PackageUtil;

public class ADSDK {

	/**
	 * 初始化SDK：保存应用的上下文和应用APPID
	 */
	public static void init(Context context, String appKey) {
		PackageUtil.setContext(context);
		SessionHelper.setAppKey(appKey);
	}
}
