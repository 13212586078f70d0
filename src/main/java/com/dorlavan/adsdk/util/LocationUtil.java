/*
 * Keeps the last network-provider location in static fields and fetches it on demand. request()
 * reports whether a fix is stored. If none is stored and coarse location permission is granted, it
 * posts requestLocation to the main thread, which registers a listener that saves the first
 * reported location and then unregisters itself. Because the fix arrives asynchronously, callers
 * poll request() or the getters later.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationUtil {
	private static double longitude = 0;
	private static double latitude = 0;

	public static boolean request() {
		// Both coordinates within 1e-6 of zero count as missing, so a fix at exactly (0, 0) is
		// treated as no fix and triggers a new request on each call.
		final double zero = 1e-6;
		if (Math.abs(latitude) < zero && Math.abs(longitude) < zero) {
			if (PackageUtil.checkPermission("android.permission.ACCESS_COARSE_LOCATION")) {
				// Posted to the main looper so the listener registered in requestLocation gets a
				// thread with a Looper for its callbacks.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						requestLocation();
					}
				});
			}
			// Returns false while waiting. Each such call made with permission posts another
			// registration until a fix arrives.
			return false;
		}
		return true;
	}

	public static double getLatitude() {
		return latitude;
	}

	public static double getLongitude() {
		return longitude;
	}

	public static void requestLocation() {
		try {
			Context context = PackageUtil.getContext();
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Does nothing when the device has no network provider. Exceptions, such as a denied
			// permission, are caught and logged below.
			if (null == locationManager.getProvider(LocationManager.NETWORK_PROVIDER)) {
				return;
			}
			
			LocationListener listener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					LogUtil.d("on status changed");
				}

				@Override
				public void onProviderEnabled(String provider) {
					LogUtil.d("onProviderEnable");
				}

				@Override
				public void onProviderDisabled(String provider) {
					LogUtil.d("onProviderDisable");
				}

				@Override
				public void onLocationChanged(Location location) {

					LogUtil.d("on location changed");

					if (null != location) {
						longitude = location.getLongitude();
						latitude = location.getLatitude();
					}

					// One-shot: the listener unregisters after the first update, even when the
					// location was null.
					locationManager.removeUpdates(this);
				}
			};

			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}
}
