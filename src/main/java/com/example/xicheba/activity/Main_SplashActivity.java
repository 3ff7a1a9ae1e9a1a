package com.example.xicheba.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.xicheba.R;
import com.example.xicheba.common.Constant;

/**
 * Entry screen that picks the next screen as soon as it is created. It opens the guide screen when
 * the app version changed or the guide flag in the "my_pref" preferences is not "false". Otherwise
 * it opens the welcome screen. The choice is made in onCreate and sent to mHandler, which starts
 * the target activity and finishes the splash.
 */
public class Main_SplashActivity extends Activity {

	private static final String SHAREDPREFERENCES_NAME = "my_pref";
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
    private static final String KEY_VERSION_ACTIVITY = "version";

	/**
	 * Message codes understood by mHandler.
	 */
	private static final int SWITCH_MAINACTIVITY = 1000;
	private static final int SWITCH_GUIDACTIVITY = 1001;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_splash_page);

        // The class name is only checked for null or empty; it does not select which preference
        // keys are read.
        boolean mFirst = isFirstEnter(this, this.getClass().getName());
        if (mFirst)
        {
        	// Navigation goes through the handler, so it runs after onCreate has returned.
        	mHandler.sendEmptyMessage(SWITCH_GUIDACTIVITY);
        }
        else
        {
        	mHandler.sendEmptyMessage(SWITCH_MAINACTIVITY);
        }
	}
	
	public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case SWITCH_MAINACTIVITY:
                {
                	Intent mIntent = new Intent();
                	mIntent.setClass(Main_SplashActivity.this, Main_WelcomeActivity.class);
                	Main_SplashActivity.this.startActivity(mIntent);
                	// The splash finishes after starting the next screen, so Back does not return
                	// to it.
                	Main_SplashActivity.this.finish();
                	break;
                }
                case SWITCH_GUIDACTIVITY:
                {
                	Intent mIntent = new Intent();
                	mIntent.setClass(Main_SplashActivity.this, Main_GuideActivity.class);
                	Main_SplashActivity.this.startActivity(mIntent);
                	Main_SplashActivity.this.finish();
                	break;
                }
            }
            super.handleMessage(msg);
        }
    };
    
    private boolean isFirstEnter(Context context, String className)
    {
        // Invalid arguments count as "not first entry", which sends the user to the welcome
        // screen.
        if (context == null || className == null || "".equalsIgnoreCase(className))
            return false;
        
        /**不同版本，重新开始引导页功能*/
        String currentVer = Constant.getAppVersionName(context);
        String oldVersion = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE)
                .getString(KEY_VERSION_ACTIVITY, "1.0.0");// 取得相应的值，如果没有该值，说明还未写入，用"1.0.0"作为默认值
        String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE)
                        .getString(KEY_GUIDE_ACTIVITY, "");// 取得相应的值，如果没有该值，说明还未写入，用空串作为默认值
         
        // The guide is skipped only when both hold. Example: stored version "1.0.0", current
        // "1.0.1" means guide. Same version but no guide flag stored (default "") also means
        // guide.
        if ((currentVer.equals(oldVersion)) && mResultStr.equalsIgnoreCase("false"))
        {
            return false;
        }
        else
        {  	
            return true;
        }
    }	
}
