/*
 * Fills each declared field by reflection from the JSON key with exactly the same name, case
 * included, so PayNo and CollectOrgan read keys that begin with capitals.
 */
package com.example.xicheba.unit;

import android.util.Log;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 一条违章记录，取自违章服务返回的 lists 中的一个 JSONObject。
 * 每个字段取与其同名的键的值。
 */
public class Violation {
	String date;
	String area;
	String act;
	String code;
	String fen;
	String money;
	String handled;
	String longitude;
	String latitude;
	String PayNo;
	String CollectOrgan;

	public Violation(JSONObject infor) {
		// The class has no static field, so every declared field is looked up as a JSON key, and
		// any field added later will be looked up the same way.
		Field[] fields = this.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			try {
				// 缺少的键抛出异常后跳过，该字段保持为 null
				fields[i].set(this, infor.getString(fields[i].getName()));
			} catch (Exception e) {
				Log.d("Violation", e.toString());
			}
		}
	}

	public String getDate() {
		return date;
	}

	public String getArea() {
		return area;
	}

	public String getAct() {
		return act;
	}

	public String getCode() {
		return code;
	}

	public String getFen() {
		return fen;
	}

	public String getMoney() {
		return money;
	}

	public String getHandled() {
		return handled;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getPayNo() {
		return PayNo;
	}

	public String getCollectOrgan() {
		return CollectOrgan;
	}
}
