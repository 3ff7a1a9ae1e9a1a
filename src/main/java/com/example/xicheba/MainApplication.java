package com.example.xicheba;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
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
