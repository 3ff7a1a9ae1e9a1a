/*
 * Holds one credit record as strings under five fixed keys, read from a JSON object or from a map
 * with the same keys. getDataMap output can therefore rebuild an equal record. formateData returns
 * a shallow copy with no unit conversion.
 */
package com.example.xicheba.unit;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一条充值记录（credit/queryCreditRecordByUser），金额和余额以元为单位。
 */
public class Payment implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String[] KEYS = { "id", "credittimes", "creditserial", "creditamount", "creditbalance" };

	private HashMap<String, Object> dataMap = new HashMap<String, Object>();

	public Payment(JSONObject infor) {
		for (String key : KEYS) {
			try {
				// A key missing from the JSON is logged and left out of the map, so its getter
				// returns null.
				dataMap.put(key, infor.getString(key));
			} catch (Exception e) {
				Log.d("Payment", e.toString());
			}
		}
	}

	public Payment(Map<String, Object> infor) {
		for (String key : KEYS) {
			dataMap.put(key, infor.get(key));
		}
	}

	/** 适配器保存的原始字段 */
	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	/** 列表显示的文字 */
	public Map<String, Object> formateData() {
		// A new map, so callers can change the shown values without touching dataMap.
		return new HashMap<String, Object>(dataMap);
	}

	public String getId() {
		return (String) dataMap.get("id");
	}

	public String getCredittimes() {
		return (String) dataMap.get("credittimes");
	}

	public String getCreditserial() {
		return (String) dataMap.get("creditserial");
	}

	public String getCreditamount() {
		return (String) dataMap.get("creditamount");
	}

	public String getCreditbalance() {
		return (String) dataMap.get("creditbalance");
	}
}
