/*
 * Holds the app key in a static field and builds the common request parameters each ad request
 * sends: fixed values, device, network and screen details, an optional location and a timestamp.
 * getRequestParam returns a new map per call, which AdContentProvider then extends with adType.
 */
package com.dorlavan.adsdk.network;

import android.content.Context;

import com.dorlavan.adsdk.util.ConnectionUtil;
import com.dorlavan.adsdk.util.DeviceUtil;
import com.dorlavan.adsdk.util.LocationUtil;
import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.PackageUtil;

import java.util.HashMap;

/**
 * session处理实体
 */
public class SessionHelper {
    private static String sAppKey = null;
    public static String getAppKey() {
        // Returns the empty string until setAppKey is given a value, so appId is never null.
        return sAppKey == null ? "" : sAppKey;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void destroy() {
        //do nothing
    }


    public static HashMap<String, String> getRequestParam() {
        Context context = PackageUtil.getContext();
        HashMap<String, String> hashmap = new HashMap<String, String>();
        // Any exception from a helper stops filling the map at that point; the entries added so
        // far are still returned, so callers may receive a partial map.
        try {
            hashmap.put("os", "android");
            hashmap.put("sdkVersion", "1.0");
            hashmap.put("ip", ConnectionUtil.getIp());
            hashmap.put("pakageName", PackageUtil.getPackageName());
            hashmap.put("appId", getAppKey());
            hashmap.put("sysVersion", DeviceUtil.getFmVersion());

            hashmap.put("phoneBrand", DeviceUtil.getPhoneType());

            hashmap.put("phoneW", String.valueOf(DeviceUtil.getScreenWidth(context)));
            hashmap.put("phoneH", String.valueOf(DeviceUtil.getScreenHeight(context)));
            hashmap.put("Network", String.valueOf(ConnectionUtil.getActiveNetworkType()));//网络接入类型
            String jailbreak = DeviceUtil.isRoot() ? "1" : "0";
            hashmap.put("Jailbreak", jailbreak);//是否root
            String screenOrientation = DeviceUtil.isPortrait(context) ? "0" : "1";
            hashmap.put("Or", screenOrientation);//横屏或竖屏

            // lat and lng are added only when the location request reports success, so these keys
            // may be absent.
            if (LocationUtil.request()) {
                hashmap.put("lat", String.valueOf(LocationUtil.getLatitude()));
                hashmap.put("lng", String.valueOf(LocationUtil.getLongitude()));
            }
            hashmap.put("Isp", DeviceUtil.getMnc(context));//运营商信息


            hashmap.put("imei", DeviceUtil.getDeviceId(context));
            // Seconds since the epoch, cast to int; for example, 1700000000123 ms gives
            // 1700000000.
            hashmap.put("Ts", String.valueOf((int)(System.currentTimeMillis() / 1000)));
            hashmap.put("Ns", String.valueOf(ConnectionUtil.getNetWorkType()));
            hashmap.put("Js", String.valueOf(0));
            float density = context.getResources().getDisplayMetrics().density;
            hashmap.put("Density", String.valueOf(density));

            LogUtil.logObject(hashmap);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return hashmap;
    }
}
