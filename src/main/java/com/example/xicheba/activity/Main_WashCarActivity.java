/*
 * Shows a QR code built from the "user" intent extra with the app logo over it, and holds the
 * system screen at full manual brightness while the screen is in front. onResume saves the current
 * brightness mode and level into fields before forcing manual mode at 255, and onPause writes the
 * saved values back, so the two must stay paired. Each settings write catches and prints its own
 * failure.
 */
package com.example.xicheba.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.utils.CreateBarCode;

public class Main_WashCarActivity extends Activity implements View.OnClickListener {

	private TextView txtTopMid;
	private ImageButton btnTopLeft;
	private ImageView imgQR;

	private String id = "";
	private String user = "";
	private int defaultMode = 0;
	private int defaultBrightness = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_wash_car_page);
		MainApplication.getInstance().addActivity(this);

		findViews();
	}

	private void findViews() {

		imgQR = (ImageView) findViewById(R.id.imgQR);

		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(R.string.title_wash_car);
		btnTopLeft.setOnClickListener(this);

		Intent intent = getIntent();
		// Needs an intent that carries extras; bundle is used without a null check.
		Bundle bundle = intent.getExtras();

		id = bundle.getString("id");
		user = bundle.getString("user");
		Bitmap logoBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo);
		// The QR image is set only for a nonempty user; otherwise imgQR keeps its layout content.
		if (user != null && !"".equals(user) && user.length() >= 1) {
			imgQR.setImageBitmap(CreateBarCode.createQRImage(user, logoBmp));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read before the mode change so the saved values are the user's own settings, not the
		// forced ones.
		defaultBrightness = getScreenBrightness();
		defaultMode = getScreenMode();
		// Manual mode comes first so the fixed 255 level is not overridden by automatic
		// adjustment.
		setScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		saveScreenBrightness(255);
	}

	@Override
	protected void onPause() {
		super.onPause();
		setScreenMode(defaultMode);
		saveScreenBrightness(defaultBrightness);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTopLeft:
			finish();
			break;
		default:
			break;
		}
	}

	private int getScreenMode() {
		// 0, manual mode, is returned if the setting cannot be read.
		int screenMode = 0;
		try {
			screenMode = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {

		}
		return screenMode;
	}

	private int getScreenBrightness() {
		// Falls back to 255, so a failed read leaves onPause restoring full brightness.
		int screenBrightness = 255;
		try {
			screenBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
		}
		return screenBrightness;
	}

	private void setScreenMode(int mode) {
		try {
			// A failed write, such as one without permission to change system settings, is printed
			// and ignored.
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveScreenBrightness(int brightness) {
		try {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Affects only this window, scaling 0–255 to 0.0–1.0; 128 becomes about 0.502.
	 */
	private void setScreenBrightness(int brightness) {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window
				.getAttributes();
		layoutParams.screenBrightness = brightness / 255.0F;
		window.setAttributes(layoutParams);
	}
}
