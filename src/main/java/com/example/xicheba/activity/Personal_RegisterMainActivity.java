/*
 * Finishes account registration using the phone number and verification code passed in the
 * launching intent. After checking the two password fields, it sends the phone number, the MD5 of
 * the password and the code to the register endpoint. When registration returns the OK status,
 * doLoadingLogin logs in with the same phone number and hash. Its parse step stores id, user and
 * name from the reply, and its callback saves the account the first time and opens the home page
 * with those values. Back calls the application's exit and reopens the start page.
 */
package com.example.xicheba.activity;

import android.app.Activity;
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
 * 账户注册界面
 */
public class Personal_RegisterMainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "RegisterMainActivity";
	
	private AccountManager accountManager;
	private Button registerBtn; // 立即注册按钮
	private EditText passwd1EditText; // 密码编辑框
	private EditText passwd2EditText; // 确认密码编辑框
	/**
	 * Phone number and code come from the intent extras; tempPassword is the MD5 of the typed
	 * password, and the same hash is reused for the register and login requests.
	 */
	private String tempPhoneNum;
	private String tempPassword;
	private String tempCode;
	/**
	 * Filled by either parse step when the server refuses a request or the JSON is malformed, and
	 * shown by the matching callback's last branch.
	 */
	private String errorMsg = "";
	/**
	 * id, user and name are filled from resultObject.userinfo by the login parse step; id and user
	 * are then read by its callback when it saves the account and builds the home-page intent.
	 */
	private String id;
	private String user;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.personal_register_main); // 加载布局文件
		MainApplication.getInstance().addActivity(this);
		
		Intent intent=getIntent();
		// The launching activity must supply the phoneNum and code extras; if it supplies no
		// extras at all, bundle is null and the next line throws.
		Bundle bundle=intent.getExtras();
		tempPhoneNum=bundle.getString("phoneNum");
		tempCode=bundle.getString("code");
		
		findViews();
	}

	// 找到所有控件的ID
	private void findViews() {
		Log.d(TAG, "findViews");
		registerBtn = (Button) findViewById(R.id.signUpRegister);
		passwd1EditText = (EditText) findViewById(R.id.passwdRegister);
		passwd2EditText = (EditText) findViewById(R.id.REpasswdRegister);
		registerBtn.setOnClickListener(this); // 立即注册按钮监听
	}
	
	/**
	 * 异步请求登录信息
	 * @param userId
	 * @param password
	 */
	private void doLoadingLogin(final String userId, final String password, final boolean isAccountExistBefore) {
		// Logs in right after registration with the same phone number and password hash;
		// isAccountExistBefore is accepted but not consulted.
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() { // 加载之前的准备工作
				
			}
			
			@Override
			public void doAfterLoading(int result) { // 加载之后的逻辑操作，包括成功失败，UI更新
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);

					if (result == CommonNetwork.HTTP_STATUS_OK) { // 请求成功
						// 第一步：假如账户不存在，则向数据库保存账户信息
						if (accountManager == null) {
							accountManager = new AccountManager(Personal_RegisterMainActivity.this);
							// Reads the current stored AccountInfo, overwrites its phone number,
							// password hash and server id, and writes it back.
							AccountInfo accountInfo = accountManager.getAccount();
							accountInfo.phoneNumber = userId;
							accountInfo.password = password;
							accountInfo.userId = id;
							accountManager.SetAccount(accountInfo);
							
							Log.d(TAG, "initLoginData, username:" + userId);
						}
						// 跳转到主页
						Intent intent = new Intent();
						// The home page receives the id and user parsed from the login reply and
						// the hashed password, not the typed one.
						intent.putExtra("id", id);
						intent.putExtra("user", user);
						intent.putExtra("pwd", password);
						intent.setClass(Personal_RegisterMainActivity.this, Main_HomeActivity.class);
						startActivity(intent);
					} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
							|| result == CommonNetwork.UNAVAILABLE_HOST
							|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) { // 没有网络、无法连接到服务器或者连接超时
						Toast.makeText(Personal_RegisterMainActivity.this, CommonNetwork.getErrorStringByErrorCode(Personal_RegisterMainActivity.this, 
										result), Toast.LENGTH_LONG).show();
					} else { // 其他错误
						Toast.makeText(Personal_RegisterMainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
						// A status of 300 also clears the stored account through a fresh local
						// manager that shadows the field, then opens the login screen.
						if(result == 300){
							AccountManager accountManager = null;
							if (accountManager == null) {
								accountManager = new AccountManager(MainApplication.getAppContext());
							}
							accountManager.clearAccount(); // 清除账号信息
							Intent in = new Intent();
							in.setClass(Personal_RegisterMainActivity.this, Personal_LoginMainActivity.class);
							startActivity(in);
						}
					}
			}
			
			@Override
			public int analysisLoadingData(String result) { // 加载之后解析数据等耗时的工作
				// 解析json格式，成功之后，状态码为200，保存返回的json中的数据
				int statusCode = -1;
		    	try {
		    		JSONObject json = new JSONObject(result);
		        	int status = json.getInt("status"); // 获取连接服务器返回的状态码
					if (status == CommonNetwork.HTTP_STATUS_OK) { // 网络交互成功，并理解了服务器意图
						statusCode = CommonNetwork.HTTP_STATUS_OK;
						// If resultObject, userinfo or any of the three keys is missing,
						// JSONException is thrown after statusCode was already set to OK. In that
						// case the method still returns OK, and the callback uses whatever id and
						// user held before.
						JSONObject userinfo = json.getJSONObject("resultObject").getJSONObject("userinfo");
						id = userinfo.getString("id");
						user = userinfo.getString("user");
						name = userinfo.getString("name");
					} else { // 服务器拒绝了客户端的请求
						errorMsg = json.getString("message");
						statusCode = status;
					}
				} catch (JSONException e) { // json格式错误
					e.printStackTrace();
					errorMsg = getResources().getString(R.string.service_error_cannot_connect);
	            }
				return statusCode;
			}
		};

		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userlogin?user=" + userId + "&pwd=" + password;
		AsyncLoadingTask task = new AsyncLoadingTask(loadingUrl, loadingInterface);
		task.start(AsyncLoadingTask.TASK_TYPE_LOGIN, 1, -1, "");
	}

	/**
	 * 异步请求注册信息
	 * @param userId
	 * @param password
	 * @param isAccountExistBefore
	 */
	private void doLoadingRegister(final String userId, final String password, final String code, final boolean isAccountExistBefore) {
		// Sends the registration request; on success it chains into doLoadingLogin, so the user is
		// logged in without retyping anything.
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() { // 加载之前的准备工作
				
			}
			
			@Override
			public void doAfterLoading(int result) { // 加载之后的逻辑操作，包括成功失败，UI更新
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);

    					if (result == CommonNetwork.HTTP_STATUS_OK) { // 请求成功
    						Toast.makeText(Personal_RegisterMainActivity.this, getString(R.string.register_success), Toast.LENGTH_LONG).show();
    						// Registration succeeded, so the login request starts at once with the
    						// same phone number and hash.
    						doLoadingLogin(userId, password, false);
    					} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
    							|| result == CommonNetwork.UNAVAILABLE_HOST
    							|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) { // 没有网络、无法连接到服务器或者连接超时
    						Toast.makeText(Personal_RegisterMainActivity.this, CommonNetwork.getErrorStringByErrorCode(Personal_RegisterMainActivity.this, 
											result), Toast.LENGTH_LONG).show();
    					} else { // 其他错误
    						Toast.makeText(Personal_RegisterMainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
    						if(result == 300){
    							AccountManager accountManager = null;
    							if (accountManager == null) {
    								accountManager = new AccountManager(MainApplication.getAppContext());
    							}
    							accountManager.clearAccount(); // 清除账号信息
    							Intent in = new Intent();
    							in.setClass(Personal_RegisterMainActivity.this, Personal_LoginMainActivity.class);
    							startActivity(in);
    						}
    					}
			}
			
			@Override
			public int analysisLoadingData(String result) { // 加载之后解析数据等耗时的工作
				// 解析json格式，成功之后，状态码为200
				int statusCode = -1;
		    	try {
		    		JSONObject json = new JSONObject(result);
					if (json.getInt("status") == CommonNetwork.HTTP_STATUS_OK) { // 网络交互成功，并理解了服务器意图
						statusCode = CommonNetwork.HTTP_STATUS_OK;
					} else { // 服务器拒绝了客户端的请求
						errorMsg = json.getString("message");
						// status is read a second time here; only the refusal path needs the
						// server's message.
						statusCode = json.getInt("status");
					}
				} catch (JSONException e) { // json格式错误
					e.printStackTrace();
					errorMsg = getResources().getString(R.string.service_error_cannot_connect);
	            }
				return statusCode;
			}
		};

		// The code from the previous screen is sent together with the phone number and password
		// hash; the server decides whether it is valid.
		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userRegister?user=" + userId + "&pwd=" + password + "&code=" + code;
		AsyncLoadingTask task = new AsyncLoadingTask(loadingUrl, loadingInterface);
		task.start(AsyncLoadingTask.TASK_TYPE_REGISTER, 1, -1, "");
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.signUpRegister) { // 立即注册按钮
			final String passwd1Str = passwd1EditText.getText().toString();
			String passwd2Str = passwd2EditText.getText().toString();
			
			// Order matters: an empty password is reported first, then an empty confirmation, then
			// a mismatch, and a request is sent only if both fields match.
			if (passwd1Str == null || "".equals(passwd1Str)) {
				Toast.makeText(Personal_RegisterMainActivity.this, getString(R.string.forget_pwd_input_error1), Toast.LENGTH_SHORT).show();
			} else if (passwd2Str == null || "".equals(passwd2Str)) {
				Toast.makeText(Personal_RegisterMainActivity.this, getString(R.string.forget_pwd_input_error2), Toast.LENGTH_SHORT).show();
			} else if (!passwd1Str.equals(passwd2Str)) {
				Toast.makeText(Personal_RegisterMainActivity.this, getString(R.string.forget_pwd_input_error3), Toast.LENGTH_SHORT).show();
			} else { 
				// Only the hash leaves the device; it is kept in tempPassword and passed through
				// to both the register and login requests.
				tempPassword=Constant.md5(passwd1Str);
				doLoadingRegister(tempPhoneNum, tempPassword, tempCode, false);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back calls the application's exit, then starts the start page, so registration is
		// abandoned rather than stepping back to the previous screen.
		MainApplication.getInstance().exit();
		Intent intent = new Intent();
		intent.setClass(Personal_RegisterMainActivity.this, StartPageActivity.class);
		startActivity(intent);
	}
}
