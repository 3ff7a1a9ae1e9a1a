/*
 * Shows one coupon passed in the intent as a QR code, saves that image to external storage and
 * lets the user share it once. onCreate reads the Coupon extra, keeps its id in a static field,
 * builds the QR image with the app logo, and writes it to a jpg named after the id. A tap on the
 * image goes through onClick to showShare, which opens the share panel with that file and then
 * calls useCoupon to report the share to the server. The static hasShared flag refuses further
 * taps while that report runs and after it succeeds.
 */
package com.example.xicheba.activity;

import com.example.xicheba.common.CommonNetwork;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.common.Constant;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.pic.PicUtil;
import com.example.xicheba.unit.Coupon;
import com.example.xicheba.utils.CreateBarCode;

import org.json.JSONException;
import org.json.JSONObject;

public class Left_MyCoupon_DetailInfoActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "Left_MyCoupon_DetailInfoActivity";
	private static String errorMsg;
	private ImageButton btnTopLeft;
	private TextView txtTopMid;
	private ImageView imgCouponId;
	private Coupon mCoupon;
	/**
	 * Static so that the static useCoupon can read it; each onCreate overwrites it with the id of
	 * the coupon now shown.
	 */
	private static String couponId;
	/**
	 * Also static; onCreate resets it to false, doBeforeLoading sets it, doAfterLoading keeps it
	 * only on success.
	 */
	private static boolean hasShared = false;
	/**
	 * Stays empty when the coupon has no id; in that case the image gets no click listener, so
	 * showShare is never reached with an empty path.
	 */
	private String imagePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.left_my_coupon_detail_info_page);
		MainApplication.getInstance().addActivity(this);

		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(R.string.top_coupon_detail);

		btnTopLeft.setOnClickListener(this);

		// Precondition: the intent must carry a Coupon under "info", because getCouponid is called
		// on it with no null check.
		mCoupon = (Coupon) getIntent().getSerializableExtra("info");
		couponId = mCoupon.getCouponid();

		imgCouponId = (ImageView) findViewById(R.id.imgCouponId);
		// 生成二维码BitMap
		Bitmap logoBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo);

		if (couponId != null && !"".equals(couponId) && couponId.length() >= 1) {
			Bitmap bitmap = CreateBarCode.createQRImage(couponId, logoBmp);

			imgCouponId.setImageBitmap(bitmap);
			// For an id of 123 the file is the external storage root, then
			// Constant.PIC_LOCAL_FILE_CACHE, then 123.jpg; showShare hands this same path to the
			// share panel.
			imagePath = Environment.getExternalStorageDirectory().getPath()
					+ Constant.PIC_LOCAL_FILE_CACHE
				+ couponId + ".jpg";
			PicUtil.writeBitmtpToFile(getApplicationContext(), bitmap,
					imagePath);

			imgCouponId.setOnClickListener(this);
		}

		hasShared = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTopLeft) {
			finish();
		} else if (v.getId() == R.id.imgCouponId) {
			// Sharing is refused when the server already marks the coupon with share status "1",
			// or when a report from this screen is running or has succeeded.
			if (mCoupon.getSharestatu().equals("1") || hasShared) {
				Toast.makeText(this,
						getResources().getString(R.string.coupon_has_share),
						Toast.LENGTH_SHORT).show();
			} else {
				showShare(imagePath);
			}

		}
	}

	private void showShare(String imagePath) {
		// url stays empty, so the share text is only the coupon string and the site URL is empty.
		String url = "";

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(getString(R.string.share));

		oks.setText(getString(R.string.xicheba_coupon) + url);
		oks.setImagePath(imagePath);
		oks.setComment(getString(R.string.xicheba_coupon));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);

		// The report starts as soon as show returns; nothing here waits for the user's choice on
		// the panel.
		oks.show(this);
		useCoupon(); // 分享后上报
	}

	/**
	 * 使用优惠券接口
	 */
	public static void useCoupon() {
		// Sends the share report for the static couponId and does nothing when it is null or
		// empty. doBeforeLoading sets hasShared at once so taps during the request are refused;
		// doAfterLoading keeps it true only for HTTP_STATUS_OK, clears it for every other result,
		// and toasts through the application context because this static method has no activity.
		if (couponId != null && !"".equals(couponId) && couponId.length() >= 1) {
			AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
				@Override
				public void doBeforeLoading() {
					hasShared = true;
				}

				@Override
				public void doAfterLoading(int result) {
					Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
					String info;
					if (result == CommonNetwork.HTTP_STATUS_OK) {
						info = MainApplication.getAppContext().getString(R.string.sync_success);
						hasShared = true;
					} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
							|| result == CommonNetwork.UNAVAILABLE_HOST
							|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
						info = MainApplication.getAppContext().getString(R.string.sync_fail);
						hasShared = false;
					} else {
						info = MainApplication.getAppContext().getString(R.string.sync_fail);
						hasShared = false;
					}

					Toast.makeText(MainApplication.getAppContext(), info,
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public int analysisLoadingData(String result) {
					// Returns HTTP_STATUS_OK, the server's own status, or -1 when the body is not
					// JSON or has no "status"; -1 falls into the last branch of doAfterLoading.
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
					} catch (JSONException e) {
						e.printStackTrace();
						errorMsg = MainApplication.getAppContext().getResources().getString(R.string.service_error_cannot_connect);
					}
					return statusCode;
				}
			};
			// The query carries Main_HomeActivity.user and the static couponId.
			String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/discount/sharediscount?user="
					+ Main_HomeActivity.user + "&couponid=" + couponId;

			AsyncLoadingTask task = new AsyncLoadingTask(loadingUrl,
					loadingInterface);
			task.start(1, 1, -1, "");
		}
	}
}
