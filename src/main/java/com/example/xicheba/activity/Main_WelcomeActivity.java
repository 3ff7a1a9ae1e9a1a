package com.example.xicheba.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.account.AccountInfo;
import com.example.xicheba.account.AccountManager;

public class Main_WelcomeActivity extends Activity {

	private AccountManager accountManager;
	private String temPhoneNum;
	private String tempPassword;
	private String userId;
	private final static String TAG = "Main_WelcomeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_welcome);
		MainApplication.getInstance().addActivity(this);
		// The account is checked after a 3-second wait on a background thread. If the sleep is
		// interrupted, it just proceeds early. A failed account lookup is logged and treated as no
		// stored login. If the screen was closed (back) during the wait, nothing is started.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isFinishing()) { // 等待期间已离开欢迎页
					return;
				}
				try {
					if (accountManager == null) {
						accountManager = new AccountManager(
								Main_WelcomeActivity.this);
					}
					AccountInfo accountInfo = accountManager.getAccount();
					if (accountInfo != null) {
						temPhoneNum = accountInfo.phoneNumber;
						tempPassword = accountInfo.password;
						userId = accountInfo.userId;
					}

					Log.d(TAG, "initLoginData, username:" + temPhoneNum);
					// Logs only whether a password exists, never its value.
					Log.d(TAG, "initLoginData, password set:" + (tempPassword != null));
				} catch (Exception ex) {
					Log.d(TAG, "initLoginData, exception:" + ex.toString());
				}
				// A stored phone number leads to StartPageActivity. Otherwise Main_HomeActivity
				// opens with templogin set to true.
				if (temPhoneNum != null && temPhoneNum.length() > 0) {
					Intent mIntent = new Intent();
					mIntent.setClass(Main_WelcomeActivity.this,
							StartPageActivity.class);
					startActivity(mIntent);
					finish();
				} else {
					Intent mIntent = new Intent();
					mIntent.putExtra("templogin", true);
					mIntent.setClass(Main_WelcomeActivity.this,
							Main_HomeActivity.class);
					startActivity(mIntent);
					finish();
				}

			}
		}).start();

	}
}
