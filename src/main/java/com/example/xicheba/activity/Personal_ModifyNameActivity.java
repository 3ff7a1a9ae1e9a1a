/*
 * Edits the nickname. The field is prefilled from the locally stored "USERINFO_NAME". The top
 * bar's save action sends the trimmed, URL-encoded name for Main_HomeActivity.user, and only when
 * the server answers OK is the new name written back locally and the screen closed. Other server
 * errors show the server's message, and a result of 300 also opens the login screen.
 */
package com.example.xicheba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.utils.DataUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称：保存到服务器和本地的USERINFO_NAME
 */
public class Personal_ModifyNameActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "Personal_ModifyNameActivity";

	private EditText edtName;
	private String userName;
	private String errorMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_modify_name_page);
		setTopInfo(R.string.top_modify_name, R.string.save);
		MainApplication.getInstance().addActivity(this);

		edtName = (EditText) findViewById(R.id.edtName);
		DataUtil.setViewText("USERINFO_NAME", edtName);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the top bar's right-hand text triggers a save; any other view id ends here after
		// super.onClick.
		if (v.getId() != R.id.txtTopRight) {
			return;
		}
		// Kept in a field so that doAfterLoading stores exactly the name that was sent.
		userName = edtName.getText().toString().trim();
		if (userName.equals("")) {
			Toast.makeText(this, getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.sync_info));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "doAfterLoading, result=" + result);
				hideProgressDialog();
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					// Local data changes only after the server confirms, so a failed request
					// leaves the old name in place.
					DataUtil.setData("USERINFO_NAME", userName);
					Toast.makeText(Personal_ModifyNameActivity.this, getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
					finish();
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
					Toast.makeText(Personal_ModifyNameActivity.this, CommonNetwork.getErrorStringByErrorCode(Personal_ModifyNameActivity.this,
							result), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Personal_ModifyNameActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					if (result == 300) { /*重新登录*/
						Intent in = new Intent();
						in.setClass(Personal_ModifyNameActivity.this, Personal_LoginMainActivity.class);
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
		// URLEncoder turns a space into "+" and non-ASCII characters into %XX escapes so they
		// survive the query string; if UTF-8 were unsupported, the raw name would be sent.
		String encodedName = userName;
		try {
			encodedName = URLEncoder.encode(userName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userUpdateInfo?user="
				+ Main_HomeActivity.user + "&name=" + encodedName;
		AsyncLoadingTask task = new AsyncLoadingTask(loadingUrl, loadingInterface);
		task.start(1, 1, -1, "");
	}
}
