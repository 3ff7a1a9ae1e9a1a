/*
 * Holds process-wide state: the instance set in onCreate, a shared LocationService built from the
 * application context, and a list of registered activities. Screens register through addActivity,
 * the lifecycle callback drops each one as it is destroyed, and exit finishes whatever remains and
 * empties the list. Both static getters return null until onCreate has run.
 */
package com.example.xicheba;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.example.xicheba.utils.LocationService;

import java.util.LinkedList;
import java.util.List;

public class MainApplication extends Application {

	private static final String TAG = "MainApplication";
	private static MainApplication instance;

	// 定位服务
	public static LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		instance = this;

		// 使用 ApplicationContext 初始化定位服务
		locationService = new LocationService(getApplicationContext());

		// 已销毁的 Activity 从退出列表中移除
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				// Keeps destroyed screens out of the list, so a later exit does not call finish on
				// them again.
				mList.remove(activity);
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d(TAG, "onTerminate");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d(TAG, "onLowMemory");
	}

	public static Context getAppContext() {
		return instance;
	}
	
	public static synchronized MainApplication getInstance() {  
        return instance;  
   } 

	/**
	 * Only activities passed to addActivity are tracked; screens that never register are not
	 * closed by exit.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	// add activity
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
			mList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
