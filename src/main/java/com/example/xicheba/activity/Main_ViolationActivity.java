/*
 * Lets the user pick a car (brand, series, model) and a plate city (province, city) from cascading
 * spinners, type in the plate and vehicle numbers, then either save and sync them or look up
 * traffic violations. onCreate fetches the car catalogue; only after that succeeds does
 * getCityInfo fetch the city list. Each parse posts a message to UpdataUIHander, which fills the
 * first spinner of its cascade. onItemSelected then refills the next spinner in the chain and
 * restores choices saved through DataUtil. Saving stores the fields, runs a violation query and,
 * only if that query succeeds, sends the data to the server through upDateInfoToService; the check
 * button opens the detail screen with the query results.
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
import com.example.xicheba.unit.Violation;
import com.example.xicheba.utils.DataUtil;
import com.example.xicheba.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************************
 *                                                                              
 *                         洗车宝_Main_ViolationActivity                       
 * ***************************************************************************
 */
public class Main_ViolationActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, android.view.View.OnClickListener {

	private static final String TAG = "Main_ViolationActivity";

	/**
	 * What values handleMessage dispatches on: 0 fills the province spinner from provinceList, 1
	 * fills the brand spinner from brandeList.
	 */
	private static final int UIHandler_UpdateCityListView = 0;// 消息标志
	private static final int UIHandler_UpdateCarListView = 1;

	// 车辆信息
	private Spinner car_onespinner;// 第一个下拉框
	private Spinner car_twospinner;// 第二个下拉框
	private Spinner car_threespinner;// 第三个下拉框
	/**
	 * Flat lists linked by parent name: each series entry names its brand, and each model entry
	 * names its series. They are filled once by the car-catalogue parse and are only read
	 * afterwards.
	 */
	private List<String> brandeList = new ArrayList<String>();
	private List<EntitySpinner> seriesList = new ArrayList<EntitySpinner>();
	private List<EntitySpinner> carList = new ArrayList<EntitySpinner>();

	// 车牌信息
	private Spinner city_oneSpinner;// 第一个下拉框
	private Spinner city_twoSpinner;// 第二个下拉框
	/**
	 * Province names plus city entries whose parent name is a province; indexList holds the cities
	 * currently shown in city_twoSpinner and is replaced on each province change.
	 */
	private List<String> provinceList = new ArrayList<String>();
	private List<EntitySpinner> cityList = new ArrayList<EntitySpinner>();
	private List<String> indexList;

	// 车牌输入
	private EditText editTextPlateNumber;
	private EditText editTextEngineNumber;
	private EditText editTextVehicleIdNumber;
	// 当前选择的车辆信息
	private String selectProvinceName;
	private String selectCityName;
	private String selectBrandeName;
	private String selectSeriesName;
	private String selectCarName;
	// 缓存中得城市
	private String storageCityName;
	private String storageProvinceName;

	// 服务器返回的错误消息
	private String errorMsg;

