/*
 * Coupon list screen with three pages (unused, used and overdue) held in a FragmentTabHost whose
 * tab bar is hidden; a RadioGroup is the visible switch. findViews registers the three fragment
 * classes under tags, selects unused and checks the first radio button. onCheckedChanged then
 * switches pages by detaching every existing page fragment and attaching or adding the chosen one.
 * The top-right buy text opens Left_MyCoupon_GetActivity, and the top-left button closes the
 * screen.
 */
package com.example.xicheba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;

public class Left_MyCouponActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener 
{
	private ImageButton btnTopLeft;
	private TextView txtTopMid;
	private TextView txtTopRight;

	private FragmentTabHost mTabHost;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_my_coupon_page);
		MainApplication.getInstance().addActivity(this);

		findViews();
	}

	private void findViews()
	{
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);

		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(R.string.left_my_coupon);

		txtTopRight = (TextView) findViewById(R.id.txtTopRight);
		txtTopRight.setText(getString(R.string.buy));
		txtTopRight.setVisibility(View.VISIBLE);
		txtTopRight.setOnClickListener(this);

		btnTopLeft.setOnClickListener(this);

		// 实例化TabHost对象，并绑定android.R.id.tabcontent
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab; it binds the host to this activity's fragment manager and
		// to the tabcontent container the fragments are placed in.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		
		// 隐藏TabWidget
		mTabHost.getTabWidget().setVisibility(View.GONE);
		// 添加选项卡指标和内容
		mTabHost.addTab(mTabHost.newTabSpec("unused").setIndicator("unusedlist"),Left_MyCoupon_UnusedListFragment.class , null);
		// The tags unused, used and overdue are the keys onCheckedChanged passes to
		// findFragmentByTag, so both places must use the same strings.
		mTabHost.addTab(mTabHost.newTabSpec("used").setIndicator("usedlist"),Left_MyCoupon_UsedListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("overdue").setIndicator("overduelist"),Left_MyCoupon_OverdueListFragment.class, null);
		
		// 设置特定的标签作为默认选项卡
		mTabHost.setCurrentTabByTag("unused");
		
		((RadioButton) findViewById(R.id.radio_index1)).setChecked(true);
		// 设置单选框
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The listener is attached after the first radio button is checked, so the default
		// selection does not call onCheckedChanged.
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// fragment管理器
		FragmentManager fm = getSupportFragmentManager();
		// A lookup returns null for a page that was never created; such a page is skipped when
		// detaching and is created with add below.
		Left_MyCoupon_UnusedListFragment index = (Left_MyCoupon_UnusedListFragment) fm.findFragmentByTag("unused");
		Left_MyCoupon_UsedListFragment more = (Left_MyCoupon_UsedListFragment) fm.findFragmentByTag("used");
		Left_MyCoupon_OverdueListFragment overdue = (Left_MyCoupon_OverdueListFragment) fm.findFragmentByTag("overdue");
		// 开启一个事物
		FragmentTransaction ft = fm.beginTransaction();
		if (index != null)
		{
			ft.detach(index);
		}
		
		if (more != null) 
		{
			ft.detach(more);
		}
		
		if (overdue != null)
		{
			ft.detach(overdue);
		}
		
		// Example: choosing radio_index2 the first time detaches unused and adds a new used
		// fragment under the tag used; later choices attach the kept instance instead. An unknown
		// id queues only the detaches.
		switch (checkedId) 
		{
		case R.id.radio_index1:
			if (index == null)
			{
				ft.add(android.R.id.tabcontent, new Left_MyCoupon_UnusedListFragment(), "unused");
			} 
			else
			{
				ft.attach(index);
			}
			mTabHost.setCurrentTabByTag("unused");
			break;
			
		case R.id.radio_index2:
			if (more == null) 
			{
				ft.add(android.R.id.tabcontent, new Left_MyCoupon_UsedListFragment(), "used");
			}
			else 
			{
				ft.attach(more);
			}
			mTabHost.setCurrentTabByTag("used");
			break;
		
		case R.id.radio_index3:
			if (overdue == null) 
			{
				ft.add(android.R.id.tabcontent, new Left_MyCoupon_OverdueListFragment(), "overdue");
			}
			else 
			{
				ft.attach(overdue);
			}
			mTabHost.setCurrentTabByTag("overdue");
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v) 
	{
		// btnTopLeft closes the screen; txtTopRight, labelled with the buy string, starts
		// Left_MyCoupon_GetActivity on top of it.
		if (v.getId() == R.id.btnTopLeft) 
		{
			finish();
		}
		else if (v.getId() == R.id.txtTopRight)
		{
			Intent intent = new Intent();
			intent.setClass(Left_MyCouponActivity.this,Left_MyCoupon_GetActivity.class);
			startActivity(intent);
		}
	}

}
