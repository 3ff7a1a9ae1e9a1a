/*
 * Shared constants and static helpers for the app: sliding-menu labels and icons, cache folder
 * paths, intent extra keys, broadcast actions and numeric source and state codes. The helpers
 * cover MD5 hashing, highlighted text, recursive cache deletion, running pm install, dp/px
 * conversion, time formatting, and stored preference flags. Most helpers take their Context from
 * MainApplication.getAppContext(), so that context must exist before they are called. Verification
 * data and the auto-install and auto-remove flags share the private "account_settings" preferences
 * file. The cache-clearing methods append a relative folder constant to the external storage root
 * and pass the result to deleteFile.
 */
package com.example.xicheba.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Constant {
	
	/**
	 * Matches slidingmenu_icon by index, so both arrays must keep the same order and the same
	 * count (seven entries each).
	 */
	public static String[] slidingmenu_name = new String[]{"车辆信息", "消费明细", "操作指南", "评价我们", "服务协议", "意见反馈", "设置"};
	public static int[] slidingmenu_icon = new int[]{R.drawable.left_car_info, R.drawable.left_trade_info, R.drawable.left_operate_guide
			, R.drawable.left_appraise, R.drawable.left_service_detail, R.drawable.left_feedback, R.drawable.left_setting};

	public static int DEFAULT_PASE_SIZE = 21; //分页加载的默认每页的数据个数
	/**
	 * The cache paths start and end with a slash because they are appended directly to the
	 * external storage root path.
	 */
	public static String APP_FILE_CACHE = "/myxicheapp/"; //文件缓存的大的文件夹
	public static String PIC_LOCAL_FILE_CACHE = APP_FILE_CACHE + "tmp/"; //图片文件夹
	public static String DOWNLOAD_NEW_APK_LOCAL_FILE_CACHE = APP_FILE_CACHE + "ver/"; //升级的新的App版本文件夹
	public static String DOWNLOAD_APK_LOCAL_FILE_CACHE = APP_FILE_CACHE + "apps/"; //下载的预安装应用文件夹
	
	public static String INSTALL_FILE_PATH_FLAG = "install_file_path"; //安装应用程序的时候的标志
	public static String UNINSTALL_PACKAGE_NAME_FLAG = "uninstall_package_name"; //卸载应用程序的时候的ID标志
	
	public static String VIDEO_SOURCE_NAME = "video_source_name"; //视频的传递参数的标记名字
	public static String VIDEO_CLICK_POSITION = "video_click_position"; //视频点击的热门点的编号
	public static String HOT_SEARCH_TAG = "hot_string_tag"; //热点搜索的字符串传递的标记
	
	public static String APP_SOURCE_NAME = "app_source_name"; //应用软件的传递参数的标记名字
	public static String APP_CLICK_POSITION = "app_click_position"; //应用点击的热门的点的编号
	
	public static String BANNER_CLICK_ID = "banner_click_id";
	public static String BANNER_CLICK_OBJECT = "banner_click_OBJECT";
	
	/**
	 * Video source codes use 1 to 9 and app source codes use 11 to 13, so one extra can carry
	 * either kind without a clash.
	 */
	public static int VIDEO_SOURCE_LATEST = 1;    //最新
	public static int VIDEO_SOURCE_RECOMMEND = 2; //推荐
	public static int VIDEO_SOURCE_HIGH_QUALITY = 3; //高清
	public static int VIDEO_SOURCE_RANKING = 4;      //榜单
	public static int VIDEO_SOURCE_CATEGORY = 5; //分类
	public static int VIDEO_SOURCE_SEARCH = 6;   //搜索出来的列表
	public static int VIDEO_SOURCE_ACCOUNT = 7;  //点击更多
	public static int VIDEO_SOURCE_SUBJECT = 8;  //点击专题
	public static int VIDEO_SOURCE_DETAIL_BY_ID = 9; //点击系列详情头部的时候所享用的
	
	public static int APP_SOURCE_GAMES = 11;  //应用-游戏
	public static int APP_SOURCE_APPS = 12;   //应用
	public static int APP_SOURCE_DETAIL_BY_ID = 13; //点击系列详情头部的时候所享用的
	
	/**
	 * Download-state codes 0 to 4; each state needs its own value.
	 */
	public static int APP_STATE_DOWNLOAD = 0;  //应用下载的状态
	public static int APP_STATE_UPDATE = 1; //应用更新的状态
	public static int APP_STATE_INSTALL = 2; //应用安装的状态
	public static int APP_STATE_UNINSTALL_OPEN = 3; //应用打开的状态
	public static int APP_STATE_RESUME_DOWNLOAD = 4; //继续下载或者暂停下载的状态
	
	/**
	 * Action strings for the broadcasts that report a download's start, progress, success, failure
	 * or pause, and removal.
	 */
	public static String APP_START_DOWNLOAD_ACTION = "my_appcenter_apk_start_download"; //开始下载新的应用程序的广播意图
	public static String APP_UPDATE_PROGRESS_ACTION = "my_appcenter_apk_update_progress"; //更新下载的应用程序的进度的广播的意图
	public static String APP_DOWNLOADED_SUCCESS_ACTION = "my_appcenter_apk_downloaded_success"; //下载应用完成的广播的意图
	public static String APP_DOWNLOADED_FAIL_OR_PAUSE_ACTION = "my_appcenter_apk_download_fail_or_pause"; //下载应用失败下载的广播的意图
	public static String APP_DOWNLOADED_REMOVED_ACTION="my_appcenter_apk_download_removed";  //删除应用程序的广播的意图
	
	public static String PAUSE_CURRENT_DOWNLOAD_TASK_BY_APP_NAME = "STOP_DOWNLOAD_BY_APP"; //通过名字来暂停任务
	public static String REMOVE_CURRENT_DOWNLOAD_TASK_BY_APP_NAME = "REMOVE_DOWNLOAD_BY_APP"; //通过名字来删除任务
	
	public static int DOWNLOAD_PROGRESS_CHANGE_LIMIT = 1; //下载进度条改变的限制
	
	/**
	 * 字符串进行MD5的加密方法
	 * **/
	 public static String md5(String string) {
	     String mdStr = "";
	     try {
	        // MD5 always yields 16 bytes, so the hex string is always 32 lowercase characters. A
	        // null input throws inside the try, which makes the method return "".
	        byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
	        StringBuilder hex = new StringBuilder(hash.length * 2);
	        for (byte b : hash){
	            // Integer.toHexString drops leading zeros, so a byte such as 0x0A would give "a".
	            // The padding turns it into "0a" and keeps every byte at two characters.
	            if ((b & 0xFF) < 0x10)
	                hex.append("0");
	            hex.append(Integer.toHexString(b & 0xFF));
	        }
	        mdStr = hex.toString();
	        return mdStr;
	     } catch (Exception e) {
	        return mdStr ;
	     }
	 }
	 
	 /**
	  * 获取应用的版本号
	  * **/
	 public static String getAppVersionName(Context context) {
         // Starts as "" so that a failed lookup, or an empty versionName, returns "" rather than
         // null.
         String versionName = "";
         try {
             PackageManager pm = context.getPackageManager();
             PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),0);
             versionName = pinfo.versionName;
             if (TextUtils.isEmpty(versionName)) {
                 versionName = "";
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
         return versionName;
	 }
	 
	 /**
	  *用于生成多彩字体的方法
	  * **/
	 public static  SpannableStringBuilder getColorfulSpannableString(String totalString,String coverString,int color){
		 SpannableStringBuilder ssb = null;
		 // If either string is null or empty, the else branch returns the text with no styling.
		 if(totalString!=null&&coverString!=null&&totalString.length()>0&&coverString.length()>0){
			 ssb = new SpannableStringBuilder(totalString);
			 // 依次尝试原样、小写、大写的匹配
			 if(!totalString.contains(coverString)){
				 coverString = coverString.toLowerCase();
				 if(!totalString.contains(coverString)){
					 // The upper-case attempt starts from the lower-cased string. For example,
					 // total "abc WASH" and cover "Wash" fail the first two checks, and the third
					 // matches "WASH" at 4..8.
					 coverString = coverString.toUpperCase();
					 if(!totalString.contains(coverString)){
						 // If no casing matches, the text is returned without any spans.
						 return ssb;
					 }
				 }
			 }
			 int indexStart = totalString.indexOf(coverString);
			 int indexEnd = indexStart + coverString.length();
			 // Only the first match of coverString is styled.
			 ssb.setSpan(new ForegroundColorSpan(color),indexStart,indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//第二个参数与第三个参数之间包括起始位置
			 ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), indexStart, indexEnd,Spanned.SPAN_INCLUSIVE_INCLUSIVE);// 设置字体样式，首个参数代表指定样式作用文字起始位置，终止位置；
			 // The true argument makes 24 a dip value, so the matched text is 24dp on every screen
			 // density.
			 ssb.setSpan(new AbsoluteSizeSpan(24, true), indexStart, indexEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字大小
		 }else{
			 ssb = new SpannableStringBuilder(totalString);
		 }
		 return ssb;
	 }
	 
	/**
	 * 删除图片缓存文件
	 * **/
	public static boolean clearPicCache(Context myContext){
		boolean deleteResult = true;
		try{
			// The relative folder is appended to the external storage root, for example root +
			// "/myxicheapp/tmp/".
			String filePath = Environment.getExternalStorageDirectory().getPath() + PIC_LOCAL_FILE_CACHE;  
			File fileCache = new File(filePath);
			deleteFile(fileCache);
		}catch(Exception deleteException){
			// Only an exception yields false. A file that deleteFile fails to remove still gives
			// true, because the results of File.delete are not checked.
			deleteResult = false;
		}
		return deleteResult;
	}
	
	/**
	 * 删除下载的认定的应用程序的缓存文件
	 * **/
	public static boolean clearDownloadedAppCache(Context myContext){
		boolean deleteResult = true;
		try{
			// Uses the "apps/" folder, so the "tmp/" and "ver/" folders are left alone.
			String filePath = Environment.getExternalStorageDirectory().getPath() + DOWNLOAD_APK_LOCAL_FILE_CACHE;  
			File fileCache = new File(filePath);
			deleteFile(fileCache);
		}catch(Exception deleteException){
			deleteResult = false;
		}
		return deleteResult;
	}
	
	/**
	 * 删除某一个文件的方法
	 * **/
	public static void deleteFile(File file){
		// A path that does not exist is neither a file nor a directory, so nothing happens.
		if (file.isFile() && file.exists()) {
			file.delete();
		} else if (file.isDirectory()) {
			File files[] = file.listFiles();
			// listFiles returns null on an I/O error. The directory is then deleted without
			// recursing into it.
			if(files==null||files.length==0){
				file.delete();
			}else{
				// Children are removed first because File.delete fails on a directory that is not
				// empty.
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				file.delete();
			}
		}
	}
	 
	 /**
	  * 安装程序的方法
	  * **/
	public static boolean Silent_Installation(String apkAbsolutePath){
			String result="";
		    // Runs the package manager as a child process. The -r flag reinstalls over an existing
		    // copy of the package.
		    String[] args = {"pm", "install", "-r", apkAbsolutePath};
		    ProcessBuilder processBuilder = new ProcessBuilder(args);
		    Process process = null;
		    InputStream errIs=null;
		    InputStream inIs=null;
		    try 
		    {
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        process = processBuilder.start();
		        errIs = process.getErrorStream();
		        int read = -1;
		        // Reads stderr to the end, then stdout, and joins the two in one buffer with the
		        // "/n" bytes between them.
		        while((read=errIs.read())!=-1) {
		            baos.write(read);
		        }
		        baos.write("/n".getBytes());
		        inIs = process.getInputStream();
		        while((read=inIs.read())!=-1) {
		            baos.write(read);
		        }
		        byte[] data = baos.toByteArray();
		        result = new String(data);
		        Log.d("Silent_Installation","result= "+result);
		    } 
		    catch(Exception e) 
		    {
		        e.printStackTrace();
		        
		    } finally 
		    {
		        try 
		        {
		            if(errIs!=null){
		                errIs.close();
		            }
		            if(inIs!=null){
		                inIs.close();
		            }
		        } catch(Exception e){
		        	e.printStackTrace();
		        }
		        // Closing the streams and destroying the process both happen in finally, so they
		        // run even when reading throws.
		        if(process!=null) {
		            process.destroy();
		        }
		    }
		    boolean sucessLabel = false;
		    if(result!=null&&result.length()>0){
		    	// Success is judged only by the text after the last "/". For example, an empty
		    	// stderr and "Success" on stdout give "/nSuccess", whose last piece "nSuccess"
		    	// contains "Success". Empty output leaves the result false.
		    	String[] temp = result.split("\\/");
		    	if(temp[temp.length-1].contains("Success")){
		    		sucessLabel = true;
		    	}else{
		    		sucessLabel = false;
		    	}
		    }
		    return sucessLabel;
	 }
	 
	 
	
	/**
	 * 获取应用软件的屏幕宽度的方法
	 * **/
	public static int getAppScreenWidth(){
		// Reads the application's display metrics, so the size comes from the app's resources
		// rather than from an Activity window.
		DisplayMetrics dm = MainApplication.getAppContext().getResources().getDisplayMetrics();
	    return dm.widthPixels;
	}
	
	/**
	 * 获取应用软件的屏幕高度的方法
	 * **/
	public static int getAppScreenHeight(){
		DisplayMetrics dm = MainApplication.getAppContext().getResources().getDisplayMetrics();
	    return dm.heightPixels;
	}
	
	/**
	 * 依屏幕分辨率把dp->px
	 * **/
	 public static int Dp2Px(float dpValue) {  
         final float scale = MainApplication.getAppContext().getResources().getDisplayMetrics().density;  
         // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10.3dp at
         // density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
         return (int) (dpValue * scale + 0.5f);  
	 }  
	 /**
	  * 依屏幕分辨率把px->dp
	  * **/
	 public static int Px2Dp(float pxValue) {  
	         final float scale = MainApplication.getAppContext().getResources().getDisplayMetrics().density;  
	         // Same rounding in reverse: 45px at density 3.0 gives 15 + 0.5, which becomes 15.
	         return (int) (pxValue / scale + 0.5f);  
	 }
	 
	 /**
	  * 将系统当前的时间格式化和转化成字符串的时间
	  **/
	 public static String getSystemCurrentTimeString(){
		 // A new formatter is built on each call because SimpleDateFormat must not be shared
		 // across threads without locking. It uses the device's default locale and time zone.
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		 Date   curDate   =   new   Date(System.currentTimeMillis());
		 String formatTime = formatter.format(curDate);
		 return formatTime;
	 }
	 
	 /**
	  * 设置验证码对应的Boolean 值
	  * **/
	 public static void setVerifyFlag(boolean verifyFlag,String verifyCode){
			Log.d("setVerifyFlag","verifyFlag="+verifyFlag);
		    // Logs only whether a code is present, never the code itself.
		    Log.d("setVerifyFlag","hasVerifyCode="+!TextUtils.isEmpty(verifyCode));
		    SharedPreferences sf = MainApplication.getAppContext().getSharedPreferences("account_settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor myEditor = sf.edit();
			myEditor.putBoolean("verify_flag", verifyFlag);
		    // The code is written only when the flag is true. Setting the flag to false keeps the
		    // old code, and getVerifyCode still returns it.
		    if(verifyFlag){
		    	myEditor.putString("verify_code", verifyCode);
		    }
		    // commit writes synchronously, so a read right after this call sees the new values.
		    myEditor.commit();
	 }
	 
	 /**
	  * 获取验证码对应的Boolean值的方法
	  * **/
	 public static boolean getVerifyFlag(){
		SharedPreferences sf = MainApplication.getAppContext().getSharedPreferences("account_settings", Context.MODE_PRIVATE);
	    sf.edit();
	    // Defaults to false when the flag has never been stored.
	    boolean ex = sf.getBoolean("verify_flag", false);
		// getString throws ClassCastException if the key holds a value of another type. The
		// exception is caught, so the flag is still returned.
		try{
			String verify_code = sf.getString("verify_code", "");
			Log.d("getVerifyFlag","has verify_code=" + !TextUtils.isEmpty(verify_code));
		}catch(Exception e){
			Log.d("getVerifyFlag","verify_code=" + e.toString());
		}
		Log.d("getVerifyFlag","ex=" + ex);
		return ex;
	 }
	 
	 /**
	  * 获取验证码对应的字符串的方法
	  * **/
	 public static String getVerifyCode(){
		SharedPreferences sf = MainApplication.getAppContext().getSharedPreferences("account_settings", Context.MODE_PRIVATE);
	    sf.edit();
	    boolean ex = sf.getBoolean("verify_flag", false);
	    String verify_code = "";
		try{
	      // Returns "" when no code has been stored, or when the stored value is not a String.
	      verify_code = sf.getString("verify_code", "");
		  Log.d("getVerifyCode","has verify_code="+!TextUtils.isEmpty(verify_code));
		}catch(Exception e){
		  Log.d("getVerifyCode","ex="+e.toString());
		}
		Log.d("getVerifyCode","verify_flag="+ex);
		return verify_code;
	 }
	 
	/**
	 * 获取本系统的MAC地址
	 * **/
	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) MainApplication.getAppContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		Log.d("zhangsan", "getLocalMacAddress = " + info.getMacAddress());
		// Falls back to the literal "No MAC" when the Wi-Fi service reports no address, so callers
		// never get null from here.
		return (info.getMacAddress() != null) ? info.getMacAddress() : "No MAC";
	}
	 
	 /**
	 * 获取自动安装应用的Boolean标志
	 * **/
	 public static boolean getAutoInstallAPKFlag(){
		SharedPreferences sf = MainApplication.getAppContext().getSharedPreferences("account_settings", Context.MODE_PRIVATE);
	    sf.edit();
	    // Auto-install is treated as on until the user turns it off.
	    boolean autoInstall_flag = sf.getBoolean("auto_install_flag", true);
	    return autoInstall_flag;
	 }
	 
	 /**
	  * 设置自动安装应用的Boolean标志
	  * **/
	 public static void setAutoInstallAPKFlag(boolean autoInstall){
		 SharedPreferences sf = MainApplication.getAppContext().getSharedPreferences("account_settings", Context.MODE_PRIVATE);
		 SharedPreferences.Editor myEditor = sf.edit();
		 // Uses the same preferences file and key that getAutoInstallAPKFlag reads.
		 myEditor.putBoolean("auto_install_flag", autoInstall);
		 myEditor.commit();
	 }

	 /**
	 * 获取自动删除应用的Boolean标志
	 * **/
	 public static boolean getAutoRemovedApkAfterInftallFlag(){
		 SharedPreferences sf = MainApplication.getAppContext().getSharedPreferences("account_settings", Context.MODE_PRIVATE);
		 sf.edit();
		 // Removing the APK after install is also on by default.
		 boolean autoRemove_flag = sf.getBoolean("auto_remove_flag", true);
		 return autoRemove_flag;
	 }

	 /**
	  * 设置安装完成后自动删除应用的Boolean标志
	  * **/
	 public static void setAutoRemovedApkAfterInftallFlag(boolean autoRemove){
		 SharedPreferences sf = MainApplication.getAppContext().getSharedPreferences("account_settings", Context.MODE_PRIVATE);
		 SharedPreferences.Editor myEditor = sf.edit();
		 myEditor.putBoolean("auto_remove_flag", autoRemove);
		 myEditor.commit();
	 }

	 /**
	 * 返回一个启动市场的Intent
	 * @param packageName
	 * **/
	 public static Intent getCallMarketIntent(Context context,String packageName){
		 Uri uri = Uri.parse("market://details?id=" + packageName);
		 Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
		 return myIntent;
	 }

	 /**
	 * 判断一个启动市场的Intent是否可以被使用
	 * **/
	 public static boolean judgeMarket(Context context,Intent intent)
	 {
		 final PackageManager packageManager = context.getPackageManager();
		 // A non-empty result means at least one activity can handle the intent. Checking first
		 // lets a caller avoid ActivityNotFoundException when it starts the intent.
		 List<ResolveInfo> pinfo = packageManager.queryIntentActivities(intent,PackageManager.GET_INTENT_FILTERS);
		 if (pinfo != null && pinfo.size() > 0)
		 	return true;
		 else
		 	return false;
	 }
	 
	 
	 /**
	  * 判断某一个应用软件是否已经安装了
	  * **/
	 @SuppressLint("NewApi")
	 public static boolean isAppInstalled(String packageName) {
		 // Null or empty package names return false without asking the package manager.
		 if (packageName == null || packageName.isEmpty())
			 return false;
			 PackageManager pm = MainApplication.getAppContext().getPackageManager();
		 try {
			 // Only the lookup's success matters. NameNotFoundException means the package is not
			 // installed.
			 pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			 return true; 
			 } catch (PackageManager.NameNotFoundException e) {
			 return false;
		}
	 }
}
