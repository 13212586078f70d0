/*
 * Network helpers for the SDK. They provide a shared cached thread pool for background requests
 * and checks of the active network. They also read the system proxy and find the device's first
 * non-loopback IPv4 address. The network checks use the ConnectivityManager of the context stored
 * in PackageUtil, which ADSDK.init sets.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionUtil {

	/**
	 * A cached pool makes threads as needed and reuses idle ones, so concurrent requests do not
	 * queue behind each other.
	 */
	private static final ExecutorService sExecutorService = Executors.newCachedThreadPool();

	/* 网络请求的后台线程池 */
	public static ExecutorService getExecutorService() {
		return sExecutorService;
	}

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager manager = (ConnectivityManager) PackageUtil.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	/* 当前是否有可用网络 */
	public static boolean isAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as unavailable.
		return info != null && info.isConnected();
	}

	/* 网络接入类型, 无网络时为-1 */
	public static int getActiveNetworkType() {
		NetworkInfo info = getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	/* 网络子类型(2G/3G/4G...), 无网络时为-1 */
	public static int getNetWorkType() {
		NetworkInfo info = getActiveNetworkInfo();
		return info == null ? -1 : info.getSubtype();
	}

	/* 移动网络下是否设置了系统代理 */
	public static boolean hasMobileProxy() {
		// A proxy on Wi-Fi returns false; only a mobile connection with a non-empty default proxy
		// host counts.
		return getActiveNetworkType() == ConnectivityManager.TYPE_MOBILE
				&& !StringUtil.isEmpty(android.net.Proxy.getDefaultHost());
	}

	/* 通过系统代理打开连接 */
	public static URLConnection open(URL url) throws IOException {
		// Always routes through the system default HTTP proxy, whether or not one is set.
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
				android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
		return url.openConnection(proxy);
	}

	/* 本机IPv4地址, 没有时为空 */
	public static String getIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			// Any failure while listing interfaces is logged, and the method falls through to the
			// empty string.
			LogUtil.e(ex);
		}
		return "";
	}
}
