package com.example.xicheba.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.common.Constant;
import com.example.xicheba.common.HttpConnect;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检测
 *
 */
public class VersionCheck
{
	private final static String TAG = "VersionCheck";
	
	/**
	 * version and downAPPUrl are static, so they keep the last server values across all instances
	 * until overwritten.
	 */
	public static String version                           = null; //最新版本
	public String description                     = null;  //版本描述
	public static String downAPPUrl                 = null;  //版本下载路径
	public String updateTime              = null; //'修改时间
	public int    state                                  = 0;
	public String message                          = null;
	
	/**
	 * These 0/1 flags are static and shared by all instances. doAfterVersionCheck sets the
	 * checking flag back to 0.
	 */
	public static int  isVersionCheckTaskChecking       = 0; //版本检测AsyncTask线程正在检测
	public static int  isVersionCheckDialogShowing      = 0; //版本检测对话框正在显示
	private boolean   isFirstEntryCheck                 = false;  //是否在首次进入程序时使用版本检测
	private Activity        mycontext                   = null;  //用于显示版本更新对话框
	
	/********************************
	 * functions of get/set
	 * *************************************/
	
	/**
	 * 是否在首次进入程序时使用版本检测
	 * @return
	 */
	public boolean isFirstEntryCheck()
	{
		return isFirstEntryCheck;
	}
	
	/**
	 * 是否在首次进入程序时使用版本检测
	 * @param value
	 */
	public void setFirstEntryCheck(boolean value)
	{
		isFirstEntryCheck = value;
	}
	
	/********************************
	 * functions of construction
	 * *************************************/
	
	public VersionCheck(Activity context)
	{
		super();
		mycontext = context;
		isFirstEntryCheck = false; //是否在首次进入程序时使用版本检测
	}
	
	/********************************
	 * functions of 版本检测
	 * *************************************/
	public String currentVer = ""; //当前版本
	
	/**
	 * 版本检测
	 * @return
	 */
	public int doCheckVersionAndUpdate()
	{
		// Returns 1 when a current version name is known. Otherwise it returns 0 and calls the end
		// callback.
		int nResult = 0;
		
		currentVer = Constant.getAppVersionName(MainApplication.getAppContext());
		if ((currentVer == null) || (currentVer.length() <= 0))
		{
			nResult = 0;
			
			//若是在首次进入程序时使用版本检测，无需提示“当前版本不能为空”
			if (!isFirstEntryCheck)
			{
				Toast.makeText(MainApplication.getAppContext(),
						MainApplication.getAppContext().getString(R.string.str_ver_cannot_empty),
						Toast.LENGTH_SHORT).show();
			}
			
			//版本版本检测更新设备结束回调函数
			versonCheckOrUpdateEnded();
		}
		else
		{
			nResult = 1;
		}
		
		return nResult;
	}
	
	/**
	 * 分析版本检测返回json
	 * @param response
	 * @return
	 */
	private int analysisVersionCheck(String response)
	{
		// HTTP_JSON_ANALYSIS_FAIL means the JSON could not be parsed and HTTP_DATA_EMPTY means the
		// response was null or empty. In every other case the server's stat is returned.
		int stat = CommonNetwork.HTTP_JSON_ANALYSIS_FAIL;
		if( response != null && response.length() > 0)
		{
			//意外发生时，message返回值可能为null
			String message = null;
			JSONObject jsonObject = null;
			try 
			{
				jsonObject = new JSONObject(response);
				stat = jsonObject.getInt("stat");
				this.state = stat;
				
				message = jsonObject.getString("message");
				this.message = message;
		    	// A literal "null" string from the server is treated the same as a missing
		    	// message.
		    	if(message == null || message.equals("null"))
		    	{
		    		this.message = null;
		    	}
	    			    	
				// The data block is read only when stat is HTTP_STATUS_OK and there is no message. A missing
				// data object leaves the previous static values in place.
				if(stat == CommonNetwork.HTTP_STATUS_OK && this.message == null)
				{
					JSONObject jsonObjectData = null;
					try
					{
						jsonObjectData = jsonObject.getJSONObject("data");
					}
					catch(Exception ex)
					{
						jsonObjectData = null;
					}
					
					if (jsonObjectData != null)
					{
						// A missing key among these four throws JSONException, which becomes
						// HTTP_JSON_ANALYSIS_FAIL.
						// Fields read before the failing key stay set.
						version 	   = jsonObjectData.getString("version");
						description    = jsonObjectData.getString("desc");
						downAPPUrl = jsonObjectData.getString("download_url");
						updateTime = jsonObjectData.getString("update_time");
					}
				}
			}
			catch (JSONException ex)
			{
				Log.e("json error", ex.toString());
				stat = CommonNetwork.HTTP_JSON_ANALYSIS_FAIL;
			}

		}
		else
		{
			stat = CommonNetwork.HTTP_DATA_EMPTY; //服务器返回的版本检测内容为空，或服务器未返回此信息
		}
		
		return stat;
	}
	
