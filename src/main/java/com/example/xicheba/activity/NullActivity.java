/*
 * Shows a fixed page and title for features that are not open yet, and registers itself in the
 * application's activity list.
 */
package com.example.xicheba.activity;

import android.os.Bundle;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;

/**
 * 暂未开放的功能页 (试听、积分)
 */
public class NullActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.null_page);
		MainApplication.getInstance().addActivity(this);
		setTopInfo(R.string.null_page_title);
	}
}
