/*
 * Shows the guide screen until its start button is tapped, then records in the "my_pref"
 * preferences that the guide was seen, together with the current version name, and moves on to the
 * welcome screen.
 */
package com.example.xicheba.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.example.xicheba.R;
import com.example.xicheba.common.Constant;

/**
 * 引导页：首次进入或新版本时显示，记下已看过引导页和当前版本后进入欢迎页
 */
public class Main_GuideActivity extends Activity implements View.OnClickListener {

	// 与Main_SplashActivity.isFirstEnter读取的一致
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	private static final String KEY_VERSION_ACTIVITY = "version";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_guide_page);
		findViewById(R.id.btnGuideStart).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// commit() writes synchronously, so both values are stored before the welcome screen
		// starts; finish() then keeps the guide out of the back stack.
		SharedPreferences.Editor editor = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_GUIDE_ACTIVITY, "false");
		editor.putString(KEY_VERSION_ACTIVITY, Constant.getAppVersionName(this));
		editor.commit();

		Intent intent = new Intent();
		intent.setClass(this, Main_WelcomeActivity.class);
		startActivity(intent);
		finish();
	}
}
