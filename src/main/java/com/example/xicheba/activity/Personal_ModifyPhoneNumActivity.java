/*
 * Changes the account's phone number. The new number gets a code through the same requestCode call
 * as registration, is checked with checkPhoneAndCode, and is then sent along with the current user
 * and the code. On OK, the stored account's phoneNumber and Main_HomeActivity.user both switch to
 * the new number before the screen closes. A result of 300 also opens the login screen.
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
import com.example.xicheba.account.AccountInfo;
import com.example.xicheba.account.AccountManager;
import com.example.xicheba.common.CommonNetwork;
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
	/**
	 * Copied from the input at submit time so that doAfterLoading saves the number that was
	 * actually sent, even if the field is edited while the request runs.
	 */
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
			// reset is false, so this is the same query that registration sends.
			Personal_GetVerificationCodeActivity.requestCode(this, phoneNum, false);
			break;
		case R.id.btnSubmit: // 改号
			String code = edtCode.getText().toString().trim();
			if (Personal_GetVerificationCodeActivity.checkPhoneAndCode(this, phoneNum, code)) {
				newPhoneNum = phoneNum;
				// user is the current number and newuser is the one just verified.
				doLoadingModify(CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userUpdateInfo?user=" + Main_HomeActivity.user
						+ "&newuser=" + phoneNum + "&code=" + code);
			}
			break;
		}
	}

	/**
	 * 提交改号
	 */
	private void doLoadingModify(String loadingUrl) {
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.modify_phone_wait));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "doLoadingModify, doAfterLoading, result=" + result);
				hideProgressDialog();
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					// 保存的账户和当前用户随新号码更新
					AccountManager accountManager = new AccountManager(MainApplication.getAppContext());
					// Reads the stored account, changes only its phoneNumber, and writes the same
					// object back.
					AccountInfo accountInfo = accountManager.getAccount();
					accountInfo.phoneNumber = newPhoneNum;
					accountManager.SetAccount(accountInfo);
					// Updated as well because later requests, such as name changes and recharges,
					// build their URLs from this static field.
					Main_HomeActivity.user = newPhoneNum;
					Toast.makeText(Personal_ModifyPhoneNumActivity.this, getString(R.string.modify_phone_success), Toast.LENGTH_LONG).show();
					finish();
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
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
					// A non-OK reply must carry "message"; without it getString throws, and the
					// result becomes -1 with the cannot-connect text.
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
