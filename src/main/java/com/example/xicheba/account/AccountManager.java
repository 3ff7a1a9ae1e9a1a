/*
 * Persists one account in the private SharedPreferences file ACCOUNT_ITEM under the keys userId,
 * password and phoneNumber. getAccount reads them back into an AccountInfo, SetAccount overwrites
 * them, and clearAccount wipes the whole file.
 */
package com.example.xicheba.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.xicheba.MainApplication;

/**
 * 存储用户信息管理类
 */
public class AccountManager {
	private String TAG = "AccountManager";

	// 用户基本信息
	private String ACCOUNT_ITEM = "ACCOUNT_ITEM";
	private String userName = "userName";
	private String password = "password";
	private String phoneNumber = "phoneNumber";
	private String userId = "userId";

	private Context myContext;
	private SharedPreferences mySP;

	public AccountManager(Context paraContext) {
		myContext = paraContext;
		// A null context falls back to the application instance, which is itself null before
		// MainApplication.onCreate has run.
		if (myContext == null)
			myContext = MainApplication.getAppContext();

		mySP = myContext.getSharedPreferences(ACCOUNT_ITEM, Context.MODE_PRIVATE);
	}
	
	//获取用户信息
	public AccountInfo getAccount() {
		// Keys never saved read as empty strings, so a cleared store yields an AccountInfo with
		// all three fields empty.
		String paraPassword = mySP.getString(password, "");
		String paraPhoneNumber = mySP.getString(phoneNumber, "");
		String paraUserId = mySP.getString(userId, "");
		AccountInfo account = new AccountInfo(paraPassword, paraPhoneNumber, paraUserId);
		return account;
	}
	
	//保存用户信息
	public void SetAccount(AccountInfo paraAccountInfo) {
		// A null account is ignored and leaves the stored values unchanged.
		if (paraAccountInfo != null) {
			SharedPreferences.Editor myEditor = mySP.edit();
			
			myEditor.putString(userId, paraAccountInfo.userId);
			myEditor.putString(password, paraAccountInfo.password);
			myEditor.putString(phoneNumber, paraAccountInfo.phoneNumber);
			myEditor.commit();
		}
	}
	
	//清空用户信息
	public void clearAccount() {
		SharedPreferences.Editor myEditor = mySP.edit();
		myEditor.clear();
		myEditor.commit();
	}
}
