/*
 * Fills a one-line-per-item list from the select_cities array and hands a tapped entry back
 * through setResult before closing. Backing out without a tap sets no result here, so the caller
 * gets the platform's default canceled result.
 */
package com.example.xicheba.cityselect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.activity.BaseActivity;

/**
 * 城市选择: 列出 select_cities 中的城市, 选中后以 RESULT_OK 返回, extra "city" 为城市名
 */
public class CitySelectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select_page);
		MainApplication.getInstance().addActivity(this);
		setTopInfo(R.string.select_city);

		// Declared final so the click listener indexes the same array the adapter shows; a row's
		// position maps directly, so the third row returns cities[2].
		final String[] cities = getResources().getStringArray(R.array.select_cities);
		ListView listCity = (ListView) findViewById(R.id.listCity);
		listCity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("city", cities[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
