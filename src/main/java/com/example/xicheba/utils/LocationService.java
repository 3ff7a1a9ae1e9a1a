/*
 * Wraps the platform LocationManager and Geocoder. requestLocation reports one location through a
 * callback, preferring the newest last-known fix among enabled providers. With no cached fix, it
 * registers one listener on all enabled providers and reports the first fresh fix that arrives.
 * getAddress is a separate, blocking reverse-geocode step.
 */
package com.example.xicheba.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * 定位服务: 通过系统的 LocationManager 取位置, Geocoder 把位置换成省市.
 * MainApplication 用 ApplicationContext 创建一个.
 */
public class LocationService {
	private static final String TAG = "LocationService";

	public interface Callback {
		/** location 为 null 表示没有可用的定位 */
		void onLocation(Location location);
	}

	private final LocationManager locationManager;
	private final Geocoder geocoder;

	public LocationService(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context, Locale.getDefault());
	}

	/**
	 * 取一次位置: 有最近的已知位置就用它, 否则等已开启的定位方式给出下一次位置.
	 */
	public void requestLocation(final Callback callback) {
		try {
			List<String> providers = locationManager.getProviders(true);
			Location best = null;
			for (String provider : providers) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Keeps the fix with the largest timestamp, so a newer fix from one provider wins
				// over an older one from another.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			// Null reaches the callback here only when no provider is enabled; with providers but
			// no cached fix, the code falls through to live updates.
			if (best != null || providers.isEmpty()) {
				callback.onLocation(best);
				return;
			}
			LocationListener listener = new LocationListener() {
				// One listener is registered on several providers, so this flag stops a second fix
				// from calling back twice.
				private boolean done = false;

				@Override
				public void onLocationChanged(Location location) {
					// Unregisters from every provider at once, since the same listener object was
					// registered with all of them.
					locationManager.removeUpdates(this);
					if (!done) {
						done = true;
						callback.onLocation(location);
					}
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			for (String provider : providers) {
				locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			Log.d(TAG, e.toString());
			// Without location permission the callback still fires, with null, so callers get an
			// answer instead of waiting.
			callback.onLocation(null);
		}
	}

	/**
	 * 位置换成地址 (会访问网络, 在后台线程调用); 失败返回 null
	 */
	public Address getAddress(double latitude, double longitude) {
		try {
			// Asks for at most one result and returns the first.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0);
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return null;
	}
}
