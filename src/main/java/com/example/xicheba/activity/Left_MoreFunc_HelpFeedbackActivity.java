/*
 * Collects a contact and a feedback text and sends them to the server's feedback endpoint. On
 * submit, onClick checks both fields, builds an AsyncLoadingInterface whose callbacks show a
 * progress dialog, parse the server reply and report the outcome, then starts an AsyncLoadingTask
 * with the request URL. analysisLoadingData and doAfterLoading share errorMsg: the first stores
 * the message that the second shows.
 */
package com.example.xicheba.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.account.AccountManager;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Left_MoreFunc_HelpFeedbackActivity extends BaseActivity implements View.OnClickListener
{
	private String TAG = "Left_MoreFunc_HelpFeedbackActivity";
	
	private TextView txtTopMid;
	private ImageButton btnTopLeft;
	
	private EditText editTextAddress;
	private EditText editTextContext;
	
	private Button buttonSubmit;
	
	private String errorMsg = "";
	/**
	 * Created on the first 300 result and then kept for later ones.
	 */
	private AccountManager accountManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_more_func_page_help_feedback);
		MainApplication.getInstance().addActivity(this);
		
		findViews();
	}

	private void findViews()
	{
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(R.string.more_help);
		
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		editTextAddress = (EditText) findViewById(R.id.editTextAddress);
		editTextContext = (EditText) findViewById(R.id.editTextContext);
		buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
		
		buttonSubmit.setOnClickListener(this);
		btnTopLeft.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnTopLeft) {
			
			finish();
			
		} else if (v.getId() == R.id.buttonSubmit) {
			
			String address = editTextAddress.getText().toString();
			String context = editTextContext.getText().toString();
			// Only exact empty strings are rejected; text made only of spaces passes and is sent.
			if (address.equals("") || context.equals("")) {
				Toast.makeText(this, getResources().getString(R.string.feedback_error1), Toast.LENGTH_SHORT).show();
			} else {
				AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface()
				{
					@Override
					public void doBeforeLoading()
					{
						showProgressDialog(getResources().getString(R.string.feedback_uploading));
					}

					@Override
					public int analysisLoadingData(String result)
					{
						// Stays -1 if the reply cannot be parsed, and in that case errorMsg gets
						// the generic cannot-connect text.
						int statusCode = -1;
						try {
							JSONObject json = new JSONObject(result);
							int status = json.getInt("status");
							if (status == CommonNetwork.HTTP_STATUS_OK) {
								statusCode = CommonNetwork.HTTP_STATUS_OK;
							} else {
								errorMsg = json.getString("message");
								// Any status other than OK is passed through unchanged, so
								// doAfterLoading can tell 300 apart.
								statusCode = status;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMsg = getResources().getString(R.string.service_error_cannot_connect);
						}
						return statusCode;
					}

					@Override
					public void doAfterLoading(int result)
					{
						Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
						// The progress dialog is hidden before any branch, so it closes on success
						// and failure alike.
						hideProgressDialog();
						if (result == CommonNetwork.HTTP_STATUS_OK) {
							Toast.makeText(Left_MoreFunc_HelpFeedbackActivity.this, getResources().getString(R.string.feedback_upload_finish), Toast.LENGTH_LONG).show();
							// On success the page closes after the toast.
							finish();
						} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
								|| result == CommonNetwork.UNAVAILABLE_HOST
								|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
							// Network-unavailable codes show their mapped text instead of
							// errorMsg.
							Toast.makeText(Left_MoreFunc_HelpFeedbackActivity.this, CommonNetwork.getErrorStringByErrorCode(Left_MoreFunc_HelpFeedbackActivity.this, result),
								Toast.LENGTH_LONG).show();
						} else {

							Toast.makeText(Left_MoreFunc_HelpFeedbackActivity.this, errorMsg, Toast.LENGTH_LONG).show();

							// A result of 300 also clears the stored account and opens the login
							// page after the error toast.
							if (result == 300) {

								if (accountManager == null) {
									accountManager = new AccountManager(MainApplication.getAppContext());
								}
								accountManager.clearAccount();

								Intent in = new Intent();
								in.setClass(Left_MoreFunc_HelpFeedbackActivity.this, Personal_LoginMainActivity.class);
								startActivity(in);
							}
						}
					}
				};
				// 用户输入需编码后再拼接到查询串中
				String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/feedback?userid=" + Main_HomeActivity.id + "&callno="
						+ Uri.encode(address) + "&content=" + Uri.encode(context);
				// userid comes from the static Main_HomeActivity.id; for example, feedback "a&b"
				// is sent as content=a%26b, so it stays one parameter.
				AsyncLoadingTask loadingTask = new AsyncLoadingTask(loadingUrl, loadingInterface);
				loadingTask.start(1, 1, -1, "");
			}
		}
	}

}
