/*
 * Handles the first registration step and holds two static helpers that the forget-password and
 * change-number screens also call. requestCode checks the number's format, asks the server to send
 * a code, and on success stores the returned code through Constant.setVerifyFlag.
 * checkPhoneAndCode later compares the typed code against that stored value, so a code has to be
 * requested before any of these screens can go on. The next button passes the number and code to
 * the register screen only when that check passes.
 */
package com.example.xicheba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.common.Constant;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步：手机号码获取短信验证码，验证码正确后进入设置密码界面
 */
public class Personal_GetVerificationCodeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "Personal_GetVerificationCodeActivity";

	private EditText edtPhoneNum;
	private EditText edtCode;
	private Button btnGetCode;
	private Button btnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_get_verification_code);
		setTopInfo(R.string.top_register);
		MainApplication.getInstance().addActivity(this);

		edtPhoneNum = (EditText) findViewById(R.id.edtPhoneNum);
		edtCode = (EditText) findViewById(R.id.edtCode);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnNext = (Button) findViewById(R.id.btnNext);

		btnGetCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String phoneNum = edtPhoneNum.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btnGetCode: // 获取验证码
			// With reset false the query carries no type parameter.
			requestCode(this, phoneNum, false);
			break;
		case R.id.btnNext: // 下一步：设置密码
			String code = edtCode.getText().toString().trim();
			if (checkPhoneAndCode(this, phoneNum, code)) {
				Intent intent = new Intent();
				// The number and code travel as the "phoneNum" and "code" extras.
				intent.putExtra("phoneNum", phoneNum);
				intent.putExtra("code", code);
				intent.setClass(this, Personal_RegisterMainActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 核对手机号码格式和收到的验证码，不对时提示；注册、忘记密码、修改手机号码共用
	 */
	static boolean checkPhoneAndCode(Context context, String phoneNum, String code) {
		// 0 means no error. Each failed check sets the string id of its message, and the first
		// failing check wins: bad number format, then empty code, then a verify flag that is not
		// set or a code that differs from the stored one. For example, a valid number with typed
		// "123" against a stored "321" gives verify_code_error.
		int errorId = 0;
		if (!CommonNetwork.checkMobileNumber(phoneNum)) {
			errorId = R.string.phone_format_error;
		} else if (code.equals("")) {
			errorId = R.string.verify_code_empty;
		} else if (!Constant.getVerifyFlag() || !code.equals(Constant.getVerifyCode())) {
			errorId = R.string.verify_code_error;
		}
		if (errorId != 0) {
			Toast.makeText(context, context.getString(errorId), Toast.LENGTH_SHORT).show();
		}
		return errorId == 0;
	}

	/**
	 * 请求验证码：未注册的号码（reset为true时为已注册的号码）由服务器发送验证码，保存后供下一步核对
	 */
	static void requestCode(final BaseActivity activity, String phoneNum, boolean reset) {
		// An invalid number stops here with a toast, and no request is sent.
		if (!CommonNetwork.checkMobileNumber(phoneNum)) {
			Toast.makeText(activity, activity.getString(R.string.phone_format_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// A one-element array is used because the anonymous class can only capture final locals,
		// yet analysisLoadingData must write the message that doAfterLoading shows.
		final String[] errorMsg = { "" };
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
				activity.showProgressDialog(activity.getString(R.string.getting_verify_code));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "requestCode, doAfterLoading, result=" + result);
				activity.hideProgressDialog();
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					Toast.makeText(activity, activity.getString(R.string.verify_code_sent), Toast.LENGTH_LONG).show();
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
					Toast.makeText(activity, CommonNetwork.getErrorStringByErrorCode(activity, result), Toast.LENGTH_LONG).show();
				} else { // 其他错误，如手机号码已注册或未注册
					Toast.makeText(activity, errorMsg[0], Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				int statusCode = -1;
				try {
					JSONObject json = new JSONObject(result);
					statusCode = json.getInt("status");
					if (statusCode == CommonNetwork.HTTP_STATUS_OK) {
						// On success the code inside resultObject is saved for checkPhoneAndCode.
						// A missing resultObject or code throws, which turns the result into -1
						// with the cannot-connect text.
						Constant.setVerifyFlag(true, json.getJSONObject("resultObject").getString("code"));
					} else {
						errorMsg[0] = json.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					statusCode = -1;
					errorMsg[0] = activity.getString(R.string.service_error_cannot_connect);
				}
				return statusCode;
			}
		};

		// With reset true the query ends "checkUserRegedit?user=<number>&type=reset"; with false
		// it ends after the number.
		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/checkUserRegedit?user=" + phoneNum
				+ (reset ? "&type=reset" : "");
		new AsyncLoadingTask(loadingUrl, loadingInterface).start(1, 1, -1, "");
	}
}
