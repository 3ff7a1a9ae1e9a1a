/*
 * Runs the app's home screen: a sliding side menu, an auto-scrolling banner of server images,
 * account balance and unhandled-violation counts, a city label driven by location, shortcut
 * buttons, sharing, a call-service dialog and an app version check. onCreate wires the views,
 * reads login extras, builds the menu and starts the banner, version and violation requests.
 * onResume re-locates and refreshes the balance. Network callbacks write results into shared
 * fields such as errorMsg and myWebImagePageList, then hand view updates to the Handler fields,
 * which run on the main thread. The static fields at class level hold the session user, the last
 * location and the version-check flags, so every instance of this activity shares them.
 */
package com.example.xicheba.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.account.AccountManager;
import com.example.xicheba.cityselect.CitySelectActivity;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.common.Constant;
import com.example.xicheba.common.HttpConnect;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.custom.MainSlidingMenuFragment;
import com.example.xicheba.pic.AsynImageLoader;
import com.example.xicheba.pic.FileUtil;
import com.example.xicheba.unit.UserInfo;
import com.example.xicheba.unit.Violation;
import com.example.xicheba.utils.DataUtil;
import com.example.xicheba.utils.DownloadeManager;
import com.example.xicheba.utils.LocationUtil;
import com.example.xicheba.utils.Util;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main_HomeActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = "Main_HomeActivity";
	private ImageButton btnL, btnM, btnR;// 三个提示按钮
	private Button txtAddress; // 当前城市地址
	/**
	 * Holds "xxx" until location reports a city; onResume and the location callback both treat
	 * "xxx" as "no city yet".
	 */
	private String address = "xxx"; // 当前定位城市
	/**
	 * Once set, later location callbacks no longer touch the city label, so the city is taken from
	 * location at most once per activity instance.
	 */
	private boolean hasUpdateCity = false; // UI城市是否已经更新过
	private boolean noLocationInfo = false; // 是否有了定位城市
	private boolean noAddressInfo = false; // 是否有了定位街道
	/**
	 * Shared by every network callback below; each failing parse overwrites it, and the Toast
	 * shows whichever message was written last.
	 */
	private String errorMsg = "";

	private TextView txtYuE, txtJiFen, txtWeiZhangInfo;
	private Button butttonWashCar;
	private ImageButton buttonPersonInfo;
	private LinearLayout violations, moneyCanUse;
	private ImageView imgAlphaCover;
	private ImageButton imgTingChe, imgShiTing, imgXiCheQuan, imgJiFen;
	/**
	 * Request code for CitySelectActivity; onActivityResult matches on it to read the chosen city.
	 */
	private static final int REQUSET = 0; // 请求码

	/**
	 * Only id, user and pwd are filled in this class, from the launch extras in onCreate; user is
	 * sent in the balance URL and passed on to the wash-car screen.
	 */
	public static String id = "";
	public static String user = "";
	public static String pwd = "";
	public static String name = "";
	public static String regtime = "";
	public static String accountvalide = "";
	public static String tradetime = "";
	public static String tradenumber = "";
	public static String tradeamount = "";
	public static String accountbalance = "";
	public static String tradetype = "";
	public static String tradeplace = "";

	/**
	 * Stay 0 until a location callback accepts a city, so the map searches in onClick use 0,0
	 * before that.
	 */
	public static double latitude = 0;
	public static double longitude = 0;

	private static final int DIALOG_CHANGE_TO_LOCATION_MESSAGE = 1;
	private static final int DIALOG_CALL_SERVICE = 2;

	private Resources resources;

	// 1、轮播图片相关变量
	private AsynImageLoader imageLoaderInstance;
	/**
	 * These codes belong to the banner handler; MSG_SHOW_TOAST also equals 1, but it is sent only
	 * to mHandler and handlerVersion, so the equal values do not clash.
	 */
	protected static final int MSG_UPDATE_IMAGE = 1;
	protected static final int MSG_KEEP_SILENT = 2;
	protected static final int MSG_BREAK_SILENT = 3;
	protected static final int MSG_PAGE_CHANGED = 4;
	protected static final int MSG_UPDATE_LOCATION = 5;
	// 轮播间隔时间
	protected static final long MSG_DELAY = 3000;
	/**
	 * One dot per banner page; setImageBackground marks the dot whose index equals the page
	 * position modulo the list size.
	 */
	private ImageView[] tips;
	protected ViewGroup group;
	/**
	 * Relative image paths from the server; they are joined to serverAddress + "icmsService" when
	 * loading. Each index matches the same index in myTextBannerImageViews.
	 */
	public List<String> myWebImagePageList = new ArrayList<String>();
	public List<ImageView> myTextBannerImageViews = new ArrayList<ImageView>();
	protected ViewPager myviewpager;

	private boolean tempLogin = false; // 是否临时登陆

	/**
	 * Drives the banner auto-scroll. Any incoming message first drops pending MSG_UPDATE_IMAGE
	 * messages, so at most one advance stays queued and a drag (MSG_KEEP_SILENT) or page change
	 * cancels it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.d("ImageHandler", "receive message = " + msg.what);
			if (handler.hasMessages(MSG_UPDATE_IMAGE)) {
				Log.d("quan", "Home Page Handler removeMessages = " + msg.what);
				handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			Log.d("quan", "Home Page Handler = " + msg.what);
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// Advancing does not queue the next advance; that comes from the SCROLL_STATE_IDLE
				// branch of MyPageChangeListener once the scroll settles.
				myviewpager.setCurrentItem(myviewpager.getCurrentItem() + 1);
				break;
			case MSG_KEEP_SILENT:
				break;
			case MSG_BREAK_SILENT:
				handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			}
		}
	};
	/**
	 * Serves two jobs: what 0 clears the double-back-to-exit flag 2 s after the first press, and
	 * MSG_SHOW_TOAST builds the banner once doLoadingResources has filled the URL list.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0)
				isExit = false;
			else if (msg.what == MSG_SHOW_TOAST)
				initConvertView();
		};
	};
	/**
	 * Sets text on the main thread for upDateUI; msg.what is the target view id and msg.obj its
	 * text, so only txtYuE and txtWeiZhangInfo are handled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler UpdateUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String textInfo = msg.obj.toString();
			switch (msg.what) {
			case R.id.txtYuE:
				txtYuE.setText(textInfo);
				break;
			case R.id.txtWeiZhangInfo:
				// The stored copy is what onResume shows at once, before the next violation query
				// finishes.
				txtWeiZhangInfo.setText(textInfo);
				// 保留一份在手机里
				DataUtil.setData("UI_STRING_MAINHOME_VIOLANTION", textInfo);
				break;
			}
		}
	};
	/************************* 版本检测功能 **********************/
	public static String latestVersion; // 要升级的最新版本,全局变量
	/**
	 * Set false here and not changed in this class, so the "can't read version" and "already
	 * latest" toasts are shown.
	 */
	private boolean isFirstEntryCheck = false; // 是否首次进入检测，如果是则不弹框
	public String currentVer = "";
	private String version = "";

	/**
	 * Order matters. Views must exist before findViews. tempLogin must be read from the extras
	 * before initSlidingMenu, which uses it to choose the touch mode. The banner request runs for
	 * every login, while the version check and violation query run only for a full login.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.main_page);
		findViews();// 初始化控件
		// Finishes the activities tracked by MainApplication before registering this one, so the
		// home screen becomes the only tracked activity.
		MainApplication.getInstance().exit(); // 干掉所有的界面
		MainApplication.getInstance().addActivity(this);// 把主界面加入到栈中，方便管理
		hasUpdateCity = false;
		// 获取启动参数
		Intent intent = getIntent();
		// With no extras the static id, user and pwd keep their earlier values, and tempLogin
		// stays false.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
			user = bundle.getString("user");
			pwd = bundle.getString("pwd");
			tempLogin = bundle.getBoolean("templogin", false);
		}
		resources = getBaseContext().getResources();
		initSlidingMenu();
		// 获取轮播图片
		doLoadingResources();

		if (!tempLogin) {
			// 1、检测APP更新
			versionUpdateFuncion();

			// 2、如果满足查询违章条件，开启查询服务
			if (DataUtil.canCheckViolation()) {
				// Plate, vehicle id number and city come from DataUtil storage and go straight
				// into the query URL below.
				String plateNumber = DataUtil.getData("CARINFO_PLATE_NUM");
				String vehicleIdNumber = DataUtil
						.getData("CARINFO_VEHICLE_ID_NUM");
				String selectCityName = DataUtil.getData("CARINFO_CITY");

				AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

					@Override
					public void doBeforeLoading() {

					}

					@Override
					public void doAfterLoading(int result) {
						Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result="
								+ result);
						// Connection-level codes get CommonNetwork's own text; any other failure
						// shows errorMsg, which analysisLoadingData filled from the reply's
						// "reason" or with the service-error string.
						if (result != CommonNetwork.HTTP_STATUS_OK) {
							if (result == CommonNetwork.UNAVAILABLE_NETWORK
									|| result == CommonNetwork.UNAVAILABLE_HOST
									|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) { // 其中网络服务异常单独处理
								Toast.makeText(
										Main_HomeActivity.this,
										CommonNetwork
												.getErrorStringByErrorCode(
														Main_HomeActivity.this,
														result), Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(Main_HomeActivity.this,
										errorMsg, Toast.LENGTH_LONG).show();
							}
						}

					}

					@Override
					public int analysisLoadingData(String result) {
						// Stays -1 only when JSON parsing fails; an error_code of 0 maps to
						// HTTP_STATUS_OK, and a nonzero error_code is returned as is.
						int intStatus = -1;
						JSONObject jasonObject;
						try {
							jasonObject = new JSONObject(result);
							int error_code = jasonObject
									.getInt("error_code");

							if (error_code == 0) {
								intStatus = CommonNetwork.HTTP_STATUS_OK;
								String jaonStrUserinfo = jasonObject
										.getString("result");
								JSONObject json = new JSONObject(
										jaonStrUserinfo);
								JSONArray violationJsonArray = json
										.getJSONArray("lists");
								int violationUnHanderCount = 0;

								// Counts entries whose handled text equals
								// R.string.violation_unhander; for example, three entries of which
								// two match give "2".
								for (int i = 0; i < violationJsonArray
										.length(); i++) {
									Violation violation = new Violation(
											(JSONObject) violationJsonArray
													.get(i));
									if (violation.getHandled().equals(
											getString(R.string.violation_unhander)))
										violationUnHanderCount++;
								}
								// Sent through upDateUI, which lets UpdateUI set the text and also
								// store it for the next onResume.
								upDateUI(R.id.txtWeiZhangInfo, "" + violationUnHanderCount);

								return intStatus;
							} else {
								errorMsg = jasonObject.getString("reason");
								intStatus = error_code;
								return intStatus;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMsg = getResources().getString(R.string.service_error_cannot_connect);
							Log.d(TAG, Util.getLineInfo() + e.toString());
						}
						return intStatus;
					}
				};
				// The plate number, vehicle id and city are joined into the query string as they
				// are, with fixed engineNumber and hpzl values.
				String loadingUrl = CommonNetwork.haoServiceAddress + "weizhang/EasyQuery?plateNumber="
						+ plateNumber
						+ "&engineNumber=0000&vehicleIdNumber="
						+ vehicleIdNumber
						+ "&cityName="
						+ selectCityName
						+ "&hpzl=02&key=YOUR_HAOSERVICE_KEY";
				new AsyncLoadingTask(loadingUrl, loadingInterface).start(
						1, 1, -1, "");

			}
		}

	}

	/**
	 * Must run after setContentView. It binds every clickable view to this activity's onClick and
	 * fills the city button from the stored selected city.
	 */
	public void findViews() {
		imgTingChe = (ImageButton) findViewById(R.id.layTingChe);
		imgShiTing = (ImageButton) findViewById(R.id.layShiTing);
		imgXiCheQuan = (ImageButton) findViewById(R.id.layXiCheQuan);
		imgJiFen = (ImageButton) findViewById(R.id.layJiFen);
		// 违章和余额
		violations = (LinearLayout) findViewById(R.id.violations);
		violations.setOnClickListener(this);
		moneyCanUse = (LinearLayout) findViewById(R.id.moneyCanUse);
		moneyCanUse.setOnClickListener(this);
		txtYuE = (TextView) findViewById(R.id.txtYuE);
		txtYuE.setOnClickListener(this);
		txtJiFen = (TextView) findViewById(R.id.txtJiFen);
		txtJiFen.setOnClickListener(this);
		txtWeiZhangInfo = (TextView) findViewById(R.id.txtWeiZhangInfo);

		butttonWashCar = (Button) findViewById(R.id.butttonWashCar);
		butttonWashCar.setOnClickListener(this);
		// 按钮点击事件
		imgTingChe.setOnClickListener(this);
		imgShiTing.setOnClickListener(this);
		imgXiCheQuan.setOnClickListener(this);
		imgJiFen.setOnClickListener(this);
		// 按钮
		btnL = (ImageButton) findViewById(R.id.radio_left);
		btnM = (ImageButton) findViewById(R.id.radio_mid);
		btnR = (ImageButton) findViewById(R.id.radio_right);
		btnL.setOnClickListener(this);
		btnM.setOnClickListener(this);
		btnR.setOnClickListener(this);
		buttonPersonInfo = (ImageButton) findViewById(R.id.buttonPersonInfo);
		// 用户定位的城市
		txtAddress = (Button) findViewById(R.id.txtCurrentLocation);
		txtAddress.setOnClickListener(this);
		// Shows the last chosen city at once, before location or the city picker answer.
		DataUtil.setViewText("LOCATION_SELECT_CITY", txtAddress);
		// 个人头像
		buttonPersonInfo.setOnClickListener(this);
		// 阴影
		imgAlphaCover = (ImageView) findViewById(R.id.imgAlphaCover);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The "city" extra is shown and also stored as LOCATION_SELECT_CITY, which the location
		// callback later compares against.
		if (requestCode == REQUSET) {
			if (resultCode == RESULT_OK) {
				String cityName = data.getStringExtra("city");
				txtAddress.setText(cityName);
				DataUtil.setData("LOCATION_SELECT_CITY", cityName);
			}
		}
	}

	/**
	 * The location callback can change the city label; it acts only on the first usable city and
	 * stores latitude and longitude for the map searches. For a temporary login only location
	 * runs. Otherwise cached balance and violation texts are shown, then a background balance
	 * query refreshes them.
	 */
	@Override
	protected void onResume() {

		// 1、定位到底是哪个城市的
		LocationUtil.locate(new LocationUtil.onLocationListener() {

			@Override
			public void onLocationResult(LocationUtil locationUtil) {
				try {
					if (locationUtil.isLocSuccess()) {
						address = locationUtil.getCity();
						// When the city is null, the "cannot get position" toast and the smaller
						// label appear only once, guarded by noAddressInfo.
						if (!hasUpdateCity && address == null) {
							if (!noAddressInfo) {
								noAddressInfo = true;
								Toast.makeText(
										MainApplication.getAppContext(),
										getString(R.string.cannot_get_positon),
										Toast.LENGTH_SHORT).show();
								txtAddress
										.setText(getString(R.string.no_positon_info));
								txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
							}
						} else if (!hasUpdateCity && address != null
								&& address.length() > 1
								&& !address.equals("xxx")) {
							// From here on, location results are ignored for the label; the
							// coordinates kept are those of this first accepted fix.
							hasUpdateCity = true;
							latitude = locationUtil.getLatitude();
							longitude = locationUtil.getLongitude();
							// With no stored choice, the located city is shown and stored. With a
							// different stored choice, the user is asked through
							// DIALOG_CHANGE_TO_LOCATION_MESSAGE whether to switch.
							if (DataUtil.isEmpty("LOCATION_SELECT_CITY")) {
								txtAddress.setText(address);
								txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
								DataUtil.setData("LOCATION_SELECT_CITY",
										address);
							} else {// 如果不相等提示定位城市和选择城市不相同
								if (!address.equals(DataUtil
										.getData("LOCATION_SELECT_CITY"))) {
									showDialog(DIALOG_CHANGE_TO_LOCATION_MESSAGE);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure inside the callback is printed and only marks errorMsg; the
					// label keeps its previous text.
					errorMsg = "Exception";
				}

			}

		});
		// 2、其他任何信息更新，采用异步后台更新的方式
		if (tempLogin) {
			// Both branches call super.onResume; the temporary-login branch skips the cached
			// values and the balance request.
			super.onResume();
		} else {
			// 显示本地保存的数据
			DataUtil.setViewText("USERINFO_BALANCE", txtYuE);
			// Shows values stored by the last successful query, so the screen is filled before the
			// network replies.
			DataUtil.setViewText("UI_STRING_MAINHOME_VIOLANTION",
					txtWeiZhangInfo);

			// 获取当前的定位信息
			if (txtAddress.getText().equals("xxx")) {
				// Only when the button still shows "xxx" is it filled from the stored located city
				// and then the stored selected city.
				DataUtil.setViewText("LOCATION_CITY", txtAddress);
				DataUtil.setViewText("LOCATION_SELECT_CITY", txtAddress);
			}
			// 开始后台异步更新
			Log.d(TAG, "onResume, user=" + user);
			AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

				@Override
				public void doBeforeLoading() {

				}

				@Override
				public void doAfterLoading(int result) {
					Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result="
							+ result);
					if (result != CommonNetwork.HTTP_STATUS_OK) {
						if (result == CommonNetwork.UNAVAILABLE_NETWORK
								|| result == CommonNetwork.UNAVAILABLE_HOST
								|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) { // 其中网络服务异常单独处理
							Toast.makeText(
									Main_HomeActivity.this,
									CommonNetwork.getErrorStringByErrorCode(
											Main_HomeActivity.this, result),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(Main_HomeActivity.this, errorMsg,
									Toast.LENGTH_LONG).show();
							// 返回300需要跳转到登陆界面
							if (result == 300) {
								// A status of 300 sends the user to the login screen, after the
								// error toast.
								Intent in = new Intent();
								in.setClass(Main_HomeActivity.this,
										Personal_LoginMainActivity.class);
								startActivity(in);
							}
						}
					}

				}

				@Override
				public int analysisLoadingData(String result) {
					int intStatus = -1;
					JSONObject jasonObject;
					try {
						jasonObject = new JSONObject(result);
						int status = jasonObject.getInt("status");

						// Success stores the whole UserInfo through storagePreferences, then shows
						// the balance. A balance of the text "null" is shown as "0.00".
						if (status == CommonNetwork.HTTP_STATUS_OK) {
							intStatus = CommonNetwork.HTTP_STATUS_OK;
							String jaonStrUserinfo = new JSONObject(result)
									.getString("resultObject");
							UserInfo userinfo = new UserInfo(
									new JSONObject(jaonStrUserinfo));
							userinfo.storagePreferences();
							// 显示余额
							String strBalance = userinfo.getBalance();
							if (strBalance.equals("null")) {
								upDateUI(R.id.txtYuE, "0.00");
							} else {
								upDateUI(R.id.txtYuE, strBalance);
							}
							return intStatus;
						} else {
							errorMsg = jasonObject.getString("message");
							intStatus = status;
							return intStatus;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errorMsg = getResources().getString(R.string.service_error_cannot_connect);
						// On a JSON failure the balance reads "0.00" and intStatus stays -1, so
						// doAfterLoading shows the service-error text.
						upDateUI(R.id.txtYuE, "0.00");
					}
					return intStatus;
				}
			};
			// The balance endpoint is keyed only by the static user name taken from the launch
			// extras.
			String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userBalance?user="
					+ user;
			new AsyncLoadingTask(loadingUrl, loadingInterface).start(
					1, 1, -1,
					"");
			super.onResume();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Returns the display width in pixels from the current resources.
	 */
	public int getAppScreenWidth() {
		// 获取分辨率
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		return screenWidth;

	}

	/**
	 * 初始化左菜单并设置菜单栏的位置
	 */
	public void initSlidingMenu() {
		// The menu fragment goes into the behind layout; the shade image imgAlphaCover is dimmed
		// to 0.7 alpha while the menu is open and cleared to 0 when it closes.
		FragmentManager fragmentManager = getSupportFragmentManager();
		// 设置主界面背景视图
		setBehindContentView(R.layout.main_menu_frame);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		MainSlidingMenuFragment mFrag = new MainSlidingMenuFragment(this);
		ft.replace(R.id.mFrameLayout_Menu, mFrag);
		ft.commit();
		/*
		 * 获取SlidingMenu实体类,对其属性进行设置
		 */
		final SlidingMenu mSlidingMenu = getSlidingMenu();
		// 设置出现菜单时，主页面的显示范围
		mSlidingMenu.setBehindOffsetRes(R.dimen.main_min_width);
		// 设置背景渐变
		mSlidingMenu.setFadeDegree(0.75f);
		// A temporary login cannot swipe the menu open; a full login can swipe from anywhere on
		// the screen.
		if (tempLogin) {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		} else {
			// 设置触摸模式为全屏
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
		// 将屏幕向左滑出
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// 添加滑动关闭回调
		mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			public void onClose() {
				if (imgAlphaCover != null) {
					imgAlphaCover.setAlpha(0f);
				}
			}
		});
		// 添加滑动打开回调
		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			public void onOpen() {
				if (imgAlphaCover != null) {
					imgAlphaCover.setAlpha(0.7f);
				}

			}
		});
	}

	/**
	 * 处理主页面的点击事件
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// With a temporary login every click, whatever the view, opens StartPageActivity with
		// templogin set, instead of the normal action.
		if (tempLogin) {
			Intent i = new Intent();
			i.putExtra("templogin", true);
			i.setClass(MainApplication.getAppContext(), StartPageActivity.class);
			startActivity(i);
		} else {
			if (v.getId() == R.id.radio_left)// 地图搜索附近洗车
			{
				// Uses the static coordinates, which stay 0,0 until the location callback has
				// accepted a city.
				openBaiduMap(latitude, longitude, getString(R.string.wash_car));
			} else if (v.getId() == R.id.butttonWashCar) {
				Intent i = new Intent();
				i.putExtra("user", user);
				i.putExtra("id", id);
				i.setClass(MainApplication.getAppContext(),
						Main_WashCarActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.radio_mid) {
				showShare();
			} else if (v.getId() == R.id.radio_right) {
				// 呼叫客服，弹出窗口提示用户是否呼叫客服
				showDialog(DIALOG_CALL_SERVICE);
			} else if (v.getId() == R.id.buttonPersonInfo) {
				// 个人信息头像
				getSlidingMenu().showMenu();
			} else if (v.getId() == R.id.layTingChe) {
				// 地图搜索附近停车
				openBaiduMap(latitude, longitude, getString(R.string.park));
			} else if (v.getId() == R.id.layShiTing) {
				// 试听服务
				Intent i = new Intent();
				i.setClass(MainApplication.getAppContext(),
						NullActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.layXiCheQuan) {
				Intent intent = new Intent();
				intent.setClass(this, Left_MyCoupon_GetActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.layJiFen) {
				// 积分
				Intent i = new Intent();
				i.setClass(MainApplication.getAppContext(),
						NullActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.violations) {
				// 违章信息
				Intent i = new Intent();
				i.setClass(MainApplication.getAppContext(),
						Main_ViolationActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.moneyCanUse) {
				// 充值余额
				Intent i = new Intent();
				i.setClass(MainApplication.getAppContext(),
						RechargeActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.txtJiFen) {
				Intent i = new Intent();
				i.setClass(MainApplication.getAppContext(),
						Left_GetJiFenActivity.class);
				startActivity(i);
			} else if (v.getId() == R.id.txtCurrentLocation) {
				// 修改选择的地址
				Intent intent = new Intent();
				intent.setClass(this, CitySelectActivity.class);
				// The chosen city comes back through onActivityResult under REQUSET.
				startActivityForResult(intent, REQUSET);
			}
		}
	}

	// 打开百度地图
	public void openBaiduMap(double latitude, double longtitude, String keyWord) {
		// Builds a Baidu Map intent: URI searching keyWord within a radius of 10000 around
		// latitude,longitude; Intent.getIntent throws URISyntaxException on a malformed string,
		// and that is only logged.
		try {
			Intent intent = Intent
					.getIntent("intent://map/place/search?query="
							+ keyWord
							+ "&location="
							+ latitude
							+ ","
							+ longtitude
							+ "&radius=10000&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			// The intent is started only when the map app's package is found; otherwise a toast
			// says it is missing.
			if (isInstallByread("com.baidu.BaiduMap")) {
				Log.d("Map", "百度地图客户端已经安装");
				startActivity(intent);
			} else {
				Log.d("Map", "没有安装百度地图客户端");
				Toast.makeText(
						MainApplication.getAppContext(),
						getString(R.string.has_no_baidumap),
						Toast.LENGTH_SHORT).show();
			}
		} catch (URISyntaxException e) {
			Log.d("Map", "Map Exception = " + e.toString());
		}
	}

	/**
	 * Checks whether a data directory named after the package exists under /data/data.
	 */
	private static boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	//退出功能
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the menu open, back is passed to the super class; with it closed, back goes through
		// the two-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK && !getSlidingMenu().isMenuShowing()) { // 菜单打开时返回键先关菜单
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private static boolean isExit = false;
	protected static final int MSG_SHOW_TOAST = 1;

	/**
	 * The first press sets isExit and queues mHandler message 0 after 2000 ms to clear it. A
	 * second press within those 2 s finishes the activity and ends the process.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getString(R.string.reclick_exit),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	// 下载图片资源
	private void doLoadingResources() {
		// Loads banner image paths. On success the list is replaced and mHandler builds the pager.
		// On a connection failure, three fixed entries are used so the pager still shows three
		// pages.
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

			@Override
			public void doBeforeLoading() {

			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result="
						+ result);
				if (result != CommonNetwork.HTTP_STATUS_OK) {
					if (result == CommonNetwork.UNAVAILABLE_NETWORK
							|| result == CommonNetwork.UNAVAILABLE_HOST
							|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) { // 其中网络服务异常单独处理
						Toast.makeText(
								Main_HomeActivity.this,
								CommonNetwork.getErrorStringByErrorCode(
										Main_HomeActivity.this, result),
								Toast.LENGTH_LONG).show();
						// These entries make the pager show three pages using the default image
						// passed to the loader; the call runs here directly, not through mHandler.
						myWebImagePageList.add("1");
						myWebImagePageList.add("2");
						myWebImagePageList.add("3");
						initConvertView();
					} else {
						Toast.makeText(Main_HomeActivity.this, errorMsg,
								Toast.LENGTH_LONG).show();
						// 返回300需要跳转到登陆界面
						if (result == 300) {
							Intent in = new Intent();
							in.setClass(Main_HomeActivity.this,
									Personal_LoginMainActivity.class);
							startActivity(in);
						}
					}
				}

			}

			@Override
			public int analysisLoadingData(String result) {
				// Parse failure gives HTTP_JSON_ANALYSIS_FAIL, and a null or empty reply gives
				// HTTP_DATA_EMPTY; both reach doAfterLoading as non-OK codes.
				int intStatus;
				JSONArray picUrl = null;
				if (result != null && result.length() > 0) {
					try {
						JSONObject jasonObject;
						jasonObject = new JSONObject(result);
						intStatus = jasonObject.getInt("status");
						errorMsg = jasonObject.getString("message");
						picUrl = jasonObject.getJSONArray("resultObject");

					} catch (JSONException e) {
						intStatus = CommonNetwork.HTTP_JSON_ANALYSIS_FAIL;
						Log.e("json error", e.toString());
					}
				} else {
					intStatus = CommonNetwork.HTTP_DATA_EMPTY;
				}
				// The pager is built only for status OK with at least one path, so initConvertView
				// is never reached with an empty list.
				if (intStatus == CommonNetwork.HTTP_STATUS_OK && picUrl != null
						&& picUrl.length() > 0) {
					if (myWebImagePageList == null) {
						myWebImagePageList = new ArrayList<String>();
					}
					myWebImagePageList.clear();

					for (int i = 0; i < picUrl.length(); i++) {
						String devicesJson = "";
						try {
							// An item that throws JSONException is added as an empty path, which
							// keeps the list length equal to the array length.
							devicesJson = (String) picUrl.get(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						myWebImagePageList.add(devicesJson);
					}
					// Posts to mHandler instead of calling initConvertView here, so the views are
					// built on the main thread.
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);

				}
				return intStatus;
			}
		};
		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/adv/queryAdvertPic"; // 下载轮播图片url

		// Passes the banner task type constant instead of the 1 used by the other two requests.
		new AsyncLoadingTask(loadingUrl, loadingInterface).start(
				AsyncLoadingTask.TASK_TYPE_QUERY_ADVER_PIC, 1, -1, "");

	}

	/*
	 * 初始化页面中指示View圆点
	 */
	private void initConvertView() {
		// This local group hides the group field; the dots are added to the layout's viewGroup.
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		myviewpager = (ViewPager) findViewById(R.id.viewPager_Home);
		// One dot per path, each 10 px margined on both sides; dot 0 starts focused to match the
		// first page shown.
		tips = new ImageView[myWebImagePageList.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			group.addView(imageView, layoutParams);
		}
		// Creates one ImageView per path in list order and starts each async load from
		// serverAddress + "icmsService" + path.
		imageLoaderInstance = AsynImageLoader.getImageLoaderInstance();
		for (int i = 0; i < myWebImagePageList.size(); i++) {
			ImageView imageView = new ImageView(this);
			myTextBannerImageViews.add(imageView);
			// 异步获取图片
			imageLoaderInstance.showImageAsyn(
					imageView,
					CommonNetwork.serverAddress + "icmsService" + myWebImagePageList.get(i),
					R.drawable.image_view_page_default, false,
					2);

		}
		// The start item is size × 100, so with 3 paths the pager opens at item 300, which maps to
		// 300 % 3 = 0 with 300 items to scroll back through; the first auto advance is queued
		// MSG_DELAY ms later.
		myviewpager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		// 设置为100*pagelist.size()，是为了让要保证左右的都有viewpager去加载
		myviewpager.setCurrentItem(myWebImagePageList.size() * 100);
		myviewpager.setOnPageChangeListener(new MyPageChangeListener());
		// 开始自动轮播
		handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
	}

	/**
	 * 填充ViewPager页面的适配器
	 * 
	 */
	public class MyAdapter extends PagerAdapter {
		/**
		 * Reports Integer.MAX_VALUE pages and maps each position to a real view by position modulo
		 * the path count, so swiping seems endless.
		 */
		int currentIndex = 0;

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the ImageViews themselves, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		/**
		 * Position 301 with 3 paths uses view 1. The same three views are reused for every lap,
		 * since destroyItem removes nothing.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			// Any exception from addView is swallowed, and the view is returned either way.
			try {
				((ViewPager) container).addView(
						myTextBannerImageViews.get(position
								% myWebImagePageList.size()), 0);
				myTextBannerImageViews.get(position
						% myWebImagePageList.size()).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
			} catch (Exception e) {

			}

			return myTextBannerImageViews.get(position
					% myWebImagePageList.size());
		}

	}

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Dragging sends MSG_KEEP_SILENT, whose only effect is to clear the queued advance.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.d("quan", "Home Page MyPageChangeListener = " + arg0);
			switch (arg0) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑屏中
				handler.sendEmptyMessage(MSG_KEEP_SILENT);
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面会自动滑动,会出现==> 松手后滑动到下一页
				break;
			// Each return to idle queues one advance MSG_DELAY ms later, which keeps the carousel
			// looping after both auto and manual scrolls.
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束
				// 当滑动到指定的页面时，开启自动播放
				handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * 当新的页面被选中时调用
		 */
		@Override
		public void onPageSelected(int position) {
			Log.d("quan", "Home Page onPageSelected");
			// MSG_PAGE_CHANGED has no case in the banner handler; sending it only clears any
			// pending advance.
			handler.sendMessage(Message.obtain(handler, MSG_PAGE_CHANGED,
					position, 0));
			// 设置图片滚动指示器背景
			position = position % myWebImagePageList.size();
			setImageBackground(position);

		}

		/**
		 * 设置图片滚动指示器背景
		 */
		private void setImageBackground(int selectItems) {
			// Exactly one dot is focused, the one whose index equals the page position modulo the
			// path count.
			for (int i = 0; i < tips.length; i++) {
				if (i == selectItems) {
					tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					tips[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}

	/**
	 * Managed dialogs for showDialog(int); the id parameter hides the static id field, and unknown
	 * ids return null.
	 */
	@SuppressLint("NewApi")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case DIALOG_CHANGE_TO_LOCATION_MESSAGE:
			builder = new AlertDialog.Builder(this);
			// Shown when the located city differs from the stored selected city.
			dialog = builder
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setTitle(getString(R.string.location_hint))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// "Yes" copies the stored LOCATION_PROVINCE and LOCATION_CITY
									// into the selected keys and shows the city on the button.
									String locationProvince = DataUtil
											.getData("LOCATION_PROVINCE");
									String locationCity = DataUtil
											.getData("LOCATION_CITY");
									txtAddress.setText(locationCity);
									txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
									DataUtil.setData("LOCATION_SELECT_PROVINCE",
											locationProvince);
									DataUtil.setData("LOCATION_SELECT_CITY",
											locationCity);
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			break;
		case DIALOG_CALL_SERVICE:
			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setTitle(getString(R.string.call_server))
					.setPositiveButton(getString(R.string.call),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// ACTION_CALL dials at once, without the dialer screen, and
									// needs the CALL_PHONE permission.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + "4000000000"));
									startActivity(intent);
								}
							})
					.setNegativeButton(getString(R.string.abort),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			break;

		}
		return dialog;
	}

	/**
	 * Callers can be off the main thread; sending the view id and text to UpdateUI moves the
	 * setText onto it.
	 */
	private void upDateUI(int id, String info) {
		Message msg = new Message();
		msg.what = id;
		msg.obj = info;
		UpdateUI.sendMessage(msg);
	}

	/******************************* 版本更新 **********************/
	// 更新版本检测,是否已经有线程在检测和提示中
	public static int isVersionCheckTaskChecking = 0;
	/**
	 * Both flags are static, so a second home instance skips the check while one is running or
	 * while its update dialog is open.
	 */
	public static int isVersionCheckDialogShowing = 0;
	public static String downAPPUrl;

	/**
	 * Sets the checking flag before starting, and resets it here if no current version name could
	 * be read; otherwise doAfterVersionCheck resets it when the task finishes.
	 */
	public void versionUpdateFuncion() {
		// 没有正在检测且没有弹出更新对话框时才检测
		if ((isVersionCheckTaskChecking == 0)
				&& (isVersionCheckDialogShowing == 0)) {
			// 正式进行版本检测
			isVersionCheckTaskChecking = 1;

			// Also stores the installed version name in currentVer, which the task compares
			// against the server's version.
			int result = doCheckVersionAndUpdate(); // 获取当前版本
			if (result == 1) {
				DoCheckVersionAsyncTask checkVerTask = new DoCheckVersionAsyncTask(
						this, currentVer);
				// Runs on a new cached thread pool rather than AsyncTask's default serial
				// executor.
				checkVerTask.executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				isVersionCheckTaskChecking = 0; // 没有启动检测任务
			}
		}
	}

	/**
	 * 为网络检测提供异步线程
	 */
	class DoCheckVersionAsyncTask extends AsyncTask<Context, String, Integer> {
		/**
		 * Keeps its own copy of the version name and passes it back to doAfterVersionCheck.
		 */
		public Context context;
		public String currentVer;

		public DoCheckVersionAsyncTask(Context pContext, String currentVer) {
			context = pContext;
			this.currentVer = currentVer;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "DoCheckVersionAsyncTask, onPreExecute,currentVer = "
					+ currentVer);
			doBeforeVersionCheck();
		}

		/**
		 * Runs on a worker thread. It first tests the server host and port, then fetches the
		 * version JSON. Toasts go through handlerVersion because views can't be touched here.
		 */
		@Override
		protected Integer doInBackground(Context... params) {
			Integer resultCode = -1;
			// 先检测能否连接服务器
			resultCode = CommonNetwork.isNetworkUser(context,
					CommonNetwork.serverIp, Integer.parseInt(CommonNetwork.port));
			if (resultCode == CommonNetwork.CHECK_NET_SUCCESS) {
				String url = CommonNetwork.serverAddress + "icmsService/interactiveMobile/apk/getApkVersion";
				String getResult = HttpConnect.doGet(url);
				// Sets latestVersion and a first downAPPUrl when the status is OK; the try block
				// below then overwrites downAPPUrl with a "icmsService/" + path form.
				int statusCode = analysisVersionCheck(getResult);
				try {
					JSONObject versionmessage = new JSONObject(getResult);
					String resultObject = versionmessage
							.getString("resultObject"); // 获取新版本信息
					JSONObject resutlJson = new JSONObject(resultObject);
					String apkUrl = (resutlJson.getString("dowloadurl")); // 获取新版本的下载地址
					apkUrl = CommonNetwork.serverAddress + "icmsService/" + apkUrl;
					downAPPUrl = apkUrl;
					// 输出当前版本的下载地址
					Log.d("Main_HomeActivity", "apkUrl:" + apkUrl);
					// Shown in the update dialog's message; if parsing fails it keeps its earlier
					// value.
					version = (resutlJson.getString("version"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The task result is the reply's status, not the connectivity code, so
				// doAfterVersionCheck acts on the server's answer.
				resultCode = statusCode;
			} else if ((resultCode == CommonNetwork.UNAVAILABLE_NETWORK)
					|| resultCode.equals(CommonNetwork.UNAVAILABLE_HOST)
					|| resultCode.equals(CommonNetwork.UNAVAILABLE_HOST_AND_PORT)) {
				// Connection failures get CommonNetwork's own text before the toast is posted.
				errorMsg = CommonNetwork
						.getErrorStringByErrorCode(
								Main_HomeActivity.this,
								resultCode);
				handlerVersion.sendEmptyMessage(MSG_SHOW_TOAST);
			} else {
				// Other connectivity codes show whatever errorMsg already holds; code 300 also
				// clears the stored account and opens login.
				handlerVersion.sendEmptyMessage(MSG_SHOW_TOAST);
				if (resultCode == 300) {
					// 清掉所有用户信息,跳转到登录界面
					AccountManager accountManager = null;
					if (accountManager == null) {
						accountManager = new AccountManager(
								MainApplication.getAppContext());
					}
					accountManager.clearAccount();
					Intent in = new Intent();
					in.setClass(Main_HomeActivity.this,
							Personal_LoginMainActivity.class);
					startActivity(in);
				}
			}
			Log.d(TAG, "DoCheckVersionAsyncTask, doInBackground,resultCode = "
					+ resultCode);

			return resultCode;
		}

		/**
		 * Runs on the main thread, where doAfterVersionCheck may show toasts and the dialog.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			Log.d(TAG, "DoCheckVersionAsyncTask, onPostExecute,result = "
					+ result);
			doAfterVersionCheck(result, currentVer); // 根据返回结果接下来的行为进行干预
		}

	}

	/**
	 * Shows errorMsg as a toast on the main thread for the version task.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerVersion = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.d("ImageHandler", "receive message = " + msg.what);
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				Toast.makeText(Main_HomeActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	// 解析返回的json结果
	private int analysisVersionCheck(String result) {
		// Returns the reply's status, HTTP_JSON_ANALYSIS_FAIL when parsing fails, or
		// HTTP_DATA_EMPTY for a null or empty reply; a non-OK status puts the reply's message into
		// errorMsg.
		int intStatus;
		if (result != null && result.length() > 0) {
			try {
				JSONObject jasonObject;
				jasonObject = new JSONObject(result);
				intStatus = jasonObject.getInt("status");
				if (intStatus == CommonNetwork.HTTP_STATUS_OK) {
					JSONObject apkInfo = jasonObject
							.getJSONObject("resultObject"); // 获取新版本信息
					latestVersion = apkInfo.getString("version"); // 获取最新版本名称
					// The path is joined after "icmsService/interactiveMobile" with no separator
					// added here.
					downAPPUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile"
							+ apkInfo.getString("dowloadurl");
				} else {
					errorMsg = jasonObject.getString("message");
				}
			} catch (JSONException e) {
				intStatus = CommonNetwork.HTTP_JSON_ANALYSIS_FAIL;
				Log.e("json error", e.toString());
			}
		} else {
			intStatus = CommonNetwork.HTTP_DATA_EMPTY;
		}
		return intStatus;
	}

	/**
	 * Returns 1 when the installed version name is non-empty, else 0 after a toast (while
	 * isFirstEntryCheck is false).
	 */
	public int doCheckVersionAndUpdate() {
		currentVer = Constant.getAppVersionName(this);
		if (currentVer != null && currentVer.length() > 0) {
			return 1;
		} else {
			if (!isFirstEntryCheck)
				Toast.makeText(this, R.string.str_ver_cannot_empty,
						Toast.LENGTH_SHORT).show();
			return 0;
		}
	}

	private void doBeforeVersionCheck() {

	}

	/**
	 * Always clears the checking flag first, so a finished check never blocks the next one.
	 */
	private void doAfterVersionCheck(int result, String currentVer) {
		Log.d(TAG, "doAfterVersionCheck, result" + result);
		isVersionCheckTaskChecking = 0;
		if (result == CommonNetwork.HTTP_STATUS_OK) {
			// latestVersion is static and set only on an OK parse, so it may hold a value from an
			// earlier check.
			if (latestVersion == null) // 可能连最新的都没获取，当然对话框也就不弹出了
			{
				Toast.makeText(this,
						getString(R.string.cannot_get_version),
						Toast.LENGTH_SHORT).show();
			} else {
				// Versions are compared as exact strings; any difference, older or newer, leads to
				// the update dialog.
				if (currentVer.equals(latestVersion)) { // 得到的最新版本和当前的版本一致，不需更新了，也不弹对话框了
					if (!isFirstEntryCheck)
						Toast.makeText(this,
								getString(R.string.cur_lasted_version),
								Toast.LENGTH_SHORT).show();
				} else {
					// No dialog is shown for an activity that is closing, and the showing flag
					// stays 0.
					if (isFinishing()) {
						Log.d(TAG, "doAfterVersionCheck, mycontext.isFinishing,return");
						return; // 不需要再继续进行了
					}
					// 弹出对话框,表示版本需要更新
					showDialog();
					// Blocks new checks until the user presses one of the dialog buttons, each of
					// which resets the flag.
					isVersionCheckDialogShowing = 1;
				}
			}
		} else if (result == 300) {
			AccountManager accountManager = null;
			if (accountManager == null) {
				accountManager = new AccountManager(
						MainApplication.getAppContext());
			}
			// 清除所有用户信息
			accountManager.clearAccount();
			// 调转到登录界面
			Intent in = new Intent();
			in.setClass(this, Personal_LoginMainActivity.class);
			startActivity(in);
		}
	}

	/**
	 * This no-argument overload is the update prompt, separate from Activity.showDialog(int). The
	 * "yes" label sits on the negative button and starts the download; the "no" label sits on the
	 * positive button and only resets the flag.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 对话框构造器
		builder.setTitle(getString(R.string.update)); // 设置标题
		builder.setMessage(getString(R.string.need_update)+"("+ version+")");
		// 确定键监听
		builder.setNegativeButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						doUpgrageApp();
					}

				});
		// 取消键监听
		builder.setPositiveButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						isVersionCheckDialogShowing = 0; // 用户取消更新，置0
					}

				});

		Dialog dialog = builder.create();
		// The dialog can't be dismissed by back or an outside touch, so one button must reset
		// isVersionCheckDialogShowing.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Clears the showing flag before downloading, then lets DownloadeManager fetch downAPPUrl into
	 * xicheba.apk.
	 */
	private void doUpgrageApp() {

		isVersionCheckDialogShowing = 0;
		DownloadeManager dm = new DownloadeManager(this, "xicheba.apk",
				downAPPUrl);
		dm.showDownloadDialog();

	}

	/**************************************************************************/
	// 分享功能
	public static final String shareURL =  CommonNetwork.serverAddress + "icmsService/apkfile/XiCheBa.apk";

	/**
	 * Initialises ShareSDK, then fills a one-key share panel with the APK link and app name. The
	 * logo is first written to a cached JPEG because the panel takes a local image path.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareURL);
		// text是分享文本
		oks.setText(getString(R.string.app_name));
		// imagePath是图片的本地路径
		Bitmap logo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo);
		// Rewrites icon.jpg in the cache directory on each share, at JPEG quality 100.
		String filePath = FileUtil.getCacheFile("icon.jpg").getAbsolutePath();
		saveBitmap(logo, filePath);
		oks.setImagePath(filePath);
		// url是分享内容的链接
		oks.setUrl(shareURL);
		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.app_name));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(shareURL);
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Errors while opening or compressing are only printed; a partly written file may stay at
	 * savePath.
	 */
	private static void saveBitmap(Bitmap bitmap, String savePath) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream in finally whether or not compression succeeded.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
