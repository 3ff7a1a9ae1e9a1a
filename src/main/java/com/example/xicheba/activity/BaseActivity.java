/*
 * Base screen for the app's activities: it wires the top-bar back button and title, and shows
 * toasts and a single modal progress dialog from any thread. Calls made off the main thread are
 * posted as messages to UpdataUIHander, which does the same UI work on the main thread. Each
 * showProgressDialog also starts a 20-second timer thread that hides the dialog and shows a
 * timeout toast unless a newer dialog has replaced it.
 */
package com.example.xicheba.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xicheba.R;

public class BaseActivity extends Activity implements View.OnClickListener {

	// 标题
	private ImageButton btnTopLeft;
	private TextView txtTopMid;
	private TextView txtTopRight;

	// 等待框
	private ProgressDialog mProgressDialog = null;
	private String mProgressTitle = "";
	// 每显示一次等待框加一，先前的超时线程据此知道它的等待框已被替换
	private volatile int mProgressSerial = 0;

	// handler常量 区别于ui
	private static final int UIHandler_ShowToast = 1;
	private static final int UIHandler_ShowDialog = 2;
	private static final int UIHandler_HideDialog = 3;

	@SuppressLint("HandlerLeak")
	Handler UpdataUIHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case UIHandler_ShowToast:
				Toast.makeText(BaseActivity.this, "" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case UIHandler_ShowDialog:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// Indeterminate, non-cancelable dialog; any earlier one is dismissed first so only
				// one is tracked.
				mProgressDialog = ProgressDialog.show(BaseActivity.this,
						mProgressTitle, "" + msg.obj, true, false);
				break;

			case UIHandler_HideDialog:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclasses must call super.onCreate before showProgressDialog, or the dialog title stays
		// empty.
		mProgressTitle = this.getResources().getString(R.string.loading);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Back-button wiring happens only for layouts that contain btnTopLeft.
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		if (btnTopLeft != null) {
			btnTopLeft.setOnClickListener(this);
		}
	}

	// 设置标题
	public void setTopInfo(int midResId) {
		// Requires a layout with txtTopMid to be set already; otherwise this throws a
		// NullPointerException.
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(midResId);
	}

	// 设置标题及右侧按钮
	public void setTopInfo(int midResId, int rightResId) {
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(midResId);

		txtTopRight = (TextView) findViewById(R.id.txtTopRight);
		txtTopRight.setText(rightResId);
		txtTopRight.setVisibility(View.VISIBLE);
		txtTopRight.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTopLeft) {
			finish();
		}
	}

	public String getErrorInfo(String tmpErrorInfo) {
		String errorInfo = tmpErrorInfo;
		// Matches exception class names inside the message text, e.g.
		// "java.net.UnknownHostException: host" becomes the network_disconnect string; any other
		// text is returned unchanged.
		if (tmpErrorInfo.contains("HttpHostConnectException")
				|| tmpErrorInfo.contains("UnknownHostException")) {
			errorInfo = this.getResources().getString(
					R.string.network_disconnect);
		}
		return errorInfo;
	}
	
	//如果是网络连接错误则弹出提示框
		public void showErrorToast(String tmpErrorInfo) {
			if (tmpErrorInfo.contains("HttpHostConnectException")
					|| tmpErrorInfo.contains("UnknownHostException")) {
				showToast(this.getResources().getString(
						R.string.network_disconnect));
			}
		}

	public void showToast(String p_str) {
		// Toasts from other threads go through the handler because a Toast has to be created on a
		// thread with a Looper.
		if (Thread.currentThread().getName().equals("main")) {
			Toast.makeText(BaseActivity.this, p_str, Toast.LENGTH_SHORT).show();
		} else {
			Message msg = new Message();
			msg.what = UIHandler_ShowToast;
			msg.obj = p_str;
			UpdataUIHander.sendMessage(msg);
		}
	}

	public void showProgressDialog(String str) {
		// The serial is taken before the dialog exists, and the timer compares it later: show at 0
		// s (serial 1) and again at 5 s (serial 2), and the first timer at 20 s sees 1 ≠ 2 and
		// does nothing, while the second hides the dialog at 25 s.
		final int serial = ++mProgressSerial;
		if (Thread.currentThread().getName().equals("main")) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			mProgressDialog = ProgressDialog.show(this, mProgressTitle, str,
					true, false);
		} else {
			Message msg = new Message();
			msg.what = UIHandler_ShowDialog;
			msg.obj = str;
			UpdataUIHander.sendMessage(msg);
		}

		new Thread() {
			public void run() {

				try {
					Thread.sleep(20 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (serial == mProgressSerial && mProgressDialog != null && mProgressDialog.isShowing() == true) {
					hideProgressDialog();
					showToast(getResources().getString(R.string.loading_timeout));
				}
			}
		}.start();
	}

	public void hideProgressDialog() {
		if (Thread.currentThread().getName().equals("main")) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} else {
			Message msg = new Message();
			msg.what = UIHandler_HideDialog;
			UpdataUIHander.sendMessage(msg);
		}
	}
}
