/*
 * Lets the user claim a coupon and then shows it as a card. A button tap opens a confirmation
 * dialog; confirming sends a request with the stored user and password, and the parse step turns a
 * successful claim into a Coupon in mCoupon. Parsing then sends an empty message to
 * upDateCouponBar, which fills the card views and makes the card open the detail screen.
 * doAfterLoading closes the progress dialog and reports network or server errors, sending a status
 * of 300 to the login screen.
 */
package com.example.xicheba.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.unit.Coupon;

import org.json.JSONException;
import org.json.JSONObject;

public class Left_MyCoupon_GetActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "Left_MyCoupon_GetActivity";
	private Button btnGetMyBQ;

	/**
	 * Set in analysisLoadingData to the server's message and shown by doAfterLoading for results
	 * other than OK and the network codes.
	 */
	private String errorMsg;
	/**
	 * Written by analysisLoadingData when a claim succeeds, read by upDateCouponBar afterwards,
	 * and passed to the detail screen.
	 */
	private Coupon mCoupon;
	
	@SuppressLint("HandlerLeak")
	Handler upDateCouponBar = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String mCouponid = mCoupon.getCouponid();
			String createtimes = mCoupon.getCreatetimes();
			String expiretimes = mCoupon.getExpiretimes();
			
			// A coupon with a null or empty id changes no views.
			if(mCouponid != null && !mCouponid.equals("")){
				TextView txtCouponMount = (TextView)findViewById(R.id.txtCouponMount);
				TextView txtCouponCreateTime  = (TextView)findViewById(R.id.txtCouponCreateTime);
				TextView txtCouponExpireTime = (TextView)findViewById(R.id.txtCouponExpireTime);
				LinearLayout coupon_layout = (LinearLayout) findViewById(R.id.coupon_layout);
				ViewGroup couponView= (ViewGroup) findViewById(R.id.couponView);
				
				couponView.setVisibility(View.VISIBLE);
				txtCouponMount.setText(mCoupon.getAmount());
				txtCouponCreateTime.setText(createtimes);
				txtCouponExpireTime.setText(expiretimes);
				coupon_layout.setBackgroundResource(R.drawable.coupon_unused);
				coupon_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Left_MyCoupon_GetActivity.this,Left_MyCoupon_DetailInfoActivity.class );
						// Same key that Left_MyCoupon_DetailInfoActivity reads its Coupon from.
						intent.putExtra("info", mCoupon);
						startActivity(intent);
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.left_my_coupon_get_page);
		MainApplication.getInstance().addActivity(this);
		findViews();
	}

	private void findViews() {
		setTopInfo(R.string.left_my_coupon);

		btnGetMyBQ = (Button) findViewById(R.id.btnGetMyBQ);

		btnGetMyBQ.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Base class handling runs first; this class reacts only to btnGetMyBQ.
		super.onClick(v);
		if (v.getId() == R.id.btnGetMyBQ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Left_MyCoupon_GetActivity.this);
			builder.setTitle(getString(R.string.hint));
			builder.setMessage(getString(R.string.get_coupon_hint));
			// The button labelled yes sits in the negative slot and is the one that starts the
			// claim; the no button in the positive slot does nothing.
			builder.setNegativeButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface,
								int i) {
							AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
								@Override
								public void doBeforeLoading() {
									showProgressDialog(getString(R.string.getting_coupon));
								}

								@Override
								public void doAfterLoading(int result) {
									Log.d(TAG,"startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
									hideProgressDialog();
									// Success needs nothing here: the card is drawn by
									// upDateCouponBar, triggered from the parse step.
									if (result == CommonNetwork.HTTP_STATUS_OK) {
									} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
											|| result == CommonNetwork.UNAVAILABLE_HOST
											|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
										Toast.makeText(
												Left_MyCoupon_GetActivity.this, CommonNetwork.getErrorStringByErrorCode(
												Left_MyCoupon_GetActivity.this,result),
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(Left_MyCoupon_GetActivity.this, errorMsg,
												Toast.LENGTH_LONG).show();
										// A status of 300 also opens the login screen after the
										// message.
										if (result == 300) {
											Intent in = new Intent();
											in.setClass(
													Left_MyCoupon_GetActivity.this,
													Personal_LoginMainActivity.class);
											startActivity(in);
										}
									}
								}

								@Override
								public int analysisLoadingData(String result) {
									// Stays -1 only when parsing fails before "status" is read.
									int statusCode = -1;
									try {
										JSONObject json = new JSONObject(result);
										int status = json.getInt("status");
										if (status == CommonNetwork.HTTP_STATUS_OK) {
											statusCode = CommonNetwork.HTTP_STATUS_OK;
										} else {
											errorMsg = json.getString("message");
											statusCode = status;
										}
										// resultObject is read even when the status is not OK; if
										// it is missing, the JSONException goes to the catch,
										// which keeps the server message because statusCode is no
										// longer -1.
										JSONObject jsonInfo = (JSONObject) json.get("resultObject");
										// "0" does nothing, "1" builds the coupon from "discount"
										// and triggers the card update, "2" shows the failure
										// text; any other value does nothing.
										if (jsonInfo.getString("blstatu").equals("0")) {

										} else if (jsonInfo.getString("blstatu").equals("1")) {
											//领取优惠券
											mCoupon = new Coupon((JSONObject) jsonInfo.get("discount"));
											upDateCouponBar.sendEmptyMessage(0);
										} else if (jsonInfo.getString("blstatu").equals("2")) {
											showToast(getString(R.string.get_coupon_fail));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										if (statusCode == -1) { // 服务器的错误信息没有 resultObject，保留其 message
											errorMsg = getResources().getString(
													R.string.service_error_cannot_connect);
										}
									}
									return statusCode;
								}
							};

							// The query string carries the static user and pwd from
							// Main_HomeActivity.
							String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/discount/getdiscount?user="
										+ Main_HomeActivity.user
										+ "&pwd=" + Main_HomeActivity.pwd;

							AsyncLoadingTask task = new AsyncLoadingTask(loadingUrl, loadingInterface);
							task.start(1, 1, -1, "");
						}
					});
			builder.setPositiveButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface,
								int i) {

						}
					});
			Dialog dialog = builder.create();
			// Back and outside taps do not close the dialog, so one of its two buttons must be
			// pressed.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
}
