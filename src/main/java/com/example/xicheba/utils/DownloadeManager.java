/*
 * Downloads an update package while a progress dialog is shown. showDownloadDialog builds and
 * shows the dialog, then starts a worker thread that streams the URL into a file under external
 * storage. Progress updates and the final result are posted back to the main looper through
 * mHandler, since the dialog and its views may only be touched there. The abort button only sets a
 * flag that the copy loop checks. On success the file is handed to the system installer.
 */
package com.example.xicheba.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.xicheba.R;
import com.example.xicheba.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载: 带进度的对话框, 下载到 Constant.DOWNLOAD_NEW_APK_LOCAL_FILE_CACHE, 完成后交给系统安装.
 */
public class DownloadeManager {
	private static final String TAG = "DownloadeManager";

	private final Activity mActivity;
	private final String mFileName;
	private final String mUrl;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AlertDialog mDialog;
	private ProgressBar mProgressBar;
	/**
	 * Written by the dialog button on the main thread and read by the download thread, hence
	 * volatile.
	 */
	private volatile boolean mCanceled = false;

	public DownloadeManager(Activity activity, String fileName, String url) {
		mActivity = activity;
		mFileName = fileName;
		mUrl = url;
	}

	public void showDownloadDialog() {
		mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		mDialog = new AlertDialog.Builder(mActivity)
				.setTitle(R.string.downloading_update)
				.setView(mProgressBar)
				.setNegativeButton(R.string.abort, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCanceled = true;
					}
				}).create();
		// Back presses and outside touches do not close the dialog; the abort button is the user's
		// way out.
		mDialog.setCancelable(false);
		mDialog.show();
		new Thread() {
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		File apk = new File(Environment.getExternalStorageDirectory().getPath()
				+ Constant.DOWNLOAD_NEW_APK_LOCAL_FILE_CACHE, mFileName);
		boolean done = false;
		try {
			apk.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(apk);
				byte[] buf = new byte[8192];
				long count = 0;
				int len;
				// mCanceled is checked before each read, so an abort takes effect after at most
				// one more buffer is written.
				while (!mCanceled && (len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					count += len;
					// For example 4,096,000 of 8,192,000 bytes gives 50; an unknown length of -1
					// leaves the bar at 0.
					final int progress = total > 0 ? (int) (count * 100 / total) : 0;
					mHandler.post(new Runnable() {
						public void run() {
							mProgressBar.setProgress(progress);
						}
					});
				}
				out.close();
				in.close();
				// A canceled copy leaves done false, so the partial file is not installed.
				done = !mCanceled;
			}
			conn.disconnect();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		final boolean success = done;
		final File file = apk;
		mHandler.post(new Runnable() {
			public void run() {
				mDialog.dismiss();
				if (success) {
					installApk(file);
				} else if (!mCanceled) {
					Toast.makeText(mActivity, R.string.str_class_common_24, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 交给系统安装
	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}
