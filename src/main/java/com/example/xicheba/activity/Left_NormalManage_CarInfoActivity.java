/*
 * Lets the user pick a car brand, series and model and a province and city from chained spinners,
 * enter plate, engine and VIN fields, save them, and query traffic violations. onCreate requests
 * the brand tree, and only when that succeeds does getCityInfo request the province and city tree.
 * Each parser flattens its nested JSON into lists whose entries point to their parent by name. The
 * parsers post to UpdataUIHander, which fills the first spinner of each chain; every selection
 * then refills the next spinner by filtering on the parent name. Stored values are reloaded in
 * onResume and steer the first automatic selections once, guarded by the hasSetDefault flags.
 */
package com.example.xicheba.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.unit.EntitySpinner;
import com.example.xicheba.utils.DataUtil;
import com.example.xicheba.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Left_NormalManage_CarInfoActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	private static final String TAG = "Left_NormalManage_CarInfoActivity";

	private EditText editTextPlateNumber;
	private EditText editTextEngineNumber;
	private EditText editTextVehicleIdNumber;

	private Spinner car_onespinner, car_twospinner, car_threespinner,
			city_oneSpinner, city_twoSpinner;
	private Button buttonhint;
	private ImageView imageViewhint;
	private LinearLayout LinearLayoutHint;
	/**
	 * Shared by all four requests: set by whichever parser last failed, and shown by its
	 * doAfterLoading when the result is not a network-level code.
	 */
	private String errorMsg;
	/**
	 * Full violation query URL, recorded just before the query starts and passed on to the detail
	 * page.
	 */
	private String checkUrl;
	private String mPlateNumber;
	/**
	 * Brand names in server order; filled once by the car parser and handed directly to the brand
	 * spinner's adapter.
	 */
	private List<String> brandeList = new ArrayList<String>();
	/**
	 * Every series of every brand, each tagged with its brand name as parent; carSelectTwoData
	 * filters it.
	 */
	private List<EntitySpinner> seriesList = new ArrayList<EntitySpinner>();
	/**
	 * Every model of every series, tagged with its series name only, so models of same-named
	 * series under different brands are listed together.
	 */
	private List<EntitySpinner> carList = new ArrayList<EntitySpinner>();

	private String selectBrandeName;
	private String selectSeriesName;
	private String selectCarName;
	private String selectProvinceName;
	private String selectCityName;

	private String plateNum;

	/**
	 * Province names in server order; filled by the city parser and handed directly to the
	 * province spinner's adapter.
	 */
	private List<String> provinceList = new ArrayList<String>();

	/**
	 * Every city of every province, tagged with its province name as parent; citySelectTwoData
	 * filters it.
	 */
	private List<EntitySpinner> cityList = new ArrayList<EntitySpinner>();

	/**
	 * Message codes for UpdataUIHander: 0 fills the province spinner, 1 fills the brand spinner.
	 */
	private static final int UIHandler_UpdateCityListView = 0;
	private static final int UIHandler_UpdateCarListView = 1;

	/**
	 * One-shot flags for brand, series and model (indices 0 to 2); while a flag is false, that
	 * spinner's position-0 event may swap in the stored name.
	 */
	private boolean[] hasSetDefaultCar = new boolean[3];
	/**
	 * Same one-shot flags for province (0) and city (1).
	 */
	private boolean[] hasSetDefaultCity = new boolean[2];

	/**
	 * Province containing storageCityName, found only while parsing the city list; it stays null
	 * if the stored city is absent, which turns off the stored-city preselection.
	 */
	private String storageProvinceName;
	/**
	 * City name read from local storage in onResume; the city parser compares each parsed city
	 * against it.
	 */
	private String storageCityName;

	/**
	 * City names of the currently selected province; replaced by citySelectTwoData on each
	 * province change.
	 */
	private List<String> indexList;

	/**
	 * Set in onActivityResult so the next onResume keeps the form as it is instead of reloading
	 * stored values.
	 */
	private boolean isCheckDetailBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.left_normal_manage_page_carinfo);

		MainApplication.getInstance().addActivity(this);

		setTopInfo(R.string.normal_manage_car_info);

		Button buttonSave = (Button) findViewById(R.id.buttonSave);// 保存按钮
		Button buttonCheck = (Button) findViewById(R.id.buttonCheck);// 查询按钮
		LinearLayoutHint = (LinearLayout) findViewById(R.id.LinearLayoutHint);// 提示语

		imageViewhint = (ImageView) findViewById(R.id.imageViewhint);
		buttonhint = (Button) findViewById(R.id.buttonhint);
		imageViewhint.setOnClickListener(this);
		buttonhint.setOnClickListener(this);

		buttonSave.setOnClickListener(this);
		buttonCheck.setOnClickListener(this);

		editTextPlateNumber = (EditText) findViewById(R.id.editTextPlateNumber);// 车牌号码
		editTextEngineNumber = (EditText) findViewById(R.id.editTextEngineNumber);// 发动机号
		editTextVehicleIdNumber = (EditText) findViewById(R.id.editTextVehicleIdNumber);// 车架号

		car_onespinner = (Spinner) findViewById(R.id.car_one_spinner);// 品牌
		car_onespinner.setOnItemSelectedListener(this);

		car_twospinner = (Spinner) findViewById(R.id.car_two_spinner);// 型号
		car_twospinner.setOnItemSelectedListener(this);

		car_threespinner = (Spinner) findViewById(R.id.car_three_spinner);// 车的型号
		car_threespinner.setOnItemSelectedListener(this);

		city_oneSpinner = (Spinner) findViewById(R.id.city_one_spinner);// 省Spinner
		city_oneSpinner.setOnItemSelectedListener(this);

		city_twoSpinner = (Spinner) findViewById(R.id.city_two_spinner);// 市Spinner
		city_twoSpinner.setOnItemSelectedListener(this);

		// 获取车的型号信息的接口
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.load_cartype_info));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
				hideProgressDialog();
				// Only a successful brand load starts the city request, so a failure here leaves
				// the province and city spinners without data.
				if (result != CommonNetwork.HTTP_STATUS_OK) {
					// 如果获取不到数据，我们使用Toast提示玩家
					if (result == CommonNetwork.UNAVAILABLE_NETWORK
							|| result == CommonNetwork.UNAVAILABLE_HOST
							|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
						// Network-level codes get a prepared message; any other code shows the
						// errorMsg set by the parser.
						Toast.makeText(Left_NormalManage_CarInfoActivity.this,
								CommonNetwork.getErrorStringByErrorCode(Left_NormalManage_CarInfoActivity.this, result),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(Left_NormalManage_CarInfoActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}
				} else {
					getCityInfo();
				}
			}

			@Override
			public int analysisLoadingData(String jsonData) {
				// Stays -1 if parsing throws before error_code is matched; a JSONException after
				// error_code 0 still returns HTTP_STATUS_OK, keeping the entries added before it.
				int status = -1;
				try {
					JSONObject json = new JSONObject(jsonData);
					int errorCode = json.getInt("error_code"); // 获取状态码
					if (errorCode == 0) { // 当状态码为0的时候
						status = CommonNetwork.HTTP_STATUS_OK;

						// 提取json当中的值
						JSONArray infoArray = json.getJSONArray("result");
						// result is an array of brands, each with a name N and a List of series;
						// each series has N and a List of models with N. The three levels are
						// flattened into brandeList, seriesList and carList.
						int brandLength = infoArray.length();// 品牌的个数
						for (int i = 0; i < brandLength; i++) {
							// 品牌
							JSONObject brandeeitem = (JSONObject) infoArray.get(i);
							String brandeName = brandeeitem.getString("N");
							brandeList.add(brandeName);

							// 系列
							JSONArray seriesArray = brandeeitem.getJSONArray("List");
							final int seriesLength = seriesArray.length();
							for (int j = 0; j < seriesLength; j++) {
								EntitySpinner entitySpinner = new EntitySpinner();// 新建一个系列类的实例
								JSONObject seriesitem = (JSONObject) seriesArray.get(j);
								String seriesName = seriesitem.getString("N");
								entitySpinner.setName(seriesName);
								// This parent name is what carSelectTwoData matches against.
								entitySpinner.setParentName(brandeName);
								seriesList.add(entitySpinner);

								// 车身类型
								JSONArray carArray = seriesitem.getJSONArray("List");
								final int carLength = carArray.length();
								for (int k = 0; k < carLength; k++) {
									EntitySpinner entityCarSpinner = new EntitySpinner();// 新建一个类型类的实例
									JSONObject caritem = (JSONObject) carArray.get(k);
									String carName = caritem.getString("N");
									entityCarSpinner.setName(carName);
									entityCarSpinner.setParentName(seriesName);
									carList.add(entityCarSpinner);
								}
							}
						}
					} else {
						errorMsg = json.getString("message"); // 获取查询失败信息
						status = errorCode;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = getResources().getString(R.string.service_error_cannot_connect);
				} finally {

					// Sent in finally, so the brand spinner gets an adapter even on failure,
					// holding whatever was parsed, possibly nothing.
					UpdataUIHander.sendEmptyMessage(UIHandler_UpdateCarListView);
				}
				return status;
			}
		};
		// 车的品牌信息等汇总的查询接口URL
		String url = CommonNetwork.haoServiceAddress + "lifeservice/car/GetSeries?key=YOUR_CAR_API_KEY";
		AsyncLoadingTask cartypeLoading = new AsyncLoadingTask(url, loadingInterface);// 此类异步的联网
		cartypeLoading.start(AsyncLoadingTask.TASK_TYPE_GET, 1, -1, "");

	}

	/**
	 * Requests the province and city tree; it is called only from the brand request's success
	 * path.
	 */
	private void getCityInfo() {

		// 获取城市信息的接口
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.load_city_info));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
				hideProgressDialog();
				// Success needs no work here, since the province spinner is filled through the
				// handler message sent by the parser.
				if (result != CommonNetwork.HTTP_STATUS_OK) {
					// 如果获取数据失败，我们使用Toast提示玩家
					if (result == CommonNetwork.UNAVAILABLE_NETWORK
							|| result == CommonNetwork.UNAVAILABLE_HOST
							|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
						Toast.makeText(Left_NormalManage_CarInfoActivity.this,
								CommonNetwork.getErrorStringByErrorCode(Left_NormalManage_CarInfoActivity.this, result),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(Left_NormalManage_CarInfoActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public int analysisLoadingData(String jsonData) {
				int status = -1;
				try {
					JSONObject json = new JSONObject(jsonData);

					int errorCode = json.getInt("error_code"); // 获取状态码
					if (errorCode == 0) { // 当状态码为0的时候
						status = CommonNetwork.HTTP_STATUS_OK;
						// 提取json当中的值

						if (!json.getString("error_code").equals("0")) {
							errorMsg = json.getString("reason"); // 获取错误信息
							return status;
						}

						// result is an array of provinces with a province name and a citys array,
						// each city holding city_name.
						JSONArray infoArray = json.getJSONArray("result");
						int provinceLength = infoArray.length();
						for (int i = 0; i < provinceLength; i++) {
							// 省

							JSONObject provinceitem = (JSONObject) infoArray.get(i);
							String provinceName = provinceitem.getString("province");
							provinceList.add(provinceName);

							// 市
							JSONArray cityArray = provinceitem.getJSONArray("citys");
							final int cityLength = cityArray.length();
							for (int j = 0; j < cityLength; j++) {
								EntitySpinner entity = new EntitySpinner();
								JSONObject cityitem = (JSONObject) cityArray.get(j);
								String cityName = cityitem.getString("city_name");
								entity.setName(cityName);
								entity.setParentName(provinceName);
								cityList.add(entity);
								// storageCityName must already be set by onResume for the province
								// to be found; if two provinces hold the same city name, the later
								// one wins.
								if (storageCityName != null) {
									if (storageCityName.equals(cityName)) {// 将存储的城市与我们当前的城市名称比较
										storageProvinceName = provinceName;
									}
								}

							}
						}
					} else {
						errorMsg = json.getString("message");
						status = errorCode;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = getResources().getString(R.string.service_error_cannot_connect);
					Log.d(TAG, Util.getLineInfo() + e.toString());

				} finally {

					// Sent in finally, so the province spinner is filled even after an error, with
					// whatever was parsed.
					UpdataUIHander.sendEmptyMessage(UIHandler_UpdateCityListView);
				}
				return status;
			}
		};
		// 获取城市信息类的网址
		String url = CommonNetwork.haoServiceAddress + "weizhang/citys?key=YOUR_WEIZHANG_API_KEY";
		AsyncLoadingTask cityLoading = new AsyncLoadingTask(url, loadingInterface);// 异步获取城市
		cityLoading.start(AsyncLoadingTask.TASK_TYPE_GET, 1, -1, "");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从详细车辆信息页面返回
		if (isCheckDetailBack) {
			// Returning from the detail page: keep the typed plate and VIN and only reset the
			// flag.
			isCheckDetailBack = false;
		}
		// 从其他页面返回
		else {
			// Any other resume reloads the saved plate, engine and VIN fields, replacing what is
			// on screen.
			DataUtil.setViewText("CARINFO_PLATE_NUM", editTextPlateNumber);
			DataUtil.setViewText("CARINFO_ENGINE_NUM", editTextEngineNumber);
			DataUtil.setViewText("CARINFO_VEHICLE_ID_NUM", editTextVehicleIdNumber);

			// Only a non-empty stored city enables the city preselection in onItemSelected.
			if (!DataUtil.isEmpty("CARINFO_CITY")) {
				storageCityName = DataUtil.getData("CARINFO_CITY");// 获取本地存储中的城市信息
			}
		}

	}

	/**
	 * Dispatches by spinner id. Each brand, series or province selection refills the next spinner,
	 * which then reports its own selection and carries on down the chain. A return leaves the
	 * whole method, and each id matches only one case across both switches.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int selectId = parent.getId();
		switch (selectId) {
		case R.id.car_one_spinner:// 车的品牌信息的具体实例
			String brande = car_onespinner.getItemAtPosition(position).toString();
			// Second event after a preselection: the spinner reports the stored brand chosen
			// below, so the flag is set and the series list, already filled for that brand, is not
			// rebuilt. Example: stored brand at index 5; event 1 (position 0) selects index 5 and
			// fills the series; event 2 (position 5) matches and returns.
			if (!hasSetDefaultCar[0] && selectBrandeName != null) {
				if (selectBrandeName.equals(brande)) {
					hasSetDefaultCar[0] = true;
					return;
				}
			}
			selectBrandeName = brande;
			if (!hasSetDefaultCar[0]) {// 如果没有默认的车辆品牌信息
				if (!DataUtil.isEmpty("CARINFO_BRANDE_NAME")) {// 从本地存储中获取车的品牌信息
					// Only a position-0 event swaps in the stored brand. If the stored name is not
					// in the list, the spinner stays on item 0 while selectBrandeName holds the
					// stored name, and the series list is filtered by that name.
					if (position == 0) {
						selectBrandeName = DataUtil.getData("CARINFO_BRANDE_NAME");
						setSpinnerItemSelectedByValue(car_onespinner, selectBrandeName);// 选中本地存储的品牌
					}
				}
			}
			carSelectTwoData(selectBrandeName);// 将对应的品牌的型号显示在车的型号列表
			break;
		case R.id.car_two_spinner:
			selectSeriesName = car_twospinner.getItemAtPosition(position).toString();
			// Series and model set their flag as soon as the stored value is applied, so the event
			// that follows still refreshes the next spinner.
			if (!hasSetDefaultCar[1]) {
				if (!DataUtil.isEmpty("CARINFO_BRANDE_SERIRS_NAME")) {
					if (position == 0) {
						hasSetDefaultCar[1] = true;
						selectSeriesName = DataUtil.getData("CARINFO_BRANDE_SERIRS_NAME");
						setSpinnerItemSelectedByValue(car_twospinner, selectSeriesName);
					}
				}
			}
			carSelectThreeData(selectSeriesName);
			break;
		case R.id.car_three_spinner:
			selectCarName = car_threespinner.getItemAtPosition(position).toString();
			if (!hasSetDefaultCar[2]) {
				if (!DataUtil.isEmpty("CARINFO_BRANDE_CRA_NAME")) {
					if (position == 0) {
						hasSetDefaultCar[2] = true;
						selectCarName = DataUtil.getData("CARINFO_BRANDE_CRA_NAME");
						setSpinnerItemSelectedByValue(car_threespinner, selectCarName);
					}
				}
			}

			break;
		}
		switch (selectId) {
		case R.id.city_one_spinner: // 设置城市

			String province = city_oneSpinner.getItemAtPosition(position).toString();

			// Mirrors the brand logic; the second event after the stored province is chosen ends
			// here.
			if (!hasSetDefaultCity[0] && selectProvinceName != null) {// 没有设置默认城市,先设置省
				if (selectProvinceName.equals(province)) {
					hasSetDefaultCity[0] = true;
					return;
				}
			}
			selectProvinceName = province;// 设置当前被选中的省

			if (!hasSetDefaultCity[0]) {
				if (!DataUtil.isEmpty("CARINFO_CITY")) {// 有城市信息
					// storageProvinceName is non-null only when the parsed city list contains the
					// stored city.
					if (position == 0 && storageProvinceName != null) {// 本地中存储的城市信息,被选中的是第一个且当前的省的名字已经存储在本地了
						selectProvinceName = storageProvinceName;// 则设置当前被选中的省的名称为本地存储中存储的省的名字
						setSpinnerItemSelectedByValue(city_oneSpinner, selectProvinceName);
					}
				}
			}

			citySelectTwoData(selectProvinceName);// 显示该省的城市
			break;
		case R.id.city_two_spinner:
			String selectcity = city_twoSpinner.getItemAtPosition(position).toString();
			selectCityName = selectcity;
			if (!hasSetDefaultCity[1]) {
				if (!DataUtil.isEmpty("CARINFO_CITY")) {
					if (position == 0 && storageProvinceName != null) {
						hasSetDefaultCity[1] = true;
						// The stored city name is used directly, behind the same guard as the
						// province.
						selectCityName = storageCityName;
						setSpinnerItemSelectedByValue(city_twoSpinner, selectCityName);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Whichever spinner reports no selection, all five are reset to their first item.
		car_onespinner.setSelection(0);// 车型号选择品牌
		car_twospinner.setSelection(0);// 品牌
		car_threespinner.setSelection(0);// 车详细型号

		city_oneSpinner.setSelection(0);// 省
		city_twoSpinner.setSelection(0);// 市
	}

	// 设置车型、省市的适配器
	private void adapterData(List<String> list, Spinner oneSpinner) {
		// The adapter wraps the passed list, so for brandeList and provinceList the spinner shows
		// the field lists themselves.
		ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				list);
		spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		oneSpinner.setAdapter(spinner_adapter);
	}

	// 根据省信息，设置市的选择
	private void citySelectTwoData(String selectProvinceItem) {
		// Linear scan of every parsed city, keeping those whose parent equals the province name,
		// in parse order; an unknown province gives an empty city spinner. The province name must
		// be non-null.
		indexList = new ArrayList<String>();// 当前省下的城市有哪些
		int indexListLength = cityList.size();
		for (int i = 0; i < indexListLength; i++) {
			if (selectProvinceItem.equals(cityList.get(i).getParentName())) {// 当前城市是否存在
				indexList.add(cityList.get(i).getName());
			}
		}
		adapterData(indexList, city_twoSpinner);
	}

	// 设置根据品牌设置型号
	private void carSelectTwoData(String selectBrandeItem) {
		// Same filter for series by brand name; an unmatched brand gives an empty series spinner.
		List<String> indexList = new ArrayList<String>();
		int indexListLength = seriesList.size();
		for (int i = 0; i < indexListLength; i++) {
			if (selectBrandeItem.equals(seriesList.get(i).getParentName())) {
				indexList.add(seriesList.get(i).getName());
			}
		}
		adapterData(indexList, car_twospinner);
	}

	// 设置根据型号设置车型
	private void carSelectThreeData(String selectSeriesItem) {
		// Models are matched by series name alone.
		List<String> indexList = new ArrayList<String>();
		int indexListLength = carList.size();
		for (int i = 0; i < indexListLength; i++) {
			if (selectSeriesItem.equals(carList.get(i).getParentName())) {
				indexList.add(carList.get(i).getName());
			}
		}
		adapterData(indexList, car_threespinner);
	}

	// 根据值设置spinner的选中项
	public void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
		// Selects the first item whose text equals value, without animation; with no match the
		// selection is left as it is. value must be non-null.
		SpinnerAdapter apsAdapter = spinner.getAdapter();
		int k = apsAdapter.getCount();
		for (int i = 0; i < k; i++) {
			if (value.equals(apsAdapter.getItem(i).toString())) {
				spinner.setSelection(i, false);
				break;
			}

		}
	}

	// 列表数据更新Handler
	@SuppressLint("HandlerLeak")
	Handler UpdataUIHander = new Handler() {

		// Runs on the looper of the thread that created the activity, so the adapters are set
		// there: message 0 fills the provinces, message 1 fills the brands.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UIHandler_UpdateCityListView: {
				adapterData(provinceList, city_oneSpinner);
				break;
			}
			case UIHandler_UpdateCarListView: {

				adapterData(brandeList, car_onespinner);
				break;
			}
			}

		}

	};

	// 上传车辆信息到服务器
	public void upDateInfoToService() {
		// Sends the stored model path and plate to the server. It reads from storage, so it sends
		// what onClick has just saved.
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.sync_car_info));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
				hideProgressDialog();
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					showToast(getString(R.string.sync_carinfo_success));
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
					Toast.makeText(Left_NormalManage_CarInfoActivity.this,
							CommonNetwork.getErrorStringByErrorCode(Left_NormalManage_CarInfoActivity.this, result),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Left_NormalManage_CarInfoActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					// 需要重新登录
					if (result == 300) {
						Intent in = new Intent();
						in.setClass(Left_NormalManage_CarInfoActivity.this, Personal_LoginMainActivity.class);
						startActivity(in);
					}
				}
			}

			@Override
			public int analysisLoadingData(String jsonData) {
				int status = -1;
				try {
					JSONObject json = new JSONObject(jsonData);
					// Success is judged by the body's status field compared with HTTP_STATUS_OK,
					// not by error_code as in the other requests; no spinner message is sent from
					// here.
					int serverStatus = json.getInt("status"); // 获取状态码
					if (serverStatus == CommonNetwork.HTTP_STATUS_OK) { // 当状态码为200的时候
						status = CommonNetwork.HTTP_STATUS_OK;
					} else {
						errorMsg = json.getString("message"); // 获取查询失败信息
						status = serverStatus;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = getResources().getString(R.string.service_error_cannot_connect);

				}
				return status;
			}

		};
		// Example: stored brand X, series Y and model Z give "X-Y-Z".
		String vehicletype = DataUtil.getData("CARINFO_BRANDE_NAME") + "-"
				+ DataUtil.getData("CARINFO_BRANDE_SERIRS_NAME") + "-"
				+ DataUtil.getData("CARINFO_BRANDE_CRA_NAME");

		String licenseplateno = DataUtil.getData("CARINFO_PLATE_NUM");

		// Each parameter is URL-encoded; the user value comes from the static field
		// Main_HomeActivity.user.
		String url = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userUpdateInfo?user=" + encodeParam(Main_HomeActivity.user)+"&vehicletype="+encodeParam(vehicletype)+"&licenseplateno="+encodeParam(licenseplateno);
		AsyncLoadingTask userInfoLoading = new AsyncLoadingTask(url, loadingInterface);
		userInfoLoading.start(1, 1, -1, "");

	}

	//按钮的响应
	@Override
	public void onClick(View v) {
		int selectId = v.getId();
		//返回的操作
		if (selectId == R.id.btnTopLeft) {
			// 从车辆信息返回到首页
			finish();
		} 
		//保存信息的操作
		else if (selectId == R.id.buttonSave || selectId == R.id.txtTopRight) {
			// Saving needs only a plate; the selected names are stored as they are, and may be
			// null if a spinner never reported a selection.
			plateNum = editTextPlateNumber.getText().toString();
			if (plateNum.equals("")) {
				Toast.makeText(this, getString(R.string.info_not_complete), Toast.LENGTH_SHORT).show();
			} else {
				// 将当前的车牌和车型信息保存到本地缓存当中
				DataUtil.setData("CARINFO_PLATE_NUM", plateNum);
				DataUtil.setData("CARINFO_BRANDE_NAME", selectBrandeName);
				DataUtil.setData("CARINFO_BRANDE_SERIRS_NAME", selectSeriesName);
				DataUtil.setData("CARINFO_BRANDE_CRA_NAME", selectCarName);
				// 将当前的车辆信息上传到服务器
				upDateInfoToService();
			}
		}
		//进行查询的操作
		else if (selectId == R.id.buttonCheck) {

			// The query needs both plate and VIN; the city comes from selectCityName, which
			// encodeParam sends as "null" if no city was ever selected.
			mPlateNumber = editTextPlateNumber.getText().toString();
			String vinNum = editTextVehicleIdNumber.getText().toString();
			if (!mPlateNumber.equals("") && !vinNum.equals("")) {

				AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

					// 数据获取之前的都要操作
					@Override
					public void doBeforeLoading() {
						showProgressDialog(getString(R.string.querying));
					}

					// 数据获取结束之后的操作
					@Override
					public void doAfterLoading(int result) {
						Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
						// Cleared only after analysisLoadingData has already put the plate into
						// the detail intent.
						mPlateNumber = "";// 保持的车牌号码置空
						hideProgressDialog();
						if (result != CommonNetwork.HTTP_STATUS_OK) {
							// 获取数据失败的时候的信息提示
							if (result == CommonNetwork.UNAVAILABLE_NETWORK
									|| result == CommonNetwork.UNAVAILABLE_HOST
									|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
								Toast.makeText(
										Left_NormalManage_CarInfoActivity.this,
										CommonNetwork.getErrorStringByErrorCode(
												Left_NormalManage_CarInfoActivity.this, result), Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(Left_NormalManage_CarInfoActivity.this, errorMsg, Toast.LENGTH_LONG)
										.show();
							}
						}
					}

					// 下载数据之后的操作
					@Override
					public int analysisLoadingData(String jsonData) {
						int status = -1;
						try {
							JSONObject json = new JSONObject(jsonData);
							int errorCode = json.getInt("error_code"); // 获取状态码
							if (errorCode == 0) { // 当状态码为0的时候
								status = CommonNetwork.HTTP_STATUS_OK;
								// 提取json当中的值
								ArrayList<String> violationjsonList = new ArrayList<String>();
								// result is read as text and parsed again; each entry of its lists
								// array is then passed on as its own JSON text.
								String info = json.getString("result");
								JSONObject result = new JSONObject(info);
								JSONArray violationArray = result.getJSONArray("lists");
								for (int i = 0; i < violationArray.length(); i++) {
									violationjsonList.add(violationArray.get(i).toString());// 将每个违章记录保存到违章列表当中
								}
								Intent intent = new Intent();
								intent.putStringArrayListExtra("violation", violationjsonList);
								intent.putExtra("platenum", mPlateNumber);
								intent.putExtra("checkUrl", checkUrl);
								intent.setClass(Left_NormalManage_CarInfoActivity.this,
										Main_ViolationDetailActivity.class);
								// Opened even when lists is empty; its return reaches
								// onActivityResult, which sets isCheckDetailBack.
								startActivityForResult(intent, 0);// 进入违章页面
							} else {
								errorMsg = json.getString("reason");
								status = errorCode;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMsg = getResources().getString(R.string.service_error_cannot_connect);

						}
						return status;
					}

				};// 查询的车牌信息的URL
				// Plate, VIN and city are URL-encoded; engineNumber and hpzl are sent as fixed
				// values.
				String url = CommonNetwork.haoServiceAddress + "weizhang/EasyQuery?" + "plateNumber=" + encodeParam(mPlateNumber)
						+ "&engineNumber=0000" + "&vehicleIdNumber=" + encodeParam(vinNum) + "&cityName=" + encodeParam(selectCityName)
						+ "&hpzl=02&key=YOUR_WEIZHANG_API_KEY";
				// 储存URL
				checkUrl = url;
				AsyncLoadingTask weizhangLoading = new AsyncLoadingTask(url, loadingInterface);
				weizhangLoading.start(AsyncLoadingTask.TASK_TYPE_GET, 1, -1,
						"");
			} else {// 没有输入信息的时候的提示
				Toast.makeText(this, getString(R.string.info_not_complete), Toast.LENGTH_SHORT).show();
			}
		} else if (selectId == R.id.imageViewhint) {
			// The hint icon toggles the hint panel, while the hint button only hides it.
			if (LinearLayoutHint.getVisibility() == View.VISIBLE) {
				LinearLayoutHint.setVisibility(View.GONE);
			} else {
				LinearLayoutHint.setVisibility(View.VISIBLE);
			}
		} else if (selectId == R.id.buttonhint) {
			LinearLayoutHint.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, including a cancel, marks the return; onActivityResult runs before onResume,
		// so the flag is already set when onResume checks it.
		isCheckDetailBack = true;
	}

	// URL查询参数编码
	private static String encodeParam(String value) {
		// String.valueOf turns null into "null", which is then encoded and sent. Example: "A 1&2"
		// becomes "A+1%262". UTF-8 is always available on the platform, so the fallback to the raw
		// text is not expected to run.
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

}
