/*
 * Start screen that either logs in again with a saved account or offers login and register
 * buttons. onCreate clears the app's activities unless launched with "templogin" true, registers
 * itself, wires the buttons and calls initLoginData. initLoginData reads the saved account and, if
 * it holds a phone number, hides the start layout and calls doLoadingLogin. A successful login
 * opens Main_HomeActivity with the saved credentials, and a failure shows an error, clears the
 * saved account and app state, and opens the login screen.
 */
package com.example.xicheba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.account.AccountInfo;
import com.example.xicheba.account.AccountManager;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.utils.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPageActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "StartPageActivity";
	private LinearLayout layStartPage;
	private Button btnLogin;
	private Button btnReg;

	private AccountManager accountManager;
	/**
	 * Filled from the saved account; the success intent sends these fields, not the values passed
	 * to doLoadingLogin.
	 */
	private String temPhoneNum;
	private String tempPassword;
	private String userId;
	/**
	 * Set by analysisLoadingData on a server error or bad JSON and used as the default failure
	 * text.
	 */
	private String errorMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.start_page);
		// Without extras this stays false, so a plain launch calls MainApplication's exit before
		// this activity is added.
		boolean istempLogin = false;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			istempLogin = bundle.getBoolean("templogin", false);
		}
		if (!istempLogin) {
			MainApplication.getInstance().exit();
		}
		MainApplication.getInstance().addActivity(this);

		// Must run before initLoginData, which hides layStartPage.
		findViews();
		initLoginData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void findViews() {
		layStartPage = (LinearLayout) findViewById(R.id.layStartPage);
		btnLogin = (Button) findViewById(R.id.main_login_btn);
		btnReg = (Button) findViewById(R.id.main_regist_btn);

		btnLogin.setOnClickListener(this);
		btnReg.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initLoginData() {
		Log.d(TAG, "initLoginData");
		try {
			if (accountManager == null) {
				accountManager = new AccountManager(this);
			}
			AccountInfo accountInfo = accountManager.getAccount();
			// With no saved account the fields stay null and no automatic login starts.
			if (accountInfo != null) {
				temPhoneNum = accountInfo.phoneNumber;
				tempPassword = accountInfo.password;
				userId = accountInfo.userId;
			}
			Log.d(TAG, "initLoginData, username:" + temPhoneNum);
			Log.d(TAG, "initLoginData, password set:" + (tempPassword != null));
		} catch (Exception ex) {
			Log.d(TAG, "initLoginData, exception:" + ex.toString());
		}

		// With an empty or missing number the start layout stays visible with its buttons.
		if (temPhoneNum != null && temPhoneNum.length() > 0) {
			layStartPage.setVisibility(View.INVISIBLE);
			doLoadingLogin(temPhoneNum, tempPassword, true);
		}
	}

	private void doLoadingLogin(final String phoneNum, final String password, final boolean isAccountExistBefore) {
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
				// The progress dialog shown here is hidden at the start of doAfterLoading in every
				// case.
				showProgressDialog(getString(R.string.login_ing));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
				hideProgressDialog();
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					Intent intent = new Intent();
					intent.putExtra("user", temPhoneNum);
					intent.putExtra("id", userId);
					intent.putExtra("pwd", tempPassword);
					intent.setClass(StartPageActivity.this, Main_HomeActivity.class);
					startActivity(intent);
				} else {
					// Starts as the parsed server message and is replaced by a network error text
					// for the three unavailable-network codes.
					String errorStr = errorMsg;
					if (result == CommonNetwork.UNAVAILABLE_NETWORK
							|| result == CommonNetwork.UNAVAILABLE_HOST
							|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
						errorStr = CommonNetwork.getErrorStringByErrorCode(StartPageActivity.this, result);
						Toast.makeText(StartPageActivity.this, errorStr, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(StartPageActivity.this, errorStr, Toast.LENGTH_LONG).show();
					}
					// The manager is created with the application context if initLoginData never
					// set it.
					if (accountManager == null) {
						accountManager = new AccountManager(MainApplication.getAppContext());
					}
					// clear the saved account
					accountManager.clearAccount();

					// clear all activities to Login Activity
					MainApplication.getInstance().exit();
					DataUtil.clear();
					Intent in = new Intent();
					in.setClass(StartPageActivity.this, Personal_LoginMainActivity.class);
					startActivity(in);
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				JSONObject json;
				// Returns the server's status whether OK or not, and -1 only when parsing fails.
				int statusCode = -1;
				try {
					json = new JSONObject(result);
					int status = json.getInt("status");
					if (status == CommonNetwork.HTTP_STATUS_OK) {
						statusCode = status;
					} else {
						errorMsg = json.getString("message");
						statusCode = status;
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					errorMsg = getResources().getString(R.string.service_error_cannot_connect);
				}
				return statusCode;
			}
		};

		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userlogin" + "?user="
				+ phoneNum + "&pwd=" + password;
		AsyncLoadingTask mLoadingTask = new AsyncLoadingTask(loadingUrl, loadingInterface);
		mLoadingTask.start(AsyncLoadingTask.TASK_TYPE_LOGIN, 1, -1, "");
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The login button adds "login" = true to its intent, and the register button opens the
		// verification-code screen.
		if (v.getId() == R.id.main_login_btn) {
			Intent intent = new Intent();
			intent.putExtra("login", true);
			intent.setClass(this, Personal_LoginMainActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.main_regist_btn) {
			Intent intent = new Intent();
			intent.setClass(this, Personal_GetVerificationCodeActivity.class);
			startActivity(intent);
		}
	}
}
