/*
 * Stores a coupon in plain String fields that are filled by reflection: each non-static declared
 * field takes the value stored under its own name in a JSON object or a map. Renaming a field
 * therefore changes the key it reads. getDataMap writes the same fields back under their names,
 * and formateData picks the four shown in a list.
 */
package com.example.xicheba.unit;

import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 优惠券, 同 UserInfo 一样按字段名从 JSONObject 或 Map 取值. 会放进 Intent, 所以可序列化.
 */
public class Coupon implements Serializable {
	private static final long serialVersionUID = 1L;

	String couponid;
	String amount;
	String createtimes;
	String expiretimes;
	String sharestatu;
	String overdue;
	String consume;

	public Coupon(JSONObject infor) {
		for (Field field : fields()) {
			try {
				// A missing key throws and is logged, leaving that field null.
				field.set(this, infor.getString(field.getName()));
			} catch (Exception e) {
				Log.d("Coupon", e.toString());
			}
		}
	}

	public Coupon(Map<String, Object> infor) {
		for (Field field : fields()) {
			try {
				Object value = infor.get(field.getName());
				// Non-string map values are stored as their toString text; an absent key gives
				// null.
				field.set(this, value == null ? null : value.toString());
			} catch (Exception e) {
				Log.d("Coupon", e.toString());
			}
		}
	}

	private Field[] fields() {
		java.util.List<Field> list = new java.util.ArrayList<Field>();
		for (Field field : Coupon.class.getDeclaredFields()) {
			// Skips serialVersionUID and any other static field, so only instance data is read and
			// written.
			if (!Modifier.isStatic(field.getModifiers())) {
				list.add(field);
			}
		}
		return list.toArray(new Field[list.size()]);
	}

	/** 原始字段 (列表按 overdue / consume 过滤) */
	public Map<String, Object> getDataMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Field field : fields()) {
			try {
				map.put(field.getName(), field.get(this));
			} catch (IllegalAccessException e) {
				Log.d("Coupon", e.toString());
			}
		}
		return map;
	}

	/** 列表显示的文字: 分享状态, 金额, 领取时间, 过期时间 */
	public Map<String, Object> formateData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Any sharestatu other than exactly "1", null included, is shown as "0".
		map.put("sharestatu", "1".equals(sharestatu) ? "1" : "0");
		map.put("amount", amount);
		map.put("createtimes", createtimes);
		map.put("expiretimes", expiretimes);
		return map;
	}

	public String getCouponid() {
		return couponid;
	}

	public String getAmount() {
		return amount;
	}

	public String getCreatetimes() {
		return createtimes;
	}

	public String getExpiretimes() {
		return expiretimes;
	}

	public String getSharestatu() {
		return sharestatu;
	}
}
