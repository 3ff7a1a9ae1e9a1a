/*
 * Loads a province-and-city list from a remote service, shows it in two linked spinners,
 * preselects the address already stored in DataUtil, and on save stores the chosen province, city
 * and street before sending them to the server. onResume reads the stored city into
 * storageCityName. The loading callback fills provinceList and cityList and records the stored
 * city's province. It then posts UIHandler_UpdateListView so UpdataUIHander binds the provinces to
 * the first spinner. Each province selection refills the second spinner through selectTwoData, and
 * the hasSetDefault flags limit the stored-address preselection to the first selection events.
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
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.utils.DataUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理
 */
public class Left_NormalManage_AddressManageActivity extends BaseActivity 
			implements AdapterView.OnItemSelectedListener, View.OnClickListener{
	
	/**
	 * Log tag used by both loading callbacks.
	 */
	private static final String TAG = "Left_NormalManage_AddressManageActivity";
	
	private EditText editTextStreet;
	
	/**
	 * Message code that UpdataUIHander answers by binding provinceList to oneSpinner.
	 */
	private static final int UIHandler_UpdateListView = 0;
	
	private Spinner oneSpinner;
	private Spinner twoSpinner;
	
	/**
	 * Province names in response order; this list is the first spinner's data.
	 */
	private List<String> provinceList = new ArrayList<String>();
	/**
	 * City names of the currently selected province; a new list is built on each selectTwoData
	 * call.
	 */
	private List<String> indexList;
	/**
	 * Every city of every province, each tagged with its province so selectTwoData can filter by
	 * it.
	 */
	private List<Entity> cityList = new ArrayList<Entity>();
	/**
	 * City read from "USER_CITY" in onResume; the loader compares it against each city to find its
	 * province.
	 */
	private String storageCityName;
	private String storageProvinceName;
	private String selectCityName;
	private String selectProvinceName;
	/**
	 * Index 0 marks the province spinner's preselection as done and index 1 the city spinner's, so
	 * the stored address is applied only once.
	 */
	private boolean hasSetDefault[] = new boolean[2];
	
	/**
	 * Message of the last failed request, filled by analysisLoadingData and shown by
	 * doAfterLoading for errors that are not network-level codes.
	 */
	private String errorMsg;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.left_normal_manage_page_address);
		setTopInfo(R.string.normal_manage_address);
		MainApplication.getInstance().addActivity(this);
		
		Button buttonSave = (Button) findViewById(R.id.buttonSave);
		editTextStreet = (EditText) findViewById(R.id.editTextStreet);
		buttonSave.setOnClickListener(this);
		
		oneSpinner = (Spinner) this.findViewById(R.id.one_spinner);  
		oneSpinner.setOnItemSelectedListener(this);
		twoSpinner = (Spinner) this.findViewById(R.id.two_spinner);  
		twoSpinner.setOnItemSelectedListener(this);  
		
		
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface(){

			@Override
			public void doBeforeLoading(){
				showProgressDialog(getString(R.string.loading_city_info));
			}

			@Override
			public void doAfterLoading(int result){
				// The tag text names another method, but this callback belongs to the city-list
				// load.
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
				hideProgressDialog();
				
				if (result != CommonNetwork.HTTP_STATUS_OK){
					/**访问公网时返回错误代码，提示恰当的错误信息*/
					if (result == CommonNetwork.UNAVAILABLE_NETWORK
							|| result == CommonNetwork.UNAVAILABLE_HOST
							|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT){
						Toast.makeText(Left_NormalManage_AddressManageActivity.this, 
								CommonNetwork.getErrorStringByErrorCode(Left_NormalManage_AddressManageActivity.this, result), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(Left_NormalManage_AddressManageActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public int analysisLoadingData(String result){
				
				// Stays -1 if parsing throws before a status is read, so a malformed response
				// falls into the errorMsg branch of doAfterLoading.
				int statusCode = -1;
				try{
					JSONObject json = new JSONObject(result);
					int status = json.getInt("error_code");
					// The city service signals success with error_code 0, which is mapped to
					// HTTP_STATUS_OK so doAfterLoading treats it like the other requests.
					if (status == 0){
						statusCode = CommonNetwork.HTTP_STATUS_OK;
						JSONArray infoArray = json.getJSONArray("result");
						int provinceLength = infoArray.length();
						for (int i = 0; i < provinceLength; i++){
							JSONObject provinceitem = (JSONObject) infoArray.get(i);
							String provinceName = provinceitem.getString("province");
							provinceList.add(provinceName);
							JSONArray cityArray = provinceitem.getJSONArray("citys");
							int cityLength = cityArray.length();
							for (int j = 0; j < cityLength; j++){
								Entity cityEntity = new Entity();
								JSONObject cityitem = (JSONObject) cityArray.get(j);
								String cityName = cityitem.getString("city_name");
								cityEntity.setName(cityName);
								cityEntity.setParentName(provinceName);
								cityList.add(cityEntity);
								
								// When the stored city is found, its province is remembered for
								// preselection and also persisted. If the same city name appears
								// under two provinces, the later province wins.
								if (storageCityName != null && storageCityName.equals(cityName)){
									storageProvinceName = provinceName;
									DataUtil.setData("USER_PROVINCE", provinceName);
								}
							}
						}
					}else{
						// On a service-side error the raw error_code is returned as the status,
						// and the service's message is kept for the toast.
						errorMsg = json.getString("message");
						statusCode = status;
					}
				} catch (JSONException e){
					e.printStackTrace();
					errorMsg = getResources().getString(R.string.service_error_cannot_connect);
				} finally{
					// In finally, so the spinner is bound even after an error, possibly with an
					// empty or partly filled list; the handler moves the adapter update out of the
					// parse callback.
					UpdataUIHander.sendEmptyMessage(UIHandler_UpdateListView);
				}
				return statusCode;
			}
		};
		
		String loadingUrl = CommonNetwork.haoServiceAddress + "weizhang/citys?key=YOUR_HAOSERVICE_KEY";
		AsyncLoadingTask loadingTask = new AsyncLoadingTask(loadingUrl, loadingInterface);
		// The city list is fetched with a GET request.
		loadingTask.start(AsyncLoadingTask.TASK_TYPE_GET, 1, -1, "");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Restores the street text field, then loads the stored city that the city-list loader
		// needs for matching.
		DataUtil.setViewText("LOCATION_STREET", editTextStreet);
		
		//已存储的界面的地址不为空
		if (!DataUtil.isEmpty("USER_CITY")){
			storageCityName = DataUtil.getData("USER_CITY");
		}	
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v.getId() == R.id.buttonSave){
			/**没有选择地址时，默认为第一个*/
			/**保存街道信息*/
			String street = editTextStreet.getText().toString();
			// An empty street blocks saving. Province and city are saved as currently selected,
			// and default to the spinners' first items.
			if (street.equals("")){
				Toast.makeText(this, getString(R.string.info_not_complete), Toast.LENGTH_SHORT).show();
			}else{
				DataUtil.setData("USER_PROVINCE", selectProvinceName);
				DataUtil.setData("USER_CITY", selectCityName);
				DataUtil.setData("LOCATION_STREET", street);
				
				/**上传新的地址信息到公网*/
				upDateInfoToService();
			}
		}		
	}
	
	/**
	 * Sends the stored province, city and street for Main_HomeActivity.user to the server. It
	 * reads them back from DataUtil, so onClick must store them first.
	 */
	public void upDateInfoToService(){
		
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface(){

			@Override
			public void doBeforeLoading(){
				showProgressDialog(getString(R.string.sync_address));
			}

			@Override
			public void doAfterLoading(int result){
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
				hideProgressDialog();
				
				// Failures follow the same split as the city-list load, except that server status
				// 300 also opens the login screen after the toast.
				if (result == CommonNetwork.HTTP_STATUS_OK){
					showToast(getString(R.string.sync_address_success));
				}else{		
					/**访问公网时返回错误代码，提示恰当的错误信息*/
					if (result == CommonNetwork.UNAVAILABLE_NETWORK
							|| result == CommonNetwork.UNAVAILABLE_HOST
							|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT){
						Toast.makeText(Left_NormalManage_AddressManageActivity.this, 
								CommonNetwork.getErrorStringByErrorCode(Left_NormalManage_AddressManageActivity.this, result), Toast.LENGTH_LONG).show();
					}else{
						/**其他错误信息*/
						Toast.makeText(Left_NormalManage_AddressManageActivity.this, errorMsg, Toast.LENGTH_LONG).show();
						
						if (result == 300){
							Intent in = new Intent();
					    	in.setClass(Left_NormalManage_AddressManageActivity.this, Personal_LoginMainActivity.class);
					    	startActivity(in);
						}
					}	
				}
			}

			@Override
			public int analysisLoadingData(String result){
				
				int statusCode = -1;
				try{
					JSONObject json = new JSONObject(result);
					// Unlike the city service, this endpoint reports success in a "status" field
					// equal to HTTP_STATUS_OK.
					int status = json.getInt("status");
					if (status == CommonNetwork.HTTP_STATUS_OK){
						statusCode = CommonNetwork.HTTP_STATUS_OK;
					}else{
						errorMsg = json.getString("message");
						statusCode = status;
					}
				} catch (JSONException e){
					e.printStackTrace();
					errorMsg = getResources().getString(R.string.service_error_cannot_connect);
				}				
				return statusCode;
			}
		};
		
		String province = DataUtil.getData("USER_PROVINCE");
		String city = DataUtil.getData("USER_CITY");
		String address = DataUtil.getData("LOCATION_STREET");
		// Each value is URL-encoded separately so spaces, '&' or Chinese characters in the address
		// cannot break the query string.
		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/user/userUpdateInfo?user="+encodeQueryParam(Main_HomeActivity.user)
				+"&province="+encodeQueryParam(province)
				+"&city="+encodeQueryParam(city)+"&address="+encodeQueryParam(address);
		AsyncLoadingTask loadingTask = new AsyncLoadingTask(loadingUrl, loadingInterface);
		loadingTask.start(1, 1, -1, "");
	}
	
	/**
	 * String.valueOf turns null into the text "null", so a missing value is sent as that word
	 * instead of throwing. UTF-8 is a charset every Java platform must support, so the catch only
	 * wraps the checked exception.
	 */
	private static String encodeQueryParam(String value){
		String text = String.valueOf(value);
		try{
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e){
			throw new IllegalStateException(e);
		}
	}
    
	/**
	 * A city name paired with the name of the province it was listed under.
	 */
	public class Entity {
		private String name;
		private String parentName;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		public String getParentName() {
			return parentName;
		}

		public void setParentName(String parentName) {
			this.parentName = parentName;
		}

	}

	/**
	 * The first selection event after an adapter is set arrives at position 0. That event is used
	 * to jump to the stored province or city when one is known.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, 
			int position, long id) {
		switch (adapterView.getId()) {
			case R.id.one_spinner:{
				String province = oneSpinner.getItemAtPosition(position).toString() ;
				// Catches the event fired by the programmatic jump to the stored province: the
				// cities were already loaded for it, so the flag is set and nothing is reloaded.
				if (!hasSetDefault[0] && selectProvinceName != null && selectProvinceName.equals(province)){
					hasSetDefault[0] = true;
					break;
				}
				selectProvinceName = province;
				
				//如果第一个下拉菜单尚未设置默认选项，且已存储了地址，则选中已存储的省份
				if (!hasSetDefault[0] && !DataUtil.isEmpty("USER_CITY") && position == 0 && storageProvinceName != null){
					selectProvinceName = storageProvinceName;
					setSpinnerItemSelectedByValue(oneSpinner, selectProvinceName);
				}
				selectTwoData(selectProvinceName);

				break;
			}
			case R.id.two_spinner:{
				String selectcity = twoSpinner.getItemAtPosition(position).toString() ;
				selectCityName = selectcity;
				
				//如果第二个下拉菜单尚未设置默认选项，且已存储了地址，则选中已存储的城市
				if (!hasSetDefault[1] && !DataUtil.isEmpty("USER_CITY") && position == 0 && storageProvinceName != null){
					hasSetDefault[1] = true;		
					
					selectCityName = storageCityName;
					setSpinnerItemSelectedByValue(twoSpinner, selectCityName);
				}
				break;
			}
			default :
				break;
		}
	}

	@Override  
    public void onNothingSelected(AdapterView<?> adapterView) {  
        // With nothing selected, both spinners fall back to their first entries.
        oneSpinner.setSelection(0);  
        twoSpinner.setSelection(0);    
	}
	
	@SuppressLint("HandlerLeak")  
	Handler UpdataUIHander = new Handler() { 
		public void handleMessage(android.os.Message msg) 
		{ 
			super.handleMessage(msg);
			switch (msg.what) 
			{ 
				case UIHandler_UpdateListView: { 
					adapterData(provinceList, oneSpinner);
					break; 
				}
				default: 
					break; 
				} 
			} 
		}; 
	
	/**
	 * Wraps the list in a new ArrayAdapter each time, so the spinner shows the list's contents as
	 * they are at this call.
	 */
	private void adapterData(List<String> list, Spinner spin) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		//设置界面样式  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		//设置数据适配器
		spin.setAdapter(adapter);
	}

	/**
	 * Builds the city list of one province in the order the service returned them. A province with
	 * no cities leaves the second spinner empty. name must not be null.
	 */
	private void selectTwoData(String name) {
		
		indexList = new ArrayList<String>();
		for (int i=0; i<cityList.size(); i++){
			if (name.equals(cityList.get(i).getParentName())){
				indexList.add(cityList.get(i).getName());
			}
		}
		adapterData(indexList, twoSpinner);
	}
	
    /**
     * Selects the first item whose text equals value, without animation; with no match the
     * selection stays unchanged. value must not be null.
     */
    public void setSpinnerItemSelectedByValue(Spinner spinner, String value){
        SpinnerAdapter apsAdapter = spinner.getAdapter();
        int k = apsAdapter.getCount();
        for(int i=0;i<k;i++){
            if(value.equals(apsAdapter.getItem(i).toString())){
                spinner.setSelection(i,false);
                break;
            }
        }
    }
}
