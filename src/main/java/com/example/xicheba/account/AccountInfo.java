/*
 * Plain holder for one stored account's user id, password and phone number.
 */
package com.example.xicheba.account;

public class AccountInfo {
	public String userId = "";
	public String password = "";
	public String phoneNumber = "";
	
	/**
	 * Arguments come in password, phone, user id order.
	 */
	public AccountInfo(String paraPassword,String paraPhoneNumber,String paraUserId) {
		this.password = paraPassword;
		this.phoneNumber = paraPhoneNumber;
		this.userId = paraUserId;
	}
}
