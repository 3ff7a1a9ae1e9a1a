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
import com.example.xicheba.account.AccountInfo;
import com.example.xicheba.account.AccountManager;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.common.Constant;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码：新号码像注册一样获取验证码，服务器改号后本地账户随之更新
 */
public class Personal_ModifyPhoneNumActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "Personal_ModifyPhoneNumActivity";

	private EditText edtPhoneNum;
	private EditText edtCode;
	private Button btnGetCode;
	private Button btnSubmit;
	private String newPhoneNum;
	private String errorMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_modify_phone_page);
		setTopInfo(R.string.top_modify_phone);
		MainApplication.getInstance().addActivity(this);

		edtPhoneNum = (EditText) findViewById(R.id.edtPhoneNum);
		edtCode = (EditText) findViewById(R.id.edtCode);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		btnGetCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String phoneNum = edtPhoneNum.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btnGetCode: // 获取验证码，已注册的号码服务器会拒绝
			if (!CommonNetwork.checkMobileNumber(phoneNum)) {
				Toast.makeText(this, getString(R.string.phone_format_error), Toast.LENGTH_SHORT).show();
			} else {
				doLoading(CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/checkUserRegedit?user=" + phoneNum,
						getString(R.string.getting_verify_code), true);
			}
			break;
		case R.id.btnSubmit: // 改号
			String code = edtCode.getText().toString().trim();
			if (!CommonNetwork.checkMobileNumber(phoneNum)) {
				Toast.makeText(this, getString(R.string.phone_format_error), Toast.LENGTH_SHORT).show();
			} else if (code.equals("")) {
				Toast.makeText(this, getString(R.string.verify_code_empty), Toast.LENGTH_SHORT).show();
			} else if (!Constant.getVerifyFlag() || !code.equals(Constant.getVerifyCode())) {
				Toast.makeText(this, getString(R.string.verify_code_error), Toast.LENGTH_SHORT).show();
			} else {
				newPhoneNum = phoneNum;
				doLoading(CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userUpdateInfo?user=" + Main_HomeActivity.user
						+ "&newuser=" + phoneNum + "&code=" + code, getString(R.string.modify_phone_wait), false);
			}
			break;
		}
	}

	/**
	 * isGetCode为true时请求验证码，否则提交改号
	 */
	private void doLoading(String loadingUrl, final String waitMsg, final boolean isGetCode) {
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
				showProgressDialog(waitMsg);
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "doLoading, doAfterLoading, result=" + result);
				hideProgressDialog();
				if (result == 200) {
					if (isGetCode) {
						Toast.makeText(Personal_ModifyPhoneNumActivity.this, getString(R.string.verify_code_sent), Toast.LENGTH_LONG).show();
					} else {
						// 保存的账户和当前用户随新号码更新
						AccountManager accountManager = new AccountManager(MainApplication.getAppContext());
						AccountInfo accountInfo = accountManager.getAccount();
						accountInfo.phoneNumber = newPhoneNum;
						accountManager.SetAccount(accountInfo);
						Main_HomeActivity.user = newPhoneNum;
						Toast.makeText(Personal_ModifyPhoneNumActivity.this, getString(R.string.modify_phone_success), Toast.LENGTH_LONG).show();
						finish();
					}
				} else if (result == 11 || result == 12 || result == 13) {
					Toast.makeText(Personal_ModifyPhoneNumActivity.this, CommonNetwork.getErrorStringByErrorCode(Personal_ModifyPhoneNumActivity.this,
							result), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Personal_ModifyPhoneNumActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					if (result == 300) { /*重新登录*/
						Intent in = new Intent();
						in.setClass(Personal_ModifyPhoneNumActivity.this, Personal_LoginMainActivity.class);
						startActivity(in);
					}
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				int statusCode = -1;
				try {
					JSONObject json = new JSONObject(result);
					statusCode = json.getInt("status");
					if (statusCode == 200) {
						if (isGetCode) {
							// 保存验证码，提交时核对
							Constant.setVerifyFlag(true, json.getJSONObject("resultObject").getString("code"));
						}
					} else {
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
