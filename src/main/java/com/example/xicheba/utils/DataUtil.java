/*
 * Keeps simple string settings, user details and car details in one private SharedPreferences
 * file. It exposes the key names as constants. The static getters return NO_INFO for any key that
 * is absent, and isEmpty, setViewText, setCheckBox and canCheckViolation all build on that
 * sentinel. Every method reaches the file through MainApplication.getInstance(), so that instance
 * must exist before any call.
 */
package com.example.xicheba.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.xicheba.MainApplication;

/**
 * 数据持久化类
 *
 * SharedPreferences并不是真正的文件存储，而是按Map<String,Object>来进行存储，以xml方式来保存
 * 另外SharedPreferences只能保存一些简单类型的数据，如int,boolean,String等
 * 本例中，以Private模式存于指定的文件中。该文件只能被当前应用的程序读写。
 */
public class DataUtil {	
	/**
	 * Also serves as the name of the preferences file that every method here opens.
	 */
	private static final String TAG = "DataUtil";
	
	// 城市
	public final static String CITY = "CITY";
	// 定位的所在省
	public final static String LOCATION_PROVINCE = "LOCATION_PROVINCE";
	// 定位的所在市
	public final static String LOCATION_CITY = "LOCATION_CITY";
	// 用户所在省
	public final static String USER_PROVINCE = "USER_PROVINCE";
	// 用户所在市
	public final static String USER_CITY = "USER_CITY";
	// 用户所在街道
	public final static String USER_STREET = "LOCATION_STREET";
	
	//汽车品牌
	public final static String CARINFO_BRANDE_NAME  = "CARINFO_BRANDE_NAME";
	//汽车品牌系列
	public final static String CARINFO_BRANDE_SERIRS_NAME  = "CARINFO_BRANDE_SERIRS_NAME";
	public final static String CARINFO_BRANDE_CRA_NAME  = "CARINFO_BRANDE_CRA_NAME";
	
	public final static String CARINFO_VEHICLE_ID_NUM  = "CARINFO_VEHICLE_ID_NUM";	
	
	//设置
	public final static String SETTINGS_ON = "SETTINGS_ON";
	/**
	 * setCheckBox treats any stored value other than SETTINGS_ON as off, and this value is one of
	 * those.
	 */
	public final static String SETTINGS_OFF= "SETTINGS_OFF";
	
	//设置-接收消息
	public final static String SETTINGS_RECEIVER_MESSAGE = "SETTINGS_RECEIVER_MESSAGE";
	//设置-摇一摇
	public final static String SETTINGS_SHAKE_ON = "SETTINGS_SHAKE_ON";
	//设置-声音
	public final static String SETTINGS_VOICE_ON = "SETTINGS_VOICE_ON";
	
	//当前省份
	public final static String LOCATION_SELECT_PROVINCE = "LOCATION_SELECT_PROVINCE";
	//当前城市
	public final static String LOCATION_SELECT_CITY = "LOCATION_SELECT_CITY";
	//用户信息名
	public final static String USERINFO_NAME = "USERINFO_NAME";
	public final static String USERINFO_HEAD_PATH = "USERINFO_HEAD_PATH";
	public final static String USERINFO_BALANCE  = "USERINFO_BALANCE";
	public final static String USERINFO_SEX  = "USERINFO_SEX";
	
	//车辆信息;
	public final static String CARINFO_CITY = "CARINFO_CITY";	
	public final static String CARINFO_PROVINCE = "CARINFO_PROVINCE";
	public final static String CARINFO_PLATE_NUM = "CARINFO_PLATE_NUM";
	public final static String CARINFO_ENGINE_NUM = "CARINFO_ENGINE_NUM";
		
	//当没有这个东西的时候,给于此key信息
	public final static String NO_INFO = "no_info";
	public final static String CARINFO_BRANDE_GAP  = "-";   //车品牌连接符
	
	//服务主页 显示消费记录 还是 违章记录
	public final static String UI_STRING_MAINHOME_VIOLANTION = "UI_STRING_MAINHOME_VIOLANTION";
		 
	/**
	 * commit writes synchronously, and its boolean result is ignored. Storing NO_INFO itself makes
	 * the key look absent to every reader here.
	 */
	public static void setData(String key, String data){
		SharedPreferences mySharedPreferences= MainApplication.getInstance().getSharedPreferences(TAG, 
				Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();         
		editor.putString(key, data);
		editor.commit();   
	}
	
	/**
	 * Returns NO_INFO when the key was never stored or has since been cleared.
	 */
	public static String getData(String key){
		SharedPreferences mySharedPreferences= MainApplication.getInstance().getSharedPreferences(TAG, 
				Activity.MODE_PRIVATE);   
		return mySharedPreferences.getString(key      , NO_INFO);   
	}	
	
	/**
	 * True both for a missing key and for a stored value equal to "no_info".
	 */
	public static boolean isEmpty(String key){			
		SharedPreferences mySharedPreferences = MainApplication.getInstance().getSharedPreferences(TAG, 
				Activity.MODE_PRIVATE);   
		String strRead = mySharedPreferences.getString(key      , NO_INFO);
		if (NO_INFO.equals(strRead)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Leaves the TextView's current text unchanged when nothing is stored.
	 */
	public static void setViewText(String key,TextView tv){
		String info = DataUtil.getData(key);
		if(!info.equals(DataUtil.NO_INFO)) {
			tv.setText(info);
		}
	}
	
	/**
	 * A missing key leaves the box unchanged. "SETTINGS_ON" checks it, and any other stored
	 * string, such as "SETTINGS_OFF", unchecks it.
	 */
	public static void setCheckBox(String key,CheckBox checkbox){
		String info = DataUtil.getData(key);
		if(!info.equals(DataUtil.NO_INFO)) {
			if (info.equals(DataUtil.SETTINGS_ON)) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}
		}
	}
	
	/**
	 * All three of CARINFO_CITY, CARINFO_PLATE_NUM and CARINFO_VEHICLE_ID_NUM must be stored. If
	 * any one reads as empty, the result is false.
	 */
	public static boolean canCheckViolation(){
		if(DataUtil.isEmpty(DataUtil.CARINFO_CITY) 
			    ||
		   DataUtil.isEmpty(DataUtil.CARINFO_PLATE_NUM)
		       ||
		   DataUtil.isEmpty(DataUtil.CARINFO_VEHICLE_ID_NUM)){
		   return false;
		} 
		return true;
	}
	
	/**
	 * Removes every key in this file, including settings, user data and car data.
	 */
	public static void clear(){
		SharedPreferences mySharedPreferences= MainApplication.getInstance().getSharedPreferences(TAG, 
				Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
	
	
}
