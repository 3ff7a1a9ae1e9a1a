/*
 * Shows the "more" menu, which opens the service, help, about and settings pages or the app
 * market, and runs an update check against the server. versionUpdateFuncion reads the installed
 * version name and starts DoCheckVersionAsyncTask; its background step asks the server for the
 * latest version and download URL, and onPostExecute passes the code to doAfterVersionCheck, which
 * shows an update dialog, a toast or the login page. Two static flags, shared by every instance,
 * stop a second check or dialog while one is running or shown. Errors found off the UI thread
 * reach the user through handler, which toasts errorMsg.
 */
package com.example.xicheba.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.account.AccountManager;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.common.Constant;
import com.example.xicheba.common.HttpConnect;
import com.example.xicheba.utils.DownloadeManager;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Left_MoreFuncActivity extends Activity implements View.OnClickListener
{
	/**
	 * The only message handler acts on; it shows errorMsg as a long toast.
	 */
	protected static final int MSG_SHOW_TOAST = 1;

	private String TAG = "Left_MoreFuncActivity";
	
	private ImageButton btnTopLeft;
	private TextView txtTopMid;
	
	private TextView txtService, txtHelp, txtJudge, txtAbout, txtUpdate, txtSettings;
	
	/**
	 * When true, the "version name empty" and "already latest" toasts are suppressed; nothing in
	 * this class sets it, so both are shown.
	 */
	private boolean isFirstEntryCheck = false;

	/**
	 * Static, so it outlives this activity and is seen by every instance; set to 1 before a check
	 * and cleared in doAfterVersionCheck, or at once if no check could start.
	 */
	public static int isVersionCheckTaskChecking = 0;//是否正在获取apk版本信息    1-正在获取  0-没有获取
	/**
	 * Set to 1 once the update dialog is shown and back to 0 by either dialog button; the dialog
	 * cannot be cancelled, so a button is the only way to clear it.
	 */
	public static int isVersionCheckDialogShowing = 0;//是否正在显示版本检测下载dialog 1-正在显示   0-没有显示
	
	public String message, currentVer = "";
	/**
	 * Static, so the last server values persist across instances; latestVersion stays null until
	 * some check has parsed one.
	 */
	public static String downAPPUrl, latestVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_more_func_page);
		MainApplication.getInstance().addActivity(this);
		
		findView();
	}

	private void findView()
	{
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(R.string.top_more);

		btnTopLeft.setOnClickListener(this);

		txtService = (TextView) findViewById(R.id.txtService);
		txtHelp = (TextView) findViewById(R.id.txtHelp);
		txtJudge = (TextView) findViewById(R.id.txtJudge);
		txtAbout = (TextView) findViewById(R.id.txtAbout);
		txtUpdate = (TextView) findViewById(R.id.txtUpdate);
		txtSettings = (TextView) findViewById(R.id.txtSettings);
		
		txtSettings.setOnClickListener(this);
		txtService.setOnClickListener(this);
		txtHelp.setOnClickListener(this);
		txtJudge.setOnClickListener(this);
		txtAbout.setOnClickListener(this);
		txtUpdate.setOnClickListener(this);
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
		if (v.getId() == R.id.txtService) {
			
			Intent i = new Intent();
			i.setClass(this, Left_MoreFunc_ServiceProtocolsActivity.class);
			startActivity(i);
			
		} else if (v.getId() == R.id.txtHelp) {
			
			Intent i = new Intent();
			i.setClass(this, Left_MoreFunc_HelpFeedbackActivity.class);
			startActivity(i);
			
		} else if (v.getId() == R.id.txtJudge) {
			
			// The market intent for this package is started only if Constant.judgeMarket accepts
			// it; otherwise a toast reports the failure.
			Intent marketIntent = Constant.getCallMarketIntent(this, getPackageName());
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Constant.judgeMarket(this, marketIntent)) {
				startActivity(marketIntent);
			} else {
				Toast.makeText(this, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
			}
			
		} else if (v.getId() == R.id.txtAbout) {
			
			Intent i = new Intent();
			i.setClass(this, Left_MoreFunc_AboutActivity.class);
			startActivity(i);
			
		} else if (v.getId() == R.id.txtUpdate) {
			
			versionUpdateFuncion();

		} else if (v.getId() == R.id.btnTopLeft) {
			
			finish();
			
		}  else if (v.getId() == R.id.txtSettings) {
			
			Intent i = new Intent();
			i.setClass(this, Left_MoreFunc_SettingActivity.class);
			startActivity(i);
			
		}
	}
	
	/**
	 * Runs only when neither a check nor an update dialog is in progress, and raises the checking
	 * flag first so taps are ignored until doAfterVersionCheck clears it.
	 */
	public void versionUpdateFuncion()
	{
		if (isVersionCheckTaskChecking == 0 && isVersionCheckDialogShowing == 0) {
			isVersionCheckTaskChecking = 1;
			int result = doCheckVersionAndUpdate();
			if (result == 1) {
				DoCheckVersionAsyncTask checkVerTask = new DoCheckVersionAsyncTask(Left_MoreFuncActivity.this, currentVer);
				checkVerTask.executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				isVersionCheckTaskChecking = 0; // 没有启动检测任务
			}
		}
	}
	
	/**
	 * Stores the installed version name in currentVer and returns 1 when it is non-empty, else 0
	 * with an optional toast; only 1 lets the network task start.
	 */
	public int doCheckVersionAndUpdate()
	{
		int result = 0;
		currentVer = Constant.getAppVersionName(this);
		if (currentVer != null && currentVer.length() > 0) {
			result = 1;
		} else {
			if (!isFirstEntryCheck) {
				Toast.makeText(this, R.string.str_ver_cannot_empty, Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}
	
	/**
	 * Runs on the background thread. Returns HTTP_DATA_EMPTY for a null or empty body,
	 * HTTP_JSON_ANALYSIS_FAIL when parsing throws, and otherwise the server's status field; an OK
	 * status stores latestVersion and downAPPUrl, and any other stores the server message and
	 * posts the toast.
	 */
	private int analysisVersionCheck(String result)
	{
		int statusCode = CommonNetwork.HTTP_STATUS_OK;
		if (result != null && result.length() > 0) {
			try {
				JSONObject json = new JSONObject(result);
				statusCode = json.getInt("status");
				if (statusCode == CommonNetwork.HTTP_STATUS_OK) {
					JSONObject apkInfo = json.getJSONObject("resultObject");
					latestVersion = apkInfo.getString("version");				
					
					downAPPUrl = CommonNetwork.serverAddress + "icmsService/" + apkInfo.getString("dowloadurl");
				} else {
					errorMsg = json.getString("message");
					handler.sendEmptyMessage(MSG_SHOW_TOAST);
				}
			} catch (JSONException e) {
				Log.e("json error", e.toString());
				statusCode = CommonNetwork.HTTP_JSON_ANALYSIS_FAIL;
			}
		} else {
			statusCode = CommonNetwork.HTTP_DATA_EMPTY;//返回结果为空
		}
		return statusCode;
	}
	
	/**
	 * Inner class, so it writes the activity's handler, errorMsg, version and static fields
	 * directly; currentVer is captured when the task is created.
	 */
	class DoCheckVersionAsyncTask extends AsyncTask<Context, String, Integer>
	{
		public String currentVer;
		public Context context;
		public DoCheckVersionAsyncTask(Context pContext, String currentVer)
		{
			context = pContext;
			this.currentVer = currentVer;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Log.d(TAG, "DoCheckVersionAsyncTask, onPreExecute,currentVer = " + currentVer);
			doBeforeVersionCheck();
		}

		@Override
		protected Integer doInBackground(Context... arg0)
		{
			Integer resultCode = -1;
			
			// The reachability check comes first; the port is held as a string and parsed here, so
			// a non-numeric value throws before any request.
			resultCode = CommonNetwork.isNetworkUser(context, CommonNetwork.serverIp, Integer.parseInt(CommonNetwork.port));
			if (resultCode == CommonNetwork.CHECK_NET_SUCCESS) {
				String url = CommonNetwork.serverAddress + "icmsService/interactiveMobile/apk/getApkVersion";
				
				String getResult = HttpConnect.doGet(url);
				
				// The status from analysisVersionCheck becomes the task's result; the parse below
				// fills version for the dialog text and sets downAPPUrl again.
				resultCode = analysisVersionCheck(getResult);
				try {
					String resultObject = new JSONObject(getResult).getString("resultObject");
					JSONObject resutlJson = new JSONObject(resultObject);
					String apkUrl = resutlJson.getString("dowloadurl");
					apkUrl = CommonNetwork.serverAddress + "icmsService/" + apkUrl;
					downAPPUrl = apkUrl;
					Log.d(TAG, "apkUrl:" + apkUrl);
					version = resutlJson.getString("version");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (resultCode != CommonNetwork.UNAVAILABLE_NETWORK
					&& resultCode != CommonNetwork.UNAVAILABLE_HOST
					&& resultCode != CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
				handler.sendEmptyMessage(MSG_SHOW_TOAST);
				// A code of 300 clears the stored account and opens the login page, the same
				// handling doAfterVersionCheck gives it.
				if (resultCode == 300) {
					AccountManager accountManager = null;
					if (accountManager == null) {
						accountManager = new AccountManager(MainApplication.getAppContext());
					}
					accountManager.clearAccount();
					Intent in = new Intent();
					in.setClass(Left_MoreFuncActivity.this, Personal_LoginMainActivity.class);
					startActivity(in);
				}
			} else {
				errorMsg = CommonNetwork.getErrorStringByErrorCode(Left_MoreFuncActivity.this, resultCode);
				handler.sendEmptyMessage(MSG_SHOW_TOAST);
			}
			
			Log.d(TAG, "DoCheckVersionAsyncTask, doInBackground,resultCode = " + resultCode);
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			Log.d(TAG, "DoCheckVersionAsyncTask, onPostExecute,result = " + result);
			doAfterVersionCheck(result, currentVer);
		}
	}
	
	private void doBeforeVersionCheck(){
	}
	
	/**
	 * Runs on the UI thread after the task and clears the checking flag first so another check can
	 * start. For an OK result, a null latestVersion gives a toast, a different one opens the
	 * update dialog unless the activity is finishing, and an equal one reports the latest version.
	 */
	private void doAfterVersionCheck(int result, String currentVer) {
		Log.d(TAG, "doAfterVersionCheck, result" + result);
		isVersionCheckTaskChecking = 0;
		if(result == CommonNetwork.HTTP_STATUS_OK) {
			if (latestVersion == null) {
				Toast.makeText(this, getResources().getString(R.string.cannot_get_version), Toast.LENGTH_SHORT)
						.show();
			} else if (!currentVer.equals(latestVersion)) {
				 if (isFinishing()) {
					Log.d(TAG, "doAfterVersionCheck, mycontext.isFinishing,return");
				 } else {
					 showDialog();
					 isVersionCheckDialogShowing = 1;
				 }
			} else {
				if(!isFirstEntryCheck) {
					Toast.makeText(this, getResources().getString(R.string.cur_lasted_version), Toast.LENGTH_SHORT).show();
				}
			}
			
		} else if(result == 300) {
			
			AccountManager accountManager = null;
			if(accountManager == null) {
				accountManager = new AccountManager(MainApplication.getAppContext());
			}
			accountManager.clearAccount();
			
			Intent in = new Intent();
			in.setClass(Left_MoreFuncActivity.this, Personal_LoginMainActivity.class);
			startActivity(in);
			
		}
	}
	
	public void showDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.update));
		builder.setMessage(getResources().getString(R.string.need_update)+"("+version+")");
		
		// The negative button, labelled yes, starts the download; the positive one, labelled no,
		// only clears the dialog flag.
		builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				doUpgrageApp();
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				isVersionCheckDialogShowing = 0;
			}
		});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Clears the dialog flag and hands the stored downAPPUrl, with the file name xicheba.apk, to
	 * DownloadeManager.
	 */
	private void doUpgrageApp()
	{
		isVersionCheckDialogShowing = 0;
		DownloadeManager dm = new DownloadeManager(Left_MoreFuncActivity.this, "xicheba.apk", downAPPUrl);
		dm.showDownloadDialog();
	}
	
	private String errorMsg = "";
	private String version = "";
	/**
	 * Created with the activity on the UI thread, so messages posted from the background task are
	 * handled there and can show toasts.
	 */
	private Handler handler = new Handler(){  
        
        public void handleMessage(Message msg){  
              
        super.handleMessage(msg);  
        // 此处可以更新UI  
              
        Log.d("ImageHandler", "receive message = " + msg.what);  
        switch (msg.what) {  
            
        case MSG_SHOW_TOAST:
            
            Toast.makeText(Left_MoreFuncActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            
            break;  
        }  
        }  
    }; 
}
