/*
 * Holds one trade record as strings under five fixed keys, filled either from a JSON object or
 * from a map with the same keys. A record can therefore be rebuilt from its own getDataMap output.
 * formateData returns a copy with the two money fields turned from fen into yuan with two
 * decimals.
 */
package com.example.xicheba.unit;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一条消费记录（trade/queryTradeRecordByUser），金额和余额以分为单位。
 */
public class Consumer implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String[] KEYS = { "id", "tradetimes", "tradenumber", "tradeamounts", "accountbalances" };

	private HashMap<String, Object> dataMap = new HashMap<String, Object>();

	public Consumer(JSONObject infor) {
		for (String key : KEYS) {
			try {
				// A missing key throws and is only logged, so that key stays absent from the map
				// and its getter returns null.
				dataMap.put(key, infor.getString(key));
			} catch (Exception e) {
				Log.d("Consumer", e.toString());
			}
		}
	}

	public Consumer(Map<String, Object> infor) {
		for (String key : KEYS) {
			dataMap.put(key, infor.get(key));
		}
	}

	/** 适配器保存的原始字段 */
	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	/** 列表显示的文字：金额和余额换算为元 */
	public Map<String, Object> formateData() {
		Map<String, Object> shown = new HashMap<String, Object>(dataMap);
		shown.put("tradeamounts", yuan(getTradeamounts()));
		shown.put("accountbalances", yuan(getAccountbalances()));
		return shown;
	}

	private static String yuan(String fen) {
		try {
			// For example "1234" gives 1234 / 100.0 = 12.34, shown as "12.34"; a null or
			// non-numeric value is returned unchanged.
			return String.format("%.2f", Long.parseLong(fen) / 100.0);
		} catch (Exception e) {
			return fen;
		}
	}

	public String getId() {
		return (String) dataMap.get("id");
	}

	public String getTradetimes() {
		return (String) dataMap.get("tradetimes");
	}

	public String getTradenumber() {
		return (String) dataMap.get("tradenumber");
	}

	public String getTradeamounts() {
		return (String) dataMap.get("tradeamounts");
	}

	public String getAccountbalances() {
		return (String) dataMap.get("accountbalances");
	}
}
