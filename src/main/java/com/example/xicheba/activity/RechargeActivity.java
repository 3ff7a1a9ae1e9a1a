/*
 * Tops up the balance. The recharge button refuses input that does not convert to a positive
 * number of fen, and otherwise opens a popup to pick the payment channel. Picking a channel
 * dismisses the popup and calls pay, which hands the typed amount to PaymentService. Only if that
 * call returns true is the amount in fen reported to the server for Main_HomeActivity.user.
 */
package com.example.xicheba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.custom.SelectChargePopupWindow;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import stubpay.PaymentService;

/**
 * 充值: 输入金额, 选择微信或支付宝支付, 支付成功后向服务器保存充值记录
 */
public class RechargeActivity extends BaseActivity {
	private static final String TAG = "RechargeActivity";

	private EditText edtAmount;
	/**
	 * Holds the most recently shown popup so that the item listener can dismiss it.
	 */
	private SelectChargePopupWindow chargePopupWindow;
	private String errorMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_page);
		MainApplication.getInstance().addActivity(this);
		setTopInfo(R.string.recharge);

		edtAmount = (EditText) findViewById(R.id.edtAmount);
		Button btnRecharge = (Button) findViewById(R.id.btnRecharge);
		btnRecharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnRecharge) {
			// Checked before the popup opens, so zero, negative or non-numeric input never reaches
			// a payment channel.
			if (getAmountFen() <= 0) {
				Toast.makeText(this, R.string.recharge_amount_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// itemsOnClick is an instance field initialised with the activity, so it already
			// exists when each new popup is built.
			chargePopupWindow = new SelectChargePopupWindow(this, itemsOnClick);
			chargePopupWindow.showAtLocation((View) findViewById(R.id.recharge_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	// 充值方式弹出框的点击事件
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chargePopupWindow.dismiss();
			// Any other id closes the popup without paying.
			if (v.getId() == R.id.btnWXPay) {
				pay(PaymentService.WECHAT);
			} else if (v.getId() == R.id.btnAliPay) {
				pay(PaymentService.ALIPAY);
			}
		}
	};

	// 输入的金额(元)换算成分, 无效为 0
	private long getAmountFen() {
		try {
			// movePointRight(2) turns yuan into fen and longValue drops any fraction: "12.5" gives
			// 1250, "0.015" gives 1 (1.5 truncated), and "" or "abc" throws NumberFormatException,
			// giving 0.
			return new BigDecimal(edtAmount.getText().toString().trim()).movePointRight(2).longValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void pay(String channel) {
		// Computed before paying: the payment call receives the trimmed text in yuan, while the
		// server receives this value in fen.
		long amount = getAmountFen();
		// A false return means nothing was paid, so no record is sent to the server.
		if (!PaymentService.pay(channel, edtAmount.getText().toString().trim())) {
			Toast.makeText(this, R.string.recharge_unpaid, Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.recharging));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "doAfterLoading, result=" + result);
				hideProgressDialog();
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					Toast.makeText(RechargeActivity.this, R.string.recharge_success, Toast.LENGTH_SHORT).show();
					finish();
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
					Toast.makeText(RechargeActivity.this,
							CommonNetwork.getErrorStringByErrorCode(RechargeActivity.this, result),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(RechargeActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					if (result == 300) {
						Intent in = new Intent();
						in.setClass(RechargeActivity.this, Personal_LoginMainActivity.class);
						startActivity(in);
					}
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				// If the body does not parse, the result stays -1. If status parses but a non-OK
				// reply lacks "message", the parsed status is kept and errorMsg becomes the
				// cannot-connect text.
				int statusCode = -1;
				try {
					JSONObject json = new JSONObject(result);
					statusCode = json.getInt("status");
					if (statusCode != CommonNetwork.HTTP_STATUS_OK) {
						errorMsg = json.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = getString(R.string.service_error_cannot_connect);
				}
				return statusCode;
			}
		};
		// 金额以分为单位
		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/credit/saveCreditRecord?user="
				+ Main_HomeActivity.user + "&amount=" + amount;
		// This request is sent only after PaymentService.pay has returned true.
		new AsyncLoadingTask(loadingUrl, loadingInterface).start(1, 1, -1, "");
	}
}
