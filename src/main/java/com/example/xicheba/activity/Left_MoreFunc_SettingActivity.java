/*
 * Settings screen that clears an external cache folder, logs the user out and checks the server
 * for a newer APK. An update check goes from versionUpdateFuncion to DoCheckVersionAsyncTask,
 * which queries the server on a worker thread; analysisVersionCheck fills the static latestVersion
 * and downAPPUrl, and onPostExecute passes the result to doAfterVersionCheck on the UI thread,
 * which may show the update dialog that leads to DownloadeManager. Two static flags,
 * isVersionCheckTaskChecking and isVersionCheckDialogShowing, are shared by all instances and
 * refuse a new check while a task runs or the update dialog is open. Worker-thread errors reach
 * the user by writing errorMsg and posting MSG_SHOW_TOAST to handler.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.account.AccountManager;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.common.Constant;
import com.example.xicheba.common.HttpConnect;
import com.example.xicheba.utils.DataUtil;
import com.example.xicheba.utils.DownloadeManager;

import java.io.File;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Left_MoreFunc_SettingActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "Left_MoreFunc_SettingActivity";
	private ImageButton btnTopLeft;
	private TextView txtTopMid;
	private TextView textViewCleraBuf;
	private TextView textViewCheckUpdate;
	private TextView textViewVersion;
	private Button btnExit;
	/**
	 * When true, it suppresses the empty-version and already-latest toasts so a check can run
	 * silently.
	 */
	private boolean isFirstEntryCheck = false;
	/**
	 * 当前apk版本
	 */
	public String currentVer = "";

	/**
	 * 服务器apk版本
	 */
	public static String latestVersion;

	/**
	 * 下载apk的地址
	 */
	public static String downAPPUrl;

	/**
	 * Created lazily in the logout confirmation handler the first time it is needed.
	 */
	private AccountManager accountManager;
	// 标记是否网络检测更新的task在执行
	public static int isVersionCheckTaskChecking = 0;
	// 结果提示框是否正在显示
	public static int isVersionCheckDialogShowing = 0;

	/**
	 * Written on the worker thread by analysisVersionCheck or doInBackground, then read by handler
	 * when MSG_SHOW_TOAST arrives.
	 */
	private String errorMsg = "";
	/**
	 * Server version string from the last successful parse in doInBackground; showDialog appends
	 * it to the update message.
	 */
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_morefunc_settings);
		MainApplication.getInstance().addActivity(this);
		findViews();
	}

	private void findViews() {
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(R.string.top_normal_manage);

		btnTopLeft.setOnClickListener(this);

		textViewCleraBuf = (TextView) findViewById(R.id.textViewCleraBuf);
		textViewCheckUpdate = (TextView) findViewById(R.id.textViewCheckUpdate);
		//将版本号赋值给版本文本框
		textViewVersion = (TextView) findViewById(R.id.textViewVersion);
		btnExit = (Button) findViewById(R.id.btnExit);

		btnExit.setOnClickListener(this);
		textViewCleraBuf.setOnClickListener(this);
		textViewCheckUpdate.setOnClickListener(this);
		textViewVersion.setOnClickListener(this);
		currentVer = Constant.getAppVersionName(this);
		textViewVersion.setText(getResources().getString(R.string.cur_version)
				+ currentVer);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected static final int MSG_SHOW_TOAST = 1;
	/**
	 * Built with the activity on the UI thread, so messages posted from the task's worker thread
	 * are handled on that thread, where a Toast can be shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.d("ImageHandler","receive message = " + msg.what);
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				Toast.makeText(Left_MoreFunc_SettingActivity.this,
						errorMsg, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTopLeft:
			finish();
			break;

		case R.id.textViewCleraBuf:
			// Asks for confirmation before deleting; the dialog cannot be cancelled, so it ends
			// only through one of its buttons.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Left_MoreFunc_SettingActivity.this);
			builder.setTitle(getResources().getString(
					R.string.clear_buffer));
			builder.setMessage(getResources().getString(
					R.string.need_clear_buffer));
			builder.setNegativeButton(
					getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface,
								int i) {
							// 清除缓存
							String clearPaht = Environment.getExternalStorageDirectory().getPath() + Constant.APP_FILE_CACHE;
							// deleteFile reports nothing, so success is judged afterwards by
							// whether the folder still exists.
							deleteFile(new File(clearPaht));
							if (new File(clearPaht).exists()) {
								Toast.makeText(
										Left_MoreFunc_SettingActivity.this,
										getResources().getString(
												R.string.clear_buffer_fail),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										Left_MoreFunc_SettingActivity.this,
										getResources().getString(
												R.string.clear_buffer_success),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			builder.setPositiveButton(
					getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface,
								int i) {

						}
					});
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;

		case R.id.textViewCheckUpdate:
			// 获取服务器最新版本
			versionUpdateFuncion();
			break;

		case R.id.btnExit:
			ExitApp();
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes depth-first: children are removed before their directory because File.delete fails
	 * on a non-empty directory. A missing path is ignored and failed deletes are silent. For
	 * cache/a.jpg and cache/sub/b.jpg it removes a.jpg, then b.jpg, then sub, then cache.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++) { // 无法列出时 listFiles 返回 null
					deleteFile(files[i]);
				}
			}
			file.delete();

		}
	}

	/**
	 * Logout confirmation: on yes it clears the stored account, calls MainApplication.exit, clears
	 * DataUtil and then starts StartPageActivity from this activity; no does nothing.
	 */
	private void ExitApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Left_MoreFunc_SettingActivity.this);
		builder.setTitle(getResources()
				.getString(R.string.need_exit));
		builder.setMessage(getResources().getString(
				R.string.need_exit_app));

		builder.setNegativeButton(
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						// 清除账号信息
						if (accountManager == null) {
							accountManager = new AccountManager(
									MainApplication.getAppContext());
						}
						accountManager.clearAccount();
						MainApplication.getInstance().exit();
						// 将所有数据清空
						DataUtil.clear();
						Intent intent = new Intent();
						intent.setClass(Left_MoreFunc_SettingActivity.this,
								StartPageActivity.class);
						startActivity(intent);
					}
				});
		builder.setPositiveButton(
				getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	// 版本更新
	public void versionUpdateFuncion() {
		// 如果检测版本更新的task执行中，或者提示对话框显示中，就直接返回，不让进行重复动作
		if (isVersionCheckTaskChecking != 0 || isVersionCheckDialogShowing != 0) {
			// Returns with no message while an earlier check is running or its update dialog is
			// still open.
			return;
		} else {
			// Set before any work so a quick second tap is refused; it is cleared on the else path
			// when no task starts, or later by doAfterVersionCheck.
			isVersionCheckTaskChecking = 1;

			int result = this.doCheckVersionAndUpdate();// 自己更新模块

			if (result == 1) {
				// 异步查地址服务器中最新版本的内容
				final DoCheckVersionAsyncTask checkVerTask = new DoCheckVersionAsyncTask(
						this, currentVer);
				// Each check creates a new cached thread pool and runs the task there rather than
				// on AsyncTask's default executor.
				checkVerTask.executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				isVersionCheckTaskChecking = 0; // 没有启动检测任务
			}
		}
	}

	/**
	 * Reloads currentVer from the installed package and returns 1 when it is non-empty, or 0 after
	 * an optional toast; versionUpdateFuncion starts the network check only on 1.
	 */
	public int doCheckVersionAndUpdate() {
		// 获取当前版本号
		currentVer = Constant.getAppVersionName(this);

		int result = 0;
		if (currentVer == null || currentVer.length() <= 0) // 判断如果当前版本为空
		{
			if (isFirstEntryCheck == false) {
				Toast.makeText(this, R.string.str_ver_cannot_empty,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			result = 1;
		}
		return result;
	}

	/**
	 * Returns HTTP_DATA_EMPTY for null or empty text, HTTP_JSON_ANALYSIS_FAIL for invalid JSON or
	 * a missing key, and otherwise the status field. On HTTP_STATUS_OK it sets latestVersion and
	 * downAPPUrl from resultObject; on any other status it copies message into errorMsg and posts
	 * a toast. It runs on the task's worker thread.
	 */
	private int analysisVersionCheck(String response) {
		int result = CommonNetwork.HTTP_JSON_ANALYSIS_FAIL;

		if (response == null || response.length() <= 0) {
			result = CommonNetwork.HTTP_DATA_EMPTY;
		} else {
			JSONObject json = null;
			try {
				json = new JSONObject(response);

				result = json.getInt("status");

				if (result == CommonNetwork.HTTP_STATUS_OK) {
					JSONObject apkInfo = json.getJSONObject("resultObject");
					latestVersion = apkInfo.getString("version");
					// Example: a dowloadurl of "apk/app.apk" gives serverAddress +
					// "icmsService/apk/app.apk".
					downAPPUrl = CommonNetwork.serverAddress + "icmsService/"
							+ apkInfo.getString("dowloadurl");
				} else // 接口返回错误信息
				{
					errorMsg = json.getString("message");
					handler.sendEmptyMessage(MSG_SHOW_TOAST);

				}
			} catch (JSONException e) {
				result = CommonNetwork.HTTP_JSON_ANALYSIS_FAIL;
				Log.e("json error", e.toString());
			}
		}

		return result;
	}

	/**
	 * 检测版本更新之前对结果提示框显示数据的处理动作
	 */
	private void doBeforeVersionCheck() {
	}

	/**
	 * 发送到服务器取版本更后后，对结果的操作
	 * 
	 * @param result
	 *            结果
	 */
	private void doAfterVersionCheck(int result, String currentVer) {
		Log.d(TAG, "doAfterVersionCheck, " + "result" + result);
		// Cleared first, before any branch or early return, so a new check can start whatever the
		// outcome.
		isVersionCheckTaskChecking = 0;
		// Versions are compared only by exact string equality, so any difference counts as an
		// update, including a server version older than the installed one; "1.0.2" against
		// "1.0.10" shows the dialog.
		if (result == CommonNetwork.HTTP_STATUS_OK) {
			// 发送到服务器取版本更后后，对结果的操作
			if (null == latestVersion) {
				Toast.makeText(
						this,
						getResources().getString(R.string.cannot_get_version),
						Toast.LENGTH_SHORT).show();
			}
			else {
				if (currentVer.equals(latestVersion)) {
					if (isFirstEntryCheck == false) {
						Toast.makeText(this,
								getString(R.string.cur_lasted_version),
								Toast.LENGTH_SHORT).show();
					}
				}
				else {
					// If the activity is closing, no dialog is shown and
					// isVersionCheckDialogShowing stays 0.
					if (isFinishing() == true)
					{
						Log.d(TAG, "doAfterVersionCheck, " + "mycontext.isFinishing,"
								+ "return");
						return;
					} else {
						this.showDialog();
						// Set after the dialog opens and reset by its no button or by
						// doUpgrageApp; while it is 1, versionUpdateFuncion does nothing.
						isVersionCheckDialogShowing = 1;
					}
				}
			}
		} else if (result == 300) {
			// For result 300, the stored account is cleared and the login screen is opened.
			AccountManager accountManager = null;
			if (null == accountManager) {
				accountManager = new AccountManager(
						MainApplication.getAppContext());
			}
			accountManager.clearAccount();
			Intent in = new Intent();
			in.setClass(this, Personal_LoginMainActivity.class);
			startActivity(in);
		}
	}

	/**
	 * Builds the update prompt with the version read in doInBackground in parentheses. Back and
	 * outside touches cannot dismiss it, so it ends only through a button that resets
	 * isVersionCheckDialogShowing.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Left_MoreFunc_SettingActivity.this);
		builder.setTitle(getResources()
				.getString(R.string.update));
		builder.setMessage(getResources().getString(
				R.string.need_update)
				+ "(" + version  + ")");

		builder.setNegativeButton(
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialoginterface, int i) {
						doUpgrageApp();
					}
				});
		builder.setPositiveButton(
				getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						isVersionCheckDialogShowing = 0;
					}
				});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 实现版本更新的地方
	 */
	private void doUpgrageApp() {
		// Clears the dialog flag before handing downAPPUrl and the name xicheba.apk to
		// DownloadeManager.
		isVersionCheckDialogShowing = 0;

		DownloadeManager dm = new DownloadeManager(
				Left_MoreFunc_SettingActivity.this, "xicheba.apk",
				downAPPUrl);
		dm.showDownloadDialog();
	}

	/**
	 * Runs the server version check off the UI thread. Its currentVer is the value captured when
	 * versionUpdateFuncion created it, and it is passed back to doAfterVersionCheck.
	 */
	class DoCheckVersionAsyncTask extends
			AsyncTask<Context, String, Integer> {
		// 根据服务器的最新版本，更新最新app
		public Context context;
		public String currentVer;

		public DoCheckVersionAsyncTask(Context pContext, String currentVer) {
			this.context = pContext;
			this.currentVer = currentVer;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "DoCheckVersionAsyncTask" + ", " + "onPreExecute,"
					+ "currentVer = " + this.currentVer);
			doBeforeVersionCheck();
		}

		@Override
		protected Integer doInBackground(Context... params) {
			// First probes serverIp on a port parsed from a string; the version request is sent
			// only when the probe returns CHECK_NET_SUCCESS.
			Integer resultCode = -1;
			// 连接网络，查看服务器最新版本
			resultCode = CommonNetwork
					.isNetworkUser(context, CommonNetwork.serverIp, Integer
							.parseInt(CommonNetwork.port));

			if (resultCode == CommonNetwork.CHECK_NET_SUCCESS) {
				String url = CommonNetwork.serverAddress + "icmsService/interactiveMobile/apk/getApkVersion";
				String response = HttpConnect.doGet(url);

				// analysisVersionCheck supplies the code that is returned. The second parse below
				// reads resultObject again to set downAPPUrl and version; its JSON errors are only
				// printed and leave the first code unchanged.
				int resultCodeTemp = analysisVersionCheck(response);

				String strResult;
				try {
					// 将转换成JSON对象
					strResult = (new JSONObject(response))
							.getString("resultObject");
					// 得到对象成员相应的属性值

					JSONObject jsonObj = new JSONObject(strResult);
					String apkUrl = jsonObj.getString("dowloadurl");
					apkUrl = CommonNetwork.serverAddress + "icmsService/" + apkUrl;
					downAPPUrl = apkUrl;
					Log.d(TAG, "apkUrl:" + apkUrl);
					version = jsonObj.getString("version");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				resultCode = resultCodeTemp;
			} else if (resultCode == CommonNetwork.UNAVAILABLE_NETWORK
					|| resultCode == CommonNetwork.UNAVAILABLE_HOST
					|| resultCode == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
				// Network-unavailable and host-unreachable codes become a readable message for the
				// toast.
				errorMsg = CommonNetwork.getErrorStringByErrorCode(
						Left_MoreFunc_SettingActivity.this, resultCode);
				handler.sendEmptyMessage(MSG_SHOW_TOAST);
			} else {
				// 连接失败
				handler.sendEmptyMessage(MSG_SHOW_TOAST);
				// Other codes show whatever errorMsg currently holds. Code 300 also clears the
				// account and opens the login screen, as doAfterVersionCheck does.
				if (resultCode == 300) {
					AccountManager accountManager = null;
					if (null == accountManager) {
						accountManager = new AccountManager(
								MainApplication.getAppContext());
					}
					accountManager.clearAccount();
					Intent in = new Intent();
					in.setClass(Left_MoreFunc_SettingActivity.this,
							Personal_LoginMainActivity.class);
					startActivity(in);
				}

			}
			Log.d(TAG, "DoCheckVersionAsyncTask" + ", " + "doInBackground,"
					+ "resultCode = " + resultCode);
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.d(TAG, "DoCheckVersionAsyncTask" + ", " + "onPostExecute,"
					+ "result = " + result);
			// onPostExecute runs on the UI thread, so doAfterVersionCheck can show toasts and
			// dialogs directly.
			doAfterVersionCheck(result, currentVer);
		}
	}
}