	/**
	 * 在进行版本检测前的准备工作
	 */
	private void doBeforeVersionCheck()
	{
		
	}	
	
	/**
	 * 在版本检测完毕后
	 * @param resultCode
	 * @param currentVer
	 */
	private void doAfterVersionCheck(int resultCode, String currentVer)
	{
		Log.d(TAG, "doAfterVersionCheck, result" + resultCode);
		
		//数据处理
		isVersionCheckTaskChecking = 0; //AsyncTask线程可以重新进入了
		
		if(resultCode == CommonNetwork.HTTP_STATUS_OK)
		{
			// A null version, or one equal to currentVer, counts as up to date.
			if(version == null || version.equals(currentVer))
			{
				//若是在首次进入程序时使用版本检测，无需提示“当前是最新版本”
				if (!isFirstEntryCheck)
				{
					// 读到版本数据时 message 为 null，此时提示“当前是最新版本”
					Toast.makeText(MainApplication.getAppContext(), message != null ? message
							: MainApplication.getAppContext().getString(R.string.cur_lasted_version), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				//若当前Activity处于finishing状态也不用更新
				if (mycontext.isFinishing())
				{
					Log.d(TAG, "doAfterVersionCheck, mycontext.isFinishing,return");
					return;
				}
				
				//显示升级对话框
				showDialog();
				
				isVersionCheckDialogShowing = 1; //版本检测对话框正在显示
			}

			return;
		}
		else
		{
			//版本版本检测更新设备结束回调函数
			versonCheckOrUpdateEnded();

			showMyToastByMainHandler(resultCode);
			return;
		}		
	}	
	
	/********************************
	 * inner-class of async task
	 * *************************************/
	
	/**
	 * 版本检测
	 *
	 */
	class DoCheckVersionAsyncTask extends AsyncTask<Context, String, Integer>
	{
		/**
		 * currentVer is captured when the task is built and later handed to doAfterVersionCheck.
		 */
		public Context context;
		public String  currentVer;
		
		public DoCheckVersionAsyncTask(Context pContext, String pCurrentVer)
		{
			context = pContext;	
			currentVer = pCurrentVer;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			Log.d(TAG, "DoCheckVersionAsyncTask, onPreExecute,currentVer = " + currentVer);
			
			doBeforeVersionCheck();
		}
		
		@Override
		protected Integer doInBackground(Context... params)
		{
			//网络是否可达
					Integer resultCode = CommonNetwork.isNetworkUser(context, CommonNetwork.serverIp, Integer.parseInt(CommonNetwork.port));
					// CHECK_NET_SUCCESS means the host is reachable. Any other value from the check is returned
					// unchanged as the result code.
					if(resultCode == CommonNetwork.CHECK_NET_SUCCESS) //网络可达
					{
						String url = CommonNetwork.serverAddress + "apk/getApkVersion";
						JSONObject json = null;
		
						try
						{
							json = new JSONObject();
							new StringEntity(json.toString());
						}
						catch (Exception ex)
						{
						}		
				
						String result =  HttpConnect.doGet(url);
						// This runs on the background thread and writes instance and static
						// fields. onPostExecute reads them afterwards on the UI thread.
						resultCode = analysisVersionCheck(result);
					}
			
			Log.d(TAG, "DoCheckVersionAsyncTask, doInBackground,resultCode = " + resultCode);
			return resultCode.intValue();
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			Log.d(TAG, "DoCheckVersionAsyncTask, onPostExecute,result = " + result);
			
			// onPostExecute runs on the UI thread, which the Toast and dialog calls need.
			doAfterVersionCheck((int)result, currentVer);			
		}
	}
	
	public void showDialog(){};
	/**
	 * 版本检测-升级
	 */
	private void doUpgrageApp()
	{
	}
	
	/**
	 * 版本版本检测更新设备结束回调函数
	 */
	private void versonCheckOrUpdateEnded()
	{
		
	}
	
	private void showMyToastByMainHandler(int resultCode)
	{
		
	}
}
