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
	private String errorMsg = "";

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
			if (!CommonNetwork.checkMobileNumber(phoneNum)) {
				Toast.makeText(this, getString(R.string.phone_format_error), Toast.LENGTH_SHORT).show();
			} else {
				doLoadingCode(phoneNum);
			}
			break;
		case R.id.btnNext: // 下一步：设置密码
			String code = edtCode.getText().toString().trim();
			if (!CommonNetwork.checkMobileNumber(phoneNum)) {
				Toast.makeText(this, getString(R.string.phone_format_error), Toast.LENGTH_SHORT).show();
			} else if (code.equals("")) {
				Toast.makeText(this, getString(R.string.verify_code_empty), Toast.LENGTH_SHORT).show();
			} else if (!Constant.getVerifyFlag() || !code.equals(Constant.getVerifyCode())) {
				Toast.makeText(this, getString(R.string.verify_code_error), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("phoneNum", phoneNum);
				intent.putExtra("code", code);
				intent.setClass(this, Personal_RegisterMainActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 检查手机号码是否已注册，未注册时服务器发送验证码
	 */
	private void doLoadingCode(String phoneNum) {
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.getting_verify_code));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "doLoadingCode, doAfterLoading, result=" + result);
				hideProgressDialog();
				if (result == 200) {
					Toast.makeText(Personal_GetVerificationCodeActivity.this, getString(R.string.verify_code_sent), Toast.LENGTH_LONG).show();
				} else if (result == 11 || result == 12 || result == 13) {
					Toast.makeText(Personal_GetVerificationCodeActivity.this, CommonNetwork.getErrorStringByErrorCode(Personal_GetVerificationCodeActivity.this,
							result), Toast.LENGTH_LONG).show();
				} else { // 其他错误，如手机号码已注册
					Toast.makeText(Personal_GetVerificationCodeActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				int statusCode = -1;
				try {
					JSONObject json = new JSONObject(result);
					statusCode = json.getInt("status");
					if (statusCode == 200) {
						// 保存验证码，下一步时核对
						Constant.setVerifyFlag(true, json.getJSONObject("resultObject").getString("code"));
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

		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/checkUserRegedit?user=" + phoneNum;
		AsyncLoadingTask task = new AsyncLoadingTask(loadingUrl, loadingInterface);
		task.start(1, 1, -1, "");
	}
}
