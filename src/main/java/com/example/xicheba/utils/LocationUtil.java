/*
 * Turns one location request into a LocationUtil result that is delivered to the listener. The
 * coordinates come from MainApplication.locationService. A background thread then reverse-geocodes
 * them into a province and city and saves those to DataUtil. Finally it posts the result to the
 * main thread.
 */
package com.example.xicheba.utils;

import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.example.xicheba.MainApplication;

/**
 * 定位结果: locate 取位置并换成省市, 结果在主线程回调.
 * 定位到的省市同时存到 DataUtil 的 LOCATION_PROVINCE / LOCATION_CITY.
 */
public class LocationUtil {

	public interface onLocationListener {
		void onLocationResult(LocationUtil locationUtil);
	}

	private boolean locSuccess = false;
	private String province;
	private String city;
	private double latitude;
	private double longitude;

	public static void locate(final onLocationListener listener) {
		final LocationService service = MainApplication.locationService;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		service.requestLocation(new LocationService.Callback() {
			@Override
			public void onLocation(final Location location) {
				final LocationUtil result = new LocationUtil();
				if (location == null) {
					// With no fix, the listener gets a result with locSuccess false, called
					// directly without the hop to the main thread.
					listener.onLocationResult(result);
					return;
				}
				result.locSuccess = true;
				result.latitude = location.getLatitude();
				result.longitude = location.getLongitude();
				// 地址解析要访问网络, 放到后台线程
				new Thread() {
					public void run() {
						Address address = service.getAddress(result.latitude, result.longitude);
						if (address != null) {
							result.province = address.getAdminArea();
							// Locality is preferred; when it is null, the sub-admin area stands in
							// for the city.
							result.city = address.getLocality() != null ? address.getLocality()
									: address.getSubAdminArea();
						}
						// Nothing is saved without a city, and a city without a province
						// overwrites only LOCATION_CITY.
						if (result.city != null) {
							if (result.province != null) {
								DataUtil.setData(DataUtil.LOCATION_PROVINCE, result.province);
							}
							DataUtil.setData(DataUtil.LOCATION_CITY, result.city);
						}
						mainHandler.post(new Runnable() {
							public void run() {
								listener.onLocationResult(result);
							}
						});
					}
				}.start();
			}
		});
	}

	public boolean isLocSuccess() {
		return locSuccess;
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
