/*
 * Shows one payment record passed in the launching intent as a Serializable under "info". The
 * upper text lists trade time, serial and id, each ending in a line break, and the lower text
 * shows the credited amount and the balance. The top-left button closes the screen.
 */
package com.example.xicheba.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.unit.Payment;

/**
 * 充值和消费详情界面
 */
public class RechargeDetailInfoActivity extends Activity implements View.OnClickListener {
	private ImageButton btnTopLeft;
	private TextView txtTopMid;
	private String tab="    ";
	/**
	 * Line break appended after each labelled value so each one sits on its own line.
	 */
	private String lindFeed="\n";
	private String separator="------------------------------------------";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_consume_detail_page); // 加载布局文件
		MainApplication.getInstance().addActivity(this);
	
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		
		txtTopMid.setText(R.string.top_recharge_detail);
		
		btnTopLeft.setOnClickListener(this);
	
		Intent intent = getIntent();
	    // The intent must carry a Payment under "info"; if the extra is absent this is null, and
	    // the getter calls below throw.
	    Payment paymentinfo = (Payment) intent.getSerializableExtra("info");
	    
		String time=getString(R.string.trade_time)+paymentinfo.getCredittimes()+lindFeed;
		String num=getString(R.string.trade_num)+paymentinfo.getCreditserial()+lindFeed;
		String walletID=getString(R.string.trade_id)+paymentinfo.getId()+lindFeed;

		TextView textview_info = (TextView) findViewById(R.id.textview_info_up); 
		textview_info.setText(time + num + walletID);
		
		// The balance is the last line, so no line break follows it.
		String amount=getString(R.string.charge_amount)+paymentinfo.getCreditamount()+lindFeed+getString(R.string.account_balance)+paymentinfo.getCreditbalance();
		TextView textview_info_down = (TextView) findViewById(R.id.textview_info_down); 
		textview_info_down.setText(amount+"");
	}
    @Override
    protected void onResume() {
        super.onResume();
    }
    
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTopLeft: // 顶部左按钮
			finish();
			break;
		}
	}
}
