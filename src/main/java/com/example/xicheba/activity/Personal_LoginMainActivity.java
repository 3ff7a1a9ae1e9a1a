/*
 * Logs in with a phone number and password. onClick rejects an empty number or password, hashes
 * the password with Constant.md5 and sends both in a query string. analysisLoadingData keeps the
 * returned id and user in fields; on OK, doAfterLoading saves them with the hash as the stored
 * account and opens the home screen with the same three values as extras. The register and
 * forgot-password links only open their screens and leave this one on the back stack.
 */
package com.example.xicheba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
 * 登录界面：手机号码和密码登录，成功后保存账户并进入主页
 */
public class Personal_LoginMainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "Personal_LoginMainActivity";

	private EditText edtPhoneNum;
	private EditText edtPassword;
	private Button btnLogin;
	private TextView txtRegister;
	private TextView txtForgetPwd;
	/**
	 * Shown by the last error branch; it holds the server's "message" or the cannot-connect text.
	 */
	private String errorMsg = "";
	/**
	 * id and user are set only by a successful parse and read in doAfterLoading; as fields they
	 * are null until then.
	 */
	private String id;
	private String user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_login_main);
		setTopInfo(R.string.top_login);
		MainApplication.getInstance().addActivity(this);

		edtPhoneNum = (EditText) findViewById(R.id.edtPhoneNum);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		txtRegister = (TextView) findViewById(R.id.txtRegister);
		txtForgetPwd = (TextView) findViewById(R.id.txtForgetPwd);

		btnLogin.setOnClickListener(this);
		txtRegister.setOnClickListener(this);
		txtForgetPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnLogin:
			String phoneNum = edtPhoneNum.getText().toString().trim();
			// Not trimmed, unlike the number, so spaces are part of the password that gets hashed.
			String password = edtPassword.getText().toString();
			if (phoneNum.equals("")) {
				Toast.makeText(this, getString(R.string.login_phone_empty), Toast.LENGTH_SHORT).show();
			} else if (password.equals("")) {
				Toast.makeText(this, getString(R.string.pwd_empty_hint), Toast.LENGTH_SHORT).show();
			} else {
				// The hash, not the typed text, is what the request, the stored account and the
				// home-screen extras all receive.
				doLoadingLogin(phoneNum, Constant.md5(password));
			}
			break;
		case R.id.txtRegister: // 注册
			Intent in1 = new Intent();
			in1.setClass(this, Personal_GetVerificationCodeActivity.class);
			startActivity(in1);
			break;
		case R.id.txtForgetPwd: // 忘记密码
			Intent in2 = new Intent();
			in2.setClass(this, Personal_ForgetPasswdMainActivity.class);
			startActivity(in2);
			break;
		}
	}

	/**
	 * 异步请求登录，password为MD5之后的密码
	 */
	private void doLoadingLogin(final String phoneNum, final String password) {
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.login_ing));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "doLoadingLogin, doAfterLoading, result=" + result);
				hideProgressDialog();
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					// 保存账户信息，下次启动由StartPageActivity自动登录
					AccountManager accountManager = new AccountManager(Personal_LoginMainActivity.this);
					// AccountInfo is built from the hash, user and id, in that order.
					accountManager.SetAccount(new AccountInfo(password, user, id));
					// 跳转到主页
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.putExtra("user", user);
					intent.putExtra("pwd", password);
					intent.setClass(Personal_LoginMainActivity.this, Main_HomeActivity.class);
					startActivity(intent);
					// finish() removes the login screen, so going back from the home screen does
					// not return here.
					finish();
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) { // 没有网络、无法连接到服务器或者连接超时
					Toast.makeText(Personal_LoginMainActivity.this, CommonNetwork.getErrorStringByErrorCode(Personal_LoginMainActivity.this,
							result), Toast.LENGTH_LONG).show();
				} else { // 其他错误，如密码错误、用户不存在
					Toast.makeText(Personal_LoginMainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				int statusCode = -1;
				try {
					JSONObject json = new JSONObject(result);
					statusCode = json.getInt("status");
					if (statusCode == CommonNetwork.HTTP_STATUS_OK) {
						// Reads resultObject.userinfo.id and .user. If either is missing, the
						// lookup throws and the result becomes -1 with the cannot-connect text,
						// even though the server status was OK.
						JSONObject userinfo = json.getJSONObject("resultObject").getJSONObject("userinfo");
						id = userinfo.getString("id");
						user = userinfo.getString("user");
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

		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userlogin?user=" + phoneNum + "&pwd=" + password;
		AsyncLoadingTask task = new AsyncLoadingTask(loadingUrl, loadingInterface);
		// Passes TASK_TYPE_LOGIN where the other requests in these screens pass 1.
		task.start(AsyncLoadingTask.TASK_TYPE_LOGIN, 1, -1, "");
	}
}