	/*
	 * UIHandler-更新UI, 通知类
	 */
	@SuppressLint("HandlerLeak")
	Handler UpdataUIHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages are sent from the parse callbacks' finally blocks. This Handler is created
			// with no Looper argument during activity construction, so adapters are set on the UI
			// thread.
			switch (msg.what) {
			case UIHandler_UpdateCityListView:
				adapterData(provinceList, city_oneSpinner);// 适配器
				break;
			case UIHandler_UpdateCarListView:
				adapterData(brandeList, car_onespinner);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * One flag per spinner in each cascade (car: brand, series, model; city: province, city). Once
	 * a flag is set, that spinner stops restoring its saved value when it reports position 0.
	 */
	private boolean[] hasSetDefaultCar = new boolean[3];
	private boolean[] hasSetDefaultCity = new boolean[2];

	private LinearLayout LinearLayoutHint;
	private ImageView imageViewhint;
	private Button buttonhint;
	
	/**
	 * Set in onActivityResult so that onResume keeps the values the user typed after returning
	 * from the detail screen, rather than reloading saved ones.
	 */
	private boolean isCheckDetailBack = false; 
	/**
	 * checkUrl and mPlateNumber are filled before the check query starts so that its parse
	 * callback can pass them to the detail screen.
	 */
	private String checkUrl;
	private String mPlateNumber;

	/*
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_violation);
		MainApplication.getInstance().addActivity(this);

		setTopInfo(R.string.normal_manage_car_info, R.string.modify_name_save);
		
		// button
		Button buttonSave = (Button) this.findViewById(R.id.buttonSave);
		Button buttonCheck = (Button) this.findViewById(R.id.buttonCheck);
		LinearLayoutHint=(LinearLayout) this.findViewById(R.id.LinearLayoutHint);
		imageViewhint=(ImageView) this.findViewById(R.id.imageViewhint);
		buttonhint=(Button) this.findViewById(R.id.buttonhint);
		imageViewhint.setOnClickListener(this);
		buttonhint.setOnClickListener(this);

		// The save button is hidden but still routed to onClick; the save branch also accepts the
		// txtTopRight id.
		buttonSave.setVisibility(View.GONE);
		buttonSave.setOnClickListener(this);
		buttonCheck.setOnClickListener(this);

		// EditText
		editTextPlateNumber = (EditText) this
				.findViewById(R.id.editTextPlateNumber);
		editTextEngineNumber = (EditText) this
				.findViewById(R.id.editTextEngineNumber);
		editTextVehicleIdNumber = (EditText) this
				.findViewById(R.id.editTextVehicleIdNumber);

		// All five spinners share this activity as their listener, and onItemSelected tells them
		// apart by view id.
		car_onespinner = (Spinner) this.findViewById(R.id.car_one_spinner);
		car_onespinner.setOnItemSelectedListener(this);
		car_twospinner = (Spinner) this.findViewById(R.id.car_two_spinner);
		car_twospinner.setOnItemSelectedListener(this);
		car_threespinner = (Spinner) this.findViewById(R.id.car_three_spinner);
		car_threespinner.setOnItemSelectedListener(this);

		city_oneSpinner = (Spinner) this.findViewById(R.id.city_one_spinner);
		city_oneSpinner.setOnItemSelectedListener(this);
		city_twoSpinner = (Spinner) this.findViewById(R.id.city_two_spinner);
		city_twoSpinner.setOnItemSelectedListener(this);

		// 车辆信息解析接口
		AsyncLoadingInterface carLoadingInterface = new AsyncLoadingInterface() {

			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.load_cartype_info));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG,"startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
				hideProgressDialog();
				// The city list is requested only after the car catalogue loads successfully, so a
				// failure here leaves both cascades empty.
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					getCityInfo();
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
					Toast.makeText(
							Main_ViolationActivity.this,
							CommonNetwork.getErrorStringByErrorCode(
									Main_ViolationActivity.this, result),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Main_ViolationActivity.this,
							errorMsg, Toast.LENGTH_LONG).show();
				}
			}

			/**
			 * 车辆信息解析
			 */
			@Override
			public int analysisLoadingData(String result) {
				// Stays -1 if parsing throws, which is none of the network codes, so
				// doAfterLoading falls through to showing errorMsg.
				int iRet = -1;

				try {
					// Expected shape: error_code, then result as an array of brands, each with N
					// and List, where List holds series, each again with N and List of models that
					// have N.
					JSONObject jsonObject = new JSONObject(result);
					// 获得状态码
					int status = jsonObject.getInt("error_code");
					// An error_code of 0 means success and maps to HTTP_STATUS_OK. Any other code
					// is returned as is, with the server's message kept for the toast.
					if (status == 0) {
						iRet = CommonNetwork.HTTP_STATUS_OK;
						// 解析中心JSON
						JSONArray carJsonArray = jsonObject
								.getJSONArray("result");
						// 遍历车辆信息
						for (int j = 0; j < carJsonArray.length(); j++) {
							JSONObject brandeJson = (JSONObject) carJsonArray
									.get(j);

							String brandeName = brandeJson.getString("N");
							brandeList.add(brandeName);// 品牌

							// Each series and model gets a new entity tagged with its parent's
							// name. carSelectTwoData and carSelectThreeData later filter these
							// flat lists by that name.
							EntitySpinner seriesEntity = null;
							JSONArray seriesJsonArray = brandeJson
									.getJSONArray("List");
							for (int y = 0; y < seriesJsonArray.length(); y++) {
								seriesEntity = new EntitySpinner();
								JSONObject seriesJson = (JSONObject) seriesJsonArray
										.get(y);
								String seriesName = seriesJson.getString("N");

								seriesEntity.setName(seriesName);// 系列
								seriesEntity.setParentName(brandeName);
								seriesList.add(seriesEntity);
								JSONArray carName = seriesJson
										.getJSONArray("List");
								EntitySpinner carEntity = null;
								for (int w = 0; w < carName.length(); w++) {
									carEntity = new EntitySpinner();
									JSONObject car = (JSONObject) carName
											.get(w);
									String carModeN = car.getString("N");
									carEntity.setName(carModeN);// 车型
									carEntity.setParentName(seriesName);
									carList.add(carEntity);
								}
							}
						}

					} else {
						errorMsg = jsonObject.getString("message");
						iRet = status;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed or unexpected response replaces any server message with the
					// generic cannot-connect text.
					errorMsg = getResources().getString(
							R.string.service_error_cannot_connect);
					return iRet;
				} finally {
					// This runs on success, on error codes and after the catch's return, so the
					// brand spinner is always rebuilt from whatever brandeList holds, even if that
					// is partial or empty.
					UpdataUIHander.sendEmptyMessage(UIHandler_UpdateCarListView);
				}
				return iRet;

			}

		};

		// GET request; the last three arguments are passed through to AsyncLoadingTask unchanged.
		new AsyncLoadingTask(CommonNetwork.haoServiceAddress + "lifeservice/car/GetSeries?key=YOUR_CAR_API_KEY",
				carLoadingInterface).start(AsyncLoadingTask.TASK_TYPE_GET, 1, -1, "");

	}
	
