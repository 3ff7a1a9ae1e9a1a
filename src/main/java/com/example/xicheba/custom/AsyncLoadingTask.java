/*
 * Runs one HTTP request off the UI thread and reports it through an AsyncLoadingInterface. start
 * records the task type, and DoLoadingAsyncTask then runs in three steps: onPreExecute calls
 * doBeforeLoading, doInBackground checks the network and picks GET, POST or multipart by type, and
 * onPostExecute hands the int from analysisLoadingData to doAfterLoading. The loadingFlag field,
 * shared between start and the inner task, allows only one load at a time per instance. Files for
 * multipart uploads must be placed with setFileparams before start.
 */
package com.example.xicheba.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.example.xicheba.MainApplication;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.common.HttpConnect;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 主要用于执行耗时操作的异步加载任务
 */
public class AsyncLoadingTask
{	
	private static String TAG = "LoadingAsyncTask";
	
	/**
	 * Task types passed to start. In doInBackground, TASK_TYPE_MULTIPART_FORM uploads,
	 * TASK_TYPE_GET, TASK_TYPE_QUERY_ADVER_PIC and TASK_TYPE_HAOSERVICE_VIOLATION use GET, and
	 * every other value uses POST.
	 */
	public static final int TASK_TYPE_LOGIN = 1;
	public static final int TASK_TYPE_REGISTER = 2;
	public static final int TASK_TYPE_FORGET_PASSWORD = 3;
	public static final int TASK_TYPE_QUERY_TRADE_RECORD = 4;
	public static final int TASK_TYPE_QUERY_ADVER_PIC = 5;
	public static final int TASK_TYPE_HAOSERVICE_VIOLATION = 6;
	public static final int TASK_TYPE_MODIFY_UER_NAME = 7;
	
	public static final int TASK_TYPE_GET = 8;
	public static final int TASK_TYPE_MULTIPART_FORM = 9;
	
	public static final int TASK_TYPE_CATEGORY = 11;
	public static final int TASK_TYPE_CATEGORY_VIDEO = 12;
	public static final int TASK_TYPE_VIDEOS = 13;
	public static final int TASK_TYPE_GAMES = 14;
	public static final int TASK_TYPE_APPS = 15;
	public static final int TASK_TYPE_ACCOUNT_VIDEOS = 16;
	
	public static final int TASK_TYPE_BANNERS_ONLINE = 17;
	public static final int TASK_TYPE_BANNERS_GAMES = 18;
	public static final int TASK_TYPE_BANNERS_APPS = 19;
	
	
	public static final int TASK_TYPE_BANNERS_RANKS = 110;
	public static final int TASK_TYPE_BANNERS_ACCOUNT = 111;
	public static final int TASK_TYPE_VIDEO_DETAIL = 112;
	public static final int TASK_TYPE_APP_DETAIL = 113;
	public static final int TASK_TYPE_HOT_KEY = 114;
	public static final int TASK_TYPE_SEARCH = 115;
	
	private String loadingUrl = "";			//访问的URL地址
	private AsyncLoadingInterface loadingInterface;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; while it is true, start ignores new calls.
	 */
	private boolean loadingFlag = false;
	private int myLoadingType;
	/**
	 * Sent only when the type is TASK_TYPE_MULTIPART_FORM, where doInBackground reads it on the
	 * background thread.
	 */
	private Map<String,File> fileparams = new HashMap<String,File>();
	private String typeContent = null;
	private int categoryId;
	private int myLoadingPage;
	private String mySearchText;
	private Context context;
	
	/**
	 * Holds a URL with its loading state, result and type; -1 marks no result or type yet.
	 */
	class TaskItemInfo
	{
		public String url = "";
		public boolean isloading = false;
		public int finalResult = -1;
		public int myLoadingType = -1;
		
		public TaskItemInfo(String url,boolean isLoading,int result,int loadingType)
		{
			this.url = url;
			this.isloading = isLoading;
			this.finalResult = result;
			this.myLoadingType = loadingType;
		}
	}
	
	/**
	 * The context is the application context from MainApplication, not the caller's, and the
	 * network check in doInBackground uses it.
	 */
	public AsyncLoadingTask(String url,AsyncLoadingInterface loadingInter)
	{
		loadingUrl = url;
		loadingInterface  = loadingInter;
		context = MainApplication.getAppContext();
	}
	
	public Map<String, File> getFileparams() 
	{
		return fileparams;
	}

	public void setFileparams(Map<String, File> fileparams) 
	{
		this.fileparams = fileparams;
	}

