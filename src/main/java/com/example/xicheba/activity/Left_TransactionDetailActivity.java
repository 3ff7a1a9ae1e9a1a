/*
 * Shows the transaction history as two fragment pages, one listing payments (ConsumeListFragment)
 * and one listing recharges (RechargeListFragment). A radio group switches between them. A
 * FragmentTabHost holds both pages under the tags "pay" and "charge", with its own tab strip
 * hidden. onCheckedChanged finds the fragments by those tags, detaches both, then attaches or
 * creates the chosen one. The checked button's text turns white and the other's black.
 */
package com.example.xicheba.activity;

import android.graphics.Color;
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

public class Left_TransactionDetailActivity extends FragmentActivity
				implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {

	private ImageButton btnTopLeft;
	private TextView txtTopMid;
	
	/**
	 * Hosts both list fragments; its tabs are switched only from the radio group, never from its
	 * own widget.
	 */
	private FragmentTabHost mTabHost;
	private RadioGroup radioGroup;
	private RadioButton radio_pay;
	private RadioButton radio_recharge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.transaction_detail);
		MainApplication.getInstance().addActivity(this);
		InitView();
	}

	private void InitView() {
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
    	txtTopMid = (TextView) findViewById(R.id.txtTopMid);
    	txtTopMid.setText(R.string.top_trade_list);
    	btnTopLeft.setOnClickListener(this);
		
		mTabHost=(FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this,getSupportFragmentManager(), android.R.id.tabcontent);
		//隐藏tab列表
		mTabHost.getTabWidget().setVisibility(View.GONE);
		//添加tab
		mTabHost.addTab(mTabHost.newTabSpec("pay").setIndicator("paylist"), ConsumeListFragment.class, null);
		// These tags must match the ones onCheckedChanged looks up, or it would create duplicate
		// fragments instead of reattaching them.
		mTabHost.addTab(mTabHost.newTabSpec("charge").setIndicator("chargelist"), RechargeListFragment.class, null);
		// Payments are the starting page, matching the radio button checked just below.
		mTabHost.setCurrentTabByTag("pay");
		radio_pay=(RadioButton)findViewById(R.id.radio_pay);
		radio_pay.setChecked(true);
		radio_recharge=(RadioButton)findViewById(R.id.radio_recharge);
		radio_recharge.setTextColor(Color.BLACK);
		radioGroup=(RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 // 开启一个Fragment事务
        FragmentManager fm = getSupportFragmentManager();
        // Fragments not yet created come back null; the switch below then adds a new instance
        // under the same tag.
        ConsumeListFragment index = (ConsumeListFragment)fm.findFragmentByTag("pay");
        RechargeListFragment more = (RechargeListFragment)fm.findFragmentByTag("charge");
        FragmentTransaction ft = fm.beginTransaction();
        // Both pages are detached first, so only the one chosen below is attached to the content
        // area.
        if (index != null) {
        	 ft.detach(index); 
        }
        if (more != null) {
        	ft.detach(more); 
        }
        
        
        switch (checkedId) {
            case R.id.radio_pay:
                if (index == null) {
                    ft.add(android.R.id.tabcontent, new ConsumeListFragment(), "pay");
                } else {
                	ft.attach(index);
                }
                // Keeps the hidden tab host in step with the radio choice.
                mTabHost.setCurrentTabByTag("pay");
                radio_pay.setTextColor(Color.WHITE);
                radio_recharge.setTextColor(Color.BLACK);
                break;
            case R.id.radio_recharge:
                if (more == null) {
                    ft.add(android.R.id.tabcontent, new RechargeListFragment(), "charge");
                } else {
                	ft.attach(more);
                }
                mTabHost.setCurrentTabByTag("charge");
                radio_recharge.setTextColor(Color.WHITE); 
                radio_pay.setTextColor(Color.BLACK);
                break;
            default:
                break;
        }
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnTopLeft:
				finish();
				break;
			default:
				break;}
	}//单击响应事件

}