	/**
	 * 读取服务端城市信息
	 */
	private void getCityInfo() {
		// Same pattern as the car loader: the parse fills provinceList and cityList, and the
		// finally block posts UIHandler_UpdateCityListView.
		AsyncLoadingInterface cityLoadingInterface = new AsyncLoadingInterface() {

			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.load_city_info));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG,"startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
				hideProgressDialog();
				// On success there is nothing to show, because the province spinner is filled by
				// the handler message.
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
					Toast.makeText(
							Main_ViolationActivity.this,
							CommonNetwork.getErrorStringByErrorCode(
									Main_ViolationActivity.this, result),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Main_ViolationActivity.this,
							errorMsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				int iRet = -1;

				try {
					JSONObject jsonObject = new JSONObject(result);
					// 获得状态码
					int status = jsonObject.getInt("error_code");
					if (status == 0) {
						iRet = CommonNetwork.HTTP_STATUS_OK;
						// 错误码,0正常
						String error_code = jsonObject
								.getString("error_code");
						// The code is checked a second time as a string; only when it reads "0"
						// are provinces parsed, otherwise the response's reason becomes errorMsg.
						if (error_code.equals("0")) {

							// 城市 //解析中心JSON
							JSONArray cityJsonArray = jsonObject
									.getJSONArray("result");
							// 遍历城市信息

							EntitySpinner cityEntity = null;
							for (int i = 0; i < cityJsonArray.length(); i++) {
								JSONObject provinceJSON = (JSONObject) cityJsonArray
										.get(i);
								String pronvince = provinceJSON
										.getString("province");
								provinceList.add(pronvince);// 省

								JSONArray city = provinceJSON
										.getJSONArray("citys");
								for (int j = 0; j < city.length(); j++) {
									cityEntity = new EntitySpinner();
									JSONObject city_name = (JSONObject) city
											.get(j);
									String cityName = city_name
											.getString("city_name");
									cityEntity.setName(cityName);// 城市
									cityEntity.setParentName(pronvince);
									cityList.add(cityEntity);

									// Finds the province of the saved city. If two provinces list
									// the same city name, the last one parsed wins. This depends
									// on onResume having set storageCityName before this response
									// is parsed.
									if (storageCityName != null)// 填充保存的城市选项
									{
										if (storageCityName.equals(cityName)) {
											storageProvinceName = pronvince;
										}
									}
								}

							}

						} else {
							errorMsg = jsonObject.getString("reason");
						}
					} else {
						errorMsg = jsonObject.getString("message");
						iRet = status;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = getResources().getString(
							R.string.service_error_cannot_connect);
					Log.d(TAG, Util.getLineInfo() + e.toString());
					return iRet;
				} finally {
					// Posted even after a JSON error, so the province spinner gets any provinces
					// parsed before the failure.
					UpdataUIHander.sendEmptyMessage(UIHandler_UpdateCityListView);
				}
				return iRet;

			}

		};

