/*
 * Lets a signed-in user change their password in two network steps. On submit it checks the three
 * fields locally, then calls the login endpoint with the MD5 of the old password to verify it.
 * Only when that returns the OK status does modifyPwd send the MD5 of the new password to the
 * reset endpoint. restPwd holds the hashed new password between the two requests, and errorMsg
 * carries the server's message from each parse step to its UI callback. A successful reset clears
 * the stored account, calls the application's exit and opens the start page; a separate link opens
 * the forgot-password screen.
 */
package com.example.xicheba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
 * 修改密码界面
 */
public class Personal_ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "Personal_ModifyPwdActivity";
	
	private TextView txtForgetPwd;
	private Button btnSubmit;
	private TextView edtOldPwd;
	private TextView edtNewPwd1;
	private TextView edtNewPwd2;
	/**
	 * MD5 of the confirmed new password, set in onClick before the verification request and read
	 * by modifyPwd when it builds the reset URL, so it must be set before modifyPwd runs.
	 */
	private String restPwd;
	/**
	 * Written by analysisLoadingData when the server refuses a request or the JSON can't be
	 * parsed, then shown by doAfterLoading; it is not cleared between the verification and reset
	 * requests.
	 */
	private String errorMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_modify_pwd_page); // 加载布局文件
		setTopInfo(R.string.top_modify_password);
		
		// Registers this activity with the application object, the same object whose exit() is
		// called after a successful reset.
		MainApplication.getInstance().addActivity(this);

		txtForgetPwd = (TextView) findViewById(R.id.txtForgetPwd);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		edtOldPwd = (TextView) findViewById(R.id.edtOldPwd);
		edtNewPwd1 = (TextView) findViewById(R.id.edtNewPwd1);
		edtNewPwd2 = (TextView) findViewById(R.id.edtNewPwd2);
		
		txtForgetPwd.setOnClickListener(this); // 忘记密码
		btnSubmit.setOnClickListener(this); // 确认修改密码
	}

	@Override 
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.txtForgetPwd: // 忘记密码
			Intent in=new Intent();
			in.setClass(Personal_ModifyPwdActivity.this, Personal_ForgetPasswdMainActivity.class);
			startActivity(in);
			break;
		case R.id.btnSubmit: // 确认修改密码
			String oldpwd = edtOldPwd.getText().toString();
			String newpwd1 = edtNewPwd1.getText().toString();
			String newpwd2 = edtNewPwd2.getText().toString();
			
            // The checks run in this order, so an empty field is reported before a mismatch, and a
            // mismatch before reuse of the old password; a request is sent only when all three
            // pass.
            if (oldpwd.equals("") || newpwd1.equals("") || newpwd2.equals("")) {
                Toast.makeText(Personal_ModifyPwdActivity.this, getString(R.string.pwd_empty_hint), Toast.LENGTH_SHORT).show();
            } else if (!newpwd1.equals(newpwd2)) {
            	Toast.makeText(Personal_ModifyPwdActivity.this, getString(R.string.forget_pwd_input_error3), Toast.LENGTH_SHORT).show();
            } else if (oldpwd.equals(newpwd1)) {
            	Toast.makeText(Personal_ModifyPwdActivity.this, getString(R.string.forget_pwd_input_error4), Toast.LENGTH_SHORT).show();
            } else { // 第一步，验证原密码是否输入正确
            	// newpwd2 equals newpwd1 here; its hash is stored now because the reset request is
            	// built later, in modifyPwd, after the verification reply arrives.
            	restPwd = Constant.md5(newpwd2);
    			AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
        			@Override
        			public void doBeforeLoading() { // 加载之前的准备工作
        				showProgressDialog(getString(R.string.verifying_pwd));
        			}
        			
        			@Override
        			public void doAfterLoading(int result) { // 加载之后的逻辑操作，包括成功失败，UI更新
        				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
        				hideProgressDialog();

    					// The old password was accepted, so the reset starts; because modifyPwd is
    					// called from this callback, the two requests never overlap.
    					if (result == CommonNetwork.HTTP_STATUS_OK) { // 请求成功
    						modifyPwd();
    					} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
    							|| result == CommonNetwork.UNAVAILABLE_HOST
    							|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) { // 没有网络、无法连接到服务器或者连接超时
    						Toast.makeText(Personal_ModifyPwdActivity.this, CommonNetwork.getErrorStringByErrorCode(Personal_ModifyPwdActivity.this, 
											result), Toast.LENGTH_LONG).show();
    					} else { // 其他错误
    						// Any other code lands here, including a status sent by the server or
    						// -1 after a JSON failure; a status of 300 also opens the login
    						// screen.
    						Toast.makeText(Personal_ModifyPwdActivity.this, errorMsg, Toast.LENGTH_LONG).show();
    						if(result == 300){
    							Intent in = new Intent();
    							in.setClass(Personal_ModifyPwdActivity.this, Personal_LoginMainActivity.class);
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
        		        	// A missing or non-integer status throws JSONException and is handled
        		        	// like malformed JSON.
        		        	int status = json.getInt("status"); // 获取连接服务器返回的状态码
        					if (status == CommonNetwork.HTTP_STATUS_OK) { // 网络交互成功，并理解了服务器意图
        						statusCode = CommonNetwork.HTTP_STATUS_OK;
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
    			
    			// Verification reuses the login endpoint with the current user from
    			// Main_HomeActivity.user; for example, a wrong old password yields a non-OK
    			// status, so the reset is never sent.
    			String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userlogin?user=" + Main_HomeActivity.user + "&pwd=" + Constant.md5(oldpwd);
    			AsyncLoadingTask task = new AsyncLoadingTask(loadingUrl, loadingInterface);
    			task.start(AsyncLoadingTask.TASK_TYPE_LOGIN, 1, -1, "");
            }
			
			break;
		}
	}
	
	/**
	 * 执行更改密码操作
	 */
	private void modifyPwd(){
		// Sends the second request, the actual reset, using restPwd prepared in onClick; its
		// callbacks mirror the verification ones except that success is handled during parsing.
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.modefy_pwd_wait));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);

				hideProgressDialog();
				// Empty because the whole success path already ran inside analysisLoadingData.
				if (result == CommonNetwork.HTTP_STATUS_OK) { // 请求成功
					// 成功后的处理已在解析数据时完成
					
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) { // 没有网络、无法连接到服务器或者连接超时
					Toast.makeText(Personal_ModifyPwdActivity.this, CommonNetwork.getErrorStringByErrorCode(Personal_ModifyPwdActivity.this, 
									result), Toast.LENGTH_LONG).show();
				} else { // 其他错误
					Toast.makeText(Personal_ModifyPwdActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					if(result == 300){
						Intent in = new Intent();
						in.setClass(Personal_ModifyPwdActivity.this, Personal_LoginMainActivity.class);
						startActivity(in);
					}
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				int statusCode = -1;
		    	try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status"); // 获取连接服务器返回的状态码
					if (status == CommonNetwork.HTTP_STATUS_OK) { // 网络交互成功，并理解了服务器意图
						statusCode = CommonNetwork.HTTP_STATUS_OK;
						// On success this parse step shows a toast, clears the saved account,
						// calls the application's exit and opens the start page, so the user
						// returns to the start page instead of this screen.
						showToast(getString(R.string.reset_pwd_success));
						AccountManager accountManager = new AccountManager(MainApplication.getAppContext());
						accountManager.clearAccount();
						MainApplication.getInstance().exit();
						Intent intent = new Intent();
						intent.setClass(Personal_ModifyPwdActivity.this, StartPageActivity.class);
						startActivity(intent);
					} else { // 服务器拒绝了客户端的请求
						// The server's message is kept for doAfterLoading, and the returned status
						// decides which branch there runs.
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

		// The reset URL carries the same user as the verification and the already-hashed new
		// password.
		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userRestPwd?user=" + Main_HomeActivity.user + "&pwd=" + restPwd;
		AsyncLoadingTask task = new AsyncLoadingTask(loadingUrl, loadingInterface);
		task.start(1, 1, -1, "");
	}
}
