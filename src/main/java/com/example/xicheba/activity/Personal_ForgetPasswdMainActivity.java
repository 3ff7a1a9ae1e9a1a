/*
 * Resets a forgotten password for a registered phone number. The code button calls the shared
 * requestCode with reset set to true, which adds "&type=reset" to the request. The submit button
 * reuses checkPhoneAndCode, checks the two new passwords, then sends the number, the code and the
 * Constant.md5 value of the password in a query string. On an OK result the saved account is
 * cleared, exit() is called on the application, and the login screen is opened; network errors and
 * server errors are shown as toasts.
 */
package com.example.xicheba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.account.AccountManager;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.common.Constant;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：已注册的手机号码获取验证码，输入两次新密码后重置，然后回到登录界面
 */
public class Personal_ForgetPasswdMainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "Personal_ForgetPasswdMainActivity";

	private EditText edtPhoneNum;
	private EditText edtCode;
	private EditText edtNewPwd1;
	private EditText edtNewPwd2;
	private Button btnGetCode;
	private Button btnSubmit;
	/**
	 * Holds the server's "message" or the cannot-connect text written by analysisLoadingData, and
	 * is shown by doAfterLoading when the result is neither OK nor a network error; it starts
	 * empty.
	 */
	private String errorMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_forget_passwd_main);
		setTopInfo(R.string.top_forget_pwd);
		MainApplication.getInstance().addActivity(this);

		edtPhoneNum = (EditText) findViewById(R.id.edtPhoneNum);
		edtCode = (EditText) findViewById(R.id.edtCode);
		edtNewPwd1 = (EditText) findViewById(R.id.edtNewPwd1);
		edtNewPwd2 = (EditText) findViewById(R.id.edtNewPwd2);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		btnGetCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Read before the switch because both buttons need the trimmed number.
		String phoneNum = edtPhoneNum.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btnGetCode: // 获取验证码
			Personal_GetVerificationCodeActivity.requestCode(this, phoneNum, true);
			break;
		case R.id.btnSubmit: // 重置密码
			String code = edtCode.getText().toString().trim();
			// Passwords are not trimmed, so leading or trailing spaces count and "ab " does not
			// match "ab".
			String pwd1 = edtNewPwd1.getText().toString();
			String pwd2 = edtNewPwd2.getText().toString();
			// A failed check ends the click here; the typed code must equal the one saved by the
			// last successful requestCode.
			if (!Personal_GetVerificationCodeActivity.checkPhoneAndCode(this, phoneNum, code)) {
				break; // 已提示
			}
			// Checks run in order and only the first failure is shown: empty first password, then
			// empty second, then a mismatch.
			if (pwd1.equals("")) {
				Toast.makeText(this, getString(R.string.forget_pwd_input_error1), Toast.LENGTH_SHORT).show();
			} else if (pwd2.equals("")) {
				Toast.makeText(this, getString(R.string.forget_pwd_input_error2), Toast.LENGTH_SHORT).show();
			} else if (!pwd1.equals(pwd2)) {
				Toast.makeText(this, getString(R.string.forget_pwd_input_error3), Toast.LENGTH_SHORT).show();
			} else {
				// Only pwd1 is hashed and sent, since at this point it equals pwd2.
				doLoadingReset(CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userRestPwd?user=" + phoneNum
						+ "&code=" + code + "&pwd=" + Constant.md5(pwd1));
			}
			break;
		}
	}

	/**
	 * 重置密码
	 */
	private void doLoadingReset(String loadingUrl) {
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.reset_pwd_wait));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "doLoadingReset, doAfterLoading, result=" + result);
				hideProgressDialog();
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					// 保存的旧密码已失效，清除账户后回到登录界面
					Toast.makeText(Personal_ForgetPasswdMainActivity.this, getString(R.string.reset_pwd_success), Toast.LENGTH_LONG).show();
					new AccountManager(MainApplication.getAppContext()).clearAccount();
					MainApplication.getInstance().exit();
					Intent in = new Intent();
					in.setClass(Personal_ForgetPasswdMainActivity.this, Personal_LoginMainActivity.class);
					startActivity(in);
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
					Toast.makeText(Personal_ForgetPasswdMainActivity.this, CommonNetwork.getErrorStringByErrorCode(Personal_ForgetPasswdMainActivity.this,
							result), Toast.LENGTH_LONG).show();
				} else { // 其他错误，如手机号码未注册、验证码错误
					Toast.makeText(Personal_ForgetPasswdMainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				// Starts at -1 and is forced back to -1 in the catch, so a body that is not JSON,
				// or has no integer "status", is reported together with the cannot-connect text.
				int statusCode = -1;
				try {
					JSONObject json = new JSONObject(result);
					statusCode = json.getInt("status");
					// A non-OK reply must carry "message"; for example {"status":500} without it
					// makes getString throw, and the result becomes -1 with the fallback text.
					if (statusCode != CommonNetwork.HTTP_STATUS_OK) {
						errorMsg = json.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					statusCode = -1;
					errorMsg = getResources().getString(R.string.service_error_cannot_connect);
				}
				return statusCode;
			}
		};

		AsyncLoadingTask task = new AsyncLoadingTask(loadingUrl, loadingInterface);
		task.start(1, 1, -1, "");
	}
}