		String cityUrl = CommonNetwork.haoServiceAddress + "weizhang/citys?key=YOUR_API_KEY";
		new AsyncLoadingTask(cityUrl, cityLoadingInterface).start(
				AsyncLoadingTask.TASK_TYPE_GET, 1, -1, "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//还原之前的数据
		if(isCheckDetailBack)
		{
			// Returning from the detail screen skips the reload, which would otherwise overwrite
			// what the user typed but did not save.
			isCheckDetailBack = false;
		}
		else {
			// 车牌信息
			DataUtil.setViewText("CARINFO_PLATE_NUM", editTextPlateNumber);
			DataUtil.setViewText("CARINFO_ENGINE_NUM", editTextEngineNumber);
			DataUtil.setViewText("CARINFO_VEHICLE_ID_NUM",
					editTextVehicleIdNumber);
			
			// Only the saved city name is read here; the saved province is found later by the city
			// parse.
			if (!DataUtil.isEmpty("CARINFO_CITY")) {
				storageCityName = DataUtil.getData("CARINFO_CITY");
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position,
			long id) {

		switch (adapter.getId()) {
		case R.id.car_one_spinner:

			// Restoring the saved brand takes two callbacks. When the first adapter is set, the
			// spinner reports position 0: selectBrandeName takes the saved brand, the spinner
			// moves to it and its series are loaded. Example: saved "B" at index 3 makes the
			// spinner report position 3; strBrande "B" then equals selectBrandeName, so the flag
			// is set and the break keeps the series spinner from being rebuilt.
			String strBrande = car_onespinner.getItemAtPosition(position)
					.toString();
			if (!hasSetDefaultCar[0] && selectBrandeName != null
					&& selectBrandeName.equals(strBrande)) {
				hasSetDefaultCar[0] = true;
				break;
			}
			selectBrandeName = strBrande;
			// Restoring happens only while the flag is unset and only for position 0. A saved
			// brand that matches no item leaves the selection at 0, but the series are still
			// filtered by the saved name.
			if (!hasSetDefaultCar[0] && !DataUtil.isEmpty("CARINFO_BRANDE_NAME")
					&& position == 0) {
				// 进入界面 恢复之前选择的品牌，只在第一次切换品牌时会进入
				selectBrandeName = DataUtil.getData("CARINFO_BRANDE_NAME");
				setSpinnerItemSelectedByValue(car_onespinner, selectBrandeName);
			}
			// Replacing the series adapter makes that spinner report a selection, which continues
			// the cascade down to the model spinner.
			carSelectTwoData(selectBrandeName);
			break;
		case R.id.car_two_spinner:
			String strseries = car_twospinner.getItemAtPosition(position)
					.toString();

			selectSeriesName = strseries;
			// Unlike the brand case, the flag is set as soon as the value is restored. The
			// follow-up callback from setSelection therefore takes the plain path and reloads
			// models for the same series.
			if (!hasSetDefaultCar[1]
					&& !DataUtil.isEmpty("CARINFO_BRANDE_SERIRS_NAME")
					&& position == 0) {
				hasSetDefaultCar[1] = true;
				selectSeriesName = DataUtil
						.getData("CARINFO_BRANDE_SERIRS_NAME");
				setSpinnerItemSelectedByValue(car_twospinner, selectSeriesName);
			}
			// Filling the model spinner triggers its own callback, handled in the
			// car_three_spinner case.
			carSelectThreeData(selectSeriesName);

			break;
		case R.id.car_three_spinner:
			String strmode = car_threespinner.getItemAtPosition(position)
					.toString();
			selectCarName = strmode;
			// Last level of the car cascade: it only records the choice and restores the saved
			// model once.
			if (!hasSetDefaultCar[2]
					&& !DataUtil.isEmpty("CARINFO_BRANDE_CRA_NAME")
					&& position == 0) {
				hasSetDefaultCar[2] = true;
				selectCarName = DataUtil.getData("CARINFO_BRANDE_CRA_NAME");
				setSpinnerItemSelectedByValue(car_threespinner, selectCarName);
			}

			break;
		case R.id.city_one_spinner:
			String strProvice = city_oneSpinner
					.getItemAtPosition(position).toString();
			// Same two-step restore as the brand spinner: the callback that follows setSelection
			// finds the restored province already selected, sets the flag and stops.
			if (!hasSetDefaultCity[0] && selectProvinceName != null
					&& selectProvinceName.equals(strProvice)) {
				hasSetDefaultCity[0] = true;
				break;
			}

			selectProvinceName = strProvice;
			if (!hasSetDefaultCity[0] && !DataUtil.isEmpty("CARINFO_CITY")
					&& position == 0) {
				// The saved province is known only if the city parse matched storageCityName;
				// otherwise the first province stays selected with no restore.
				if (storageProvinceName != null) {
					selectProvinceName = storageProvinceName;
					setSpinnerItemSelectedByValue(city_oneSpinner,
							selectProvinceName);
				}
			}
			// Rebuilds the city spinner for the chosen province, which triggers the
			// city_two_spinner case.
			citySelectTwoData(selectProvinceName);
			break;
		case R.id.city_two_spinner:
			String selectcity = city_twoSpinner
					.getItemAtPosition(position).toString();

			selectCityName = selectcity;
			if (!hasSetDefaultCity[1] && !DataUtil.isEmpty("CARINFO_CITY")
					&& position == 0) {
				// storageProvinceName is non-null only when storageCityName matched a parsed city,
				// so storageCityName is also non-null here, as setSpinnerItemSelectedByValue
				// requires.
				if (storageProvinceName != null) {
					hasSetDefaultCity[1] = true;
					selectCityName = storageCityName;
					setSpinnerItemSelectedByValue(city_twoSpinner,
							selectCityName);
				}
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Moves every spinner back to its first item whenever any of them reports no selection.
		car_onespinner.setSelection(0);
		car_twospinner.setSelection(0);
		car_threespinner.setSelection(0);

		city_oneSpinner.setSelection(0);
		city_twoSpinner.setSelection(0);

	}

	/**
	 * 适配器
	 * 
	 * @param list
	 *            填充到适配器的数据
	 * @param spin
	 *            所填充的控件
	 */
	private void adapterData(List<String> list, Spinner spin) {
		// Each call builds a new adapter over the given list, so each refill replaces the
		// spinner's data and makes it report a fresh selection.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);// 使用Android自带的布局
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
	}

	/**
	 * 根据省份选择城市
	 * 
	 * @param name
	 */
	private void citySelectTwoData(String name) {
		// Assigns the field rather than a local, so indexList always holds the cities last shown
		// for a province.
		indexList = new ArrayList<String>();
		for (int i = 0; i < cityList.size(); i++) {
			// Matches by exact province name; a name with no cities gives an empty list and an
			// empty city spinner. The name must not be null.
			if (name.equals(cityList.get(i).getParentName())) {
				String city = cityList.get(i).getName();
				indexList.add(city);
			}
		}
		adapterData(indexList, city_twoSpinner);
	}

	/**
	 * 根据品牌选择系列
	 * 
	 * @param name
	 */
	private void carSelectTwoData(String name) {
		// Same filtering as citySelectTwoData, with brand names against series entries; the list
		// is local because nothing else reads it.
		List<String> indexList = new ArrayList<String>();
		for (int i = 0; i < seriesList.size(); i++) {
			if (name.equals(seriesList.get(i).getParentName())) {
				String series = seriesList.get(i).getName();
				indexList.add(series);
			}
		}
		adapterData(indexList, car_twospinner);// 适配器

	}

	/**
	 * 根据系列选择车型
	 * 
	 * @param name
	 */
	private void carSelectThreeData(String name) {
		List<String> indexList = new ArrayList<String>();
		// Models are matched by series name alone, the parent name stored during the catalogue
		// parse.
		for (int i = 0; i < carList.size(); i++) {
			if (name.equals(carList.get(i)
					.getParentName())) {
				String car = carList.get(i).getName();
				indexList.add(car);
			}
		}
		adapterData(indexList, car_threespinner);// 适配器

	}

	/**
	 * 根据值, 设置spinner默认选中:
	 * 
	 * @param spinner
	 * @param value
	 */
	public void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
		// Scans the adapter's items by their string form and selects the first exact match without
		// animation. value must not be null. If nothing matches, the selection stays where it was.
		SpinnerAdapter apsAdapter = spinner.getAdapter(); // 得到SpinnerAdapter对象
		int k = apsAdapter.getCount();
		for (int i = 0; i < k; i++) {
			if (value.equals(apsAdapter.getItem(i).toString())) {
				spinner.setSelection(i, false);// 默认选中项
				break;
			}
		}
	}

	/**
	 * 更新车辆信息信息到服务端
	 */
	public void upDateInfoToService() {
		// Sends the saved car data to the account server. It is called from the save flow only
		// after a successful violation query.
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

			@Override
			public void doBeforeLoading() {
				showProgressDialog(getString(R.string.sync_car_info));
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG,"startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
				hideProgressDialog();
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					showToast(getString(R.string.sync_carinfo_success));
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
					Toast.makeText(
							Main_ViolationActivity.this,
							CommonNetwork.getErrorStringByErrorCode(
									Main_ViolationActivity.this, result),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Main_ViolationActivity.this,
							errorMsg, Toast.LENGTH_LONG).show();
					// Besides the error toast, a status of 300 opens the login screen.
					if (result == 300) {
						Intent in = new Intent();
						in.setClass(Main_ViolationActivity.this,
								Personal_LoginMainActivity.class);
						startActivity(in);
					}
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				int iRet = -1;

				try {
					JSONObject jsonObject = new JSONObject(result);
					// 获得状态码
					int status = jsonObject.getInt("status");
					// This endpoint reports success in a status field compared against
					// HTTP_STATUS_OK, not in error_code like the other services.
					if (status == CommonNetwork.HTTP_STATUS_OK) {
						iRet = CommonNetwork.HTTP_STATUS_OK;
					} else {
						errorMsg = jsonObject.getString("message");
						iRet = status;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = getResources().getString(
							R.string.service_error_cannot_connect);
					return iRet;
				}
				return iRet;

			}

		};

		// Every value comes from DataUtil, so this sends what was last saved, not what the
		// spinners show now.
		String vehicleprovince = DataUtil.getData("CARINFO_PROVINCE");
		String vehiclecity = DataUtil.getData("CARINFO_CITY");

		// The car type is sent as brand, series and model joined with hyphens, for example
		// "B-S-M".
		String vehicletype = DataUtil.getData("CARINFO_BRANDE_NAME") + "-"
				+ DataUtil.getData("CARINFO_BRANDE_SERIRS_NAME") + "-"
				+ DataUtil.getData("CARINFO_BRANDE_CRA_NAME");

		String licenseplateno = DataUtil.getData("CARINFO_PLATE_NUM");

		String vehicleframeno = DataUtil.getData("CARINFO_VEHICLE_ID_NUM");
		String engineno = DataUtil.getData("CARINFO_ENGINE_NUM");// 发动机

		// Each value is URL-encoded through encodeParam, and a missing value is sent as the
		// literal text null.
		String url = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userUpdateInfo?user="
				+ encodeParam(Main_HomeActivity.user)
				+ "&vehicleprovince=" + encodeParam(vehicleprovince)
				+ "&vehiclecity=" + encodeParam(vehiclecity)
				+ "&vehicletype=" + encodeParam(vehicletype)
				+ "&licenseplateno=" + encodeParam(licenseplateno)
				+ "&vehicleframeno=" + encodeParam(vehicleframeno)
				+ "&engineno=" + encodeParam(engineno);

		// 开启更新线程
		new AsyncLoadingTask(url, loadingInterface).start(1,
				1, -1, "");

	}

	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTopLeft) {
			finish();
		} else if (v.getId() == R.id.buttonSave||v.getId() == R.id.txtTopRight) {
			// Plate and vehicle ID are required, while the engine number may be empty and is still
			// saved.
			String platenum = editTextPlateNumber.getText().toString();
			String engineNum = editTextEngineNumber.getText().toString();
			String vehicleIdNum = editTextVehicleIdNumber.getText().toString();

			if (platenum.equals("") || vehicleIdNum.equals("")) {
				Toast.makeText(this, getString(R.string.info_not_complete),
						Toast.LENGTH_SHORT).show();
			} else {
				// 车的城市
				DataUtil.setData("CARINFO_PROVINCE", selectProvinceName);
				DataUtil.setData("CARINFO_CITY", selectCityName);
				// 车的车牌
				DataUtil.setData("CARINFO_PLATE_NUM", platenum);
				DataUtil.setData("CARINFO_ENGINE_NUM", engineNum);
				DataUtil.setData("CARINFO_VEHICLE_ID_NUM", vehicleIdNum);
				// 车的类型
				DataUtil.setData("CARINFO_BRANDE_NAME", selectBrandeName);
				DataUtil.setData("CARINFO_BRANDE_SERIRS_NAME",
						selectSeriesName);
				DataUtil.setData("CARINFO_BRANDE_CRA_NAME", selectCarName);

				// When DataUtil allows a violation check, saving also refreshes the
				// unhandled-violation count. Otherwise only the local save is confirmed.
				if (DataUtil.canCheckViolation()) {

					final String plateNumber = DataUtil
							.getData("CARINFO_PLATE_NUM");
					String vehicleIdNumber = DataUtil
							.getData("CARINFO_VEHICLE_ID_NUM");
					// Reads back the city just saved; this local shadows the selectCityName field
					// of the same name.
					final String selectCityName = DataUtil
							.getData("CARINFO_CITY");

					// 查询违章信息
					AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

						@Override
						public void doBeforeLoading() {
							// 不显示进度条
						}

						@Override
						public void doAfterLoading(int result) {
							Log.d(TAG,
									"startThreadToDoOnlineOffline, doAfterLoading, result="
											+ result);
							// The server sync runs only after the violation query succeeds; a
							// failed query shows an error and skips the sync.
							if (result == CommonNetwork.HTTP_STATUS_OK) {
								// 先更新到服务器
								upDateInfoToService();
							} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
									|| result == CommonNetwork.UNAVAILABLE_HOST
									|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
								Toast.makeText(
										Main_ViolationActivity.this,
										CommonNetwork
												.getErrorStringByErrorCode(
														Main_ViolationActivity.this,
														result),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(Main_ViolationActivity.this,
										errorMsg, Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public int analysisLoadingData(String result) {
							int iRet = -1;

							try {
								JSONObject jsonObject = new JSONObject(result);
								int status = jsonObject
										.getInt("error_code");
								// result is read as a string and parsed again as an object holding
								// the lists array.
								if (status == 0) {
									iRet = CommonNetwork.HTTP_STATUS_OK;

									String data = jsonObject
											.getString("result");

									// Counts entries whose handled text equals the
									// violation_unhander string and stores the count as text under
									// UI_STRING_MAINHOME_VIOLANTION; for example, two matches out
									// of five are stored as "2".
									int violationUnHanderCount = 0;

									// 解析违章，获取未处理违章数
									JSONArray violationjson = new JSONObject(data).getJSONArray("lists");

									Violation violation;
									for (int h = 0; h < violationjson.length(); h++) {
										violation = new Violation(
												(JSONObject) violationjson.get(h));
										if (violation
												.getHandled()
												.equals(getString(R.string.violation_unhander))) {
											violationUnHanderCount += 1;
										}
									}

									// 更新违章数到缓存
									DataUtil.setData(
											"UI_STRING_MAINHOME_VIOLANTION",
											violationUnHanderCount + "");

								} else {
									errorMsg = jsonObject
											.getString("reason");
									iRet = status;
								}

							} catch (JSONException e) {
								e.printStackTrace();
								errorMsg = getResources().getString(
										R.string.service_error_cannot_connect);
								return iRet;
							}
							return iRet;
						}

					};

					// Plate, vehicle ID and city are encoded; engineNumber, hpzl and key are fixed
					// values in the query string.
					String violationUrl = CommonNetwork.haoServiceAddress + "weizhang/EasyQuery?plateNumber="
							+ encodeParam(plateNumber)
							+ "&engineNumber=0000&vehicleIdNumber="
							+ encodeParam(vehicleIdNumber) + "&cityName="
							+ encodeParam(selectCityName) + "&hpzl=02&key=YOUR_API_KEY";
					new AsyncLoadingTask(violationUrl, loadingInterface).start(
							AsyncLoadingTask.TASK_TYPE_GET, 1, -1, "");

				} else // 直接保存车辆信息
				{
					// Shown when no violation check applies; nothing is sent to the server in this
					// case.
					showToast(getString(R.string.save_success));
				}
			}
		}
		else if (v.getId() == R.id.buttonCheck) {

			String platenum = editTextPlateNumber
					.getText().toString();
			// Kept in a field so the parse callback can pass the plate to the detail screen;
			// doAfterLoading clears it afterwards.
			mPlateNumber = platenum;
			String vehicleIdNumber = editTextVehicleIdNumber.getText()
					.toString();

			// Same required fields as the save branch, but nothing is saved and the city is the
			// current spinner choice.
			if (platenum.equals("") || vehicleIdNumber.equals(""))
			{
				Toast.makeText(this, getString(R.string.info_not_complete),
						Toast.LENGTH_SHORT).show();
			} else {
				// 查询违章信息
				AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

					@Override
					public void doBeforeLoading() {
						showProgressDialog(getString(R.string.querying));
					}

					@Override
					public void doAfterLoading(int result) {
						Log.d(TAG,
								"startThreadToDoOnlineOffline, doAfterLoading, result="
										+ result);
						mPlateNumber = "";
						hideProgressDialog();
						// Success shows nothing here, because the parse callback has already
						// started the detail screen.
						if (result == CommonNetwork.HTTP_STATUS_OK) {
						} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
								|| result == CommonNetwork.UNAVAILABLE_HOST
								|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
							Toast.makeText(
									Main_ViolationActivity.this,
									CommonNetwork.getErrorStringByErrorCode(
											Main_ViolationActivity.this, result),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(Main_ViolationActivity.this,
									errorMsg, Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public int analysisLoadingData(String result) {
						int iRet = -1;

						try {
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.getInt("error_code");
							if (status == 0) {
								iRet = CommonNetwork.HTTP_STATUS_OK;

								String info = jsonObject.getString("result");

								// Each violation object is passed on as its JSON text in a string
								// list extra.
								ArrayList<String> violationjsonList = new ArrayList<String>();
								// 解析违章json
								JSONArray violationjson = new JSONObject(info).getJSONArray("lists");

								for (int h = 0; h < violationjson.length(); h++) {
									violationjsonList.add(violationjson.get(h).toString());
								}
								Intent intent = new Intent();
								intent.putStringArrayListExtra("violation",
										violationjsonList);
								intent.putExtra("platenum", mPlateNumber);
								intent.putExtra("checkUrl", checkUrl);
								
								intent.setClass(
										Main_ViolationActivity.this,
										Main_ViolationDetailActivity.class);
								// Returning from this screen calls onActivityResult, which sets
								// isCheckDetailBack for the following onResume.
								startActivityForResult(intent, 0);
								

							} else {
								errorMsg = jsonObject.getString("reason");
								iRet = status;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMsg = getResources().getString(
									R.string.service_error_cannot_connect);
							return iRet;
						}
						return iRet;
					}

				};
				String violationUrl = CommonNetwork.haoServiceAddress + "weizhang/EasyQuery?plateNumber="
						+ encodeParam(platenum)
						+ "&engineNumber=0000&vehicleIdNumber=" + encodeParam(vehicleIdNumber)
						+ "&cityName=" + encodeParam(selectCityName)
						+ "&hpzl=02&key=YOUR_API_KEY";
				// Assigned before the task starts so that the parse callback can put it into the
				// Intent.
				checkUrl = violationUrl;
				new AsyncLoadingTask(violationUrl, loadingInterface).start(
						AsyncLoadingTask.TASK_TYPE_GET, 1, -1, "");

			}
		}
		else if (v.getId() == R.id.imageViewhint) {
			// The hint icon toggles the hint panel, and buttonhint only hides it.
			if(LinearLayoutHint.getVisibility()==View.VISIBLE)
			{
				LinearLayoutHint.setVisibility(View.GONE);
			}
			else {
				LinearLayoutHint.setVisibility(View.VISIBLE);
			}
		}
		else if (v.getId() == R.id.buttonhint) {
			LinearLayoutHint.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Returns the UTF-8 URL-encoded value, or the literal "null" for a null value. If the encoding
	 * were unsupported, the raw value would be returned.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The flag is set for any request code or result, since this screen starts only the detail
	    // activity for a result.
	    super.onActivityResult(requestCode, resultCode, data);
	    // 从详情页返回时，onResume中不再还原数据
	    isCheckDetailBack = true;
	}
}