	/**
	 * 启动异步加载线程<p>
	 * 如果已经在加载则直接返回
	 */
	public void start(int loadingType,int mLoadingPage,int mCatergoryId,String searchText)
	{
		// executeOnExecutor runs onPreExecute on the calling thread before it returns, so a second
		// start right after the first is already ignored until onPostExecute clears the flag.
		if(true == loadingFlag)
		{
			Log.d(TAG,"start, isloading,return");
			//对于正在异步加载的任务，直接返回
			return;
		}
		categoryId = mCatergoryId;
		typeContent = searchText;
		myLoadingPage = mLoadingPage;
		myLoadingType = loadingType;
		//获取类型的内容
		mySearchText = searchText;
		// Only mySearchText is defaulted to an empty string; typeContent keeps a null search text
		// as null.
		if(null == mySearchText)
		{
			mySearchText = "";
		}
		
		DoLoadingAsyncTask loadingTask = new DoLoadingAsyncTask();
		// Each start hands its task to a newly created cached thread pool.
		loadingTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 单次的异步执行加载任务<p>
	 * result 输出参数 Integer返回的类型，由analysisLoadingData给出<p>
	 * content 中间过程的参数
	 */
	private class DoLoadingAsyncTask extends AsyncTask<Context, String, Integer>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			loadingFlag = true;
			Log.d(TAG, "onPreExecute");
			if(loadingInterface != null)
			{
				loadingInterface.doBeforeLoading();
			}
		}

		@Override
		protected Integer doInBackground(Context... params) 
		{
			// If the network check fails, its code is what this method returns and what
			// doAfterLoading receives.
			int result = -1;
			String getResult = null;
			
			String ip = CommonNetwork.serverIp;
			String port = CommonNetwork.port;
			// The port is held as a string and must parse as an int, or parseInt throws out of
			// doInBackground.
			result = CommonNetwork.isNetworkUser(context, ip, Integer.parseInt(port));
			if(result == CommonNetwork.CHECK_NET_SUCCESS)
			{
				String requestStr = loadingUrl;
				Map<String,String> paraMap = new HashMap<String, String>();
				Log.d(TAG, "doInBackground, loadingUrl = " + loadingUrl);
	
				//组JSON参数
				try
				{
					JSONObject myJsonObject = new JSONObject();
					
					// GET tasks (advert pictures, violations, TASK_TYPE_GET) and URLs without '?' are
					// sent unchanged. Otherwise the query is cut off and its pairs become parameters,
					// e.g. "a/b?x=1&y=2&z=" gives requestStr "a/b" and paraMap {x=1, y=2, z=}.
					if((myLoadingType == TASK_TYPE_GET) || (myLoadingType == TASK_TYPE_QUERY_ADVER_PIC)
							|| (myLoadingType == TASK_TYPE_HAOSERVICE_VIOLATION) || (loadingUrl.contains("?") == false))
					{
					}
					else
					{
						//拆分URL中的查询参数
						requestStr = requestStr.substring(0,loadingUrl.indexOf("?"));
						String strArray = loadingUrl.substring(loadingUrl.indexOf("?") + 1);
						String strGroupArray[] = strArray.split("&");
						String key,value;
						for(int ii = 0; ii < strGroupArray.length; ii++)
						{
							// Pieces without '=' are skipped; a repeated key keeps its last value. The
							// value is everything after the first '=', and may be empty.
							if(strGroupArray[ii].contains("="))
							{
								key = strGroupArray[ii].split("=", 2)[0];
								value = strGroupArray[ii].split("=", 2)[1];
								paraMap.put(key,value);
							}
						}
					}
					
					new StringEntity(myJsonObject.toString(),"UTF-8");
					Log.d(TAG, "stringEntity:" + myJsonObject.toString());
				}catch(Exception ex)
				{
					Log.d(TAG, "doInBackground exception = " + ex.toString());
				}
				
				synchronized (this) 
				{
					// Multipart sends the split path with the query pairs and fileparams. GET
					// types send requestStr unchanged, which is the full URL including its query.
					// Every other type POSTs the split path with paraMap.
					if(myLoadingType == TASK_TYPE_MULTIPART_FORM)
					{
						//开始上传
						getResult = HttpConnect.doMultiPartFormData(requestStr, paraMap, fileparams);
					}
					else if((myLoadingType == TASK_TYPE_QUERY_ADVER_PIC) ||
							(myLoadingType == TASK_TYPE_HAOSERVICE_VIOLATION) ||
							(myLoadingType == TASK_TYPE_GET))
					{
						getResult = HttpConnect.doGet(requestStr);
					}
					else
					{
						getResult = HttpConnect.doPost(requestStr, paraMap);
					}
				}
				
				// With no interface, result stays at the CHECK_NET_SUCCESS value.
				if(loadingInterface != null)
				{
					result = loadingInterface.analysisLoadingData(getResult);
				}
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			Log.d(TAG, "onPostExecute,result = " + result);
			if(loadingInterface != null)
			{
				loadingInterface.doAfterLoading(result);
			}
			// The flag is cleared only after doAfterLoading returns, so a start called from inside
			// that callback is still ignored.
			loadingFlag = false;
		}
		
		
	}
}
