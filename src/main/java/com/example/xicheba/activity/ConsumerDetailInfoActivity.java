/*
 * Shows one trade record passed in by the list screen: time, trade number and id in the upper text
 * view, then amount and balance in the lower one. The back button finishes it, and it registers
 * with MainApplication so exit can close it.
 */
package com.example.xicheba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.unit.Consumer;

public class ConsumerDetailInfoActivity extends Activity implements
		View.OnClickListener {

	// 标题
	private ImageButton btnTopLeft;
	private TextView txtTopMid;
	private String tab = "    ";
	private String lindFeed = "\n";
	private String separator = "------------------------------------------";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_consume_detail_page);
		MainApplication.getInstance().addActivity(this);

		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(R.string.top_consume_detail);
		btnTopLeft.setOnClickListener(this);

		// Reads the Consumer put under "info" by ConsumeListFragment; starting this screen without
		// that extra makes the calls that follow throw.
		Consumer temp = (Consumer) getIntent().getSerializableExtra("info");
		String tempStr = getResources().getString(R.string.trade_time)
				+ temp.getTradetimes() + lindFeed;
		tempStr += getResources().getString(R.string.trade_num)
				+ temp.getTradenumber() + lindFeed;
		tempStr += getResources().getString(R.string.trade_id) + temp.getId()
				+ lindFeed;
		TextView tempShow = (TextView) findViewById(R.id.textview_info_up);
		tempShow.setText(tempStr);

		// 金额以分为单位，显示时换算为元
		tempStr = getResources().getString(R.string.trade_amount)
				+ (Integer.parseInt(temp.getTradeamounts()) / 100.0) + lindFeed;
		// Uses the same cents-to-yuan division as the amount, e.g. a balance of "1250" shows as
		// 12.5; text that is not an integer makes parseInt throw.
		tempStr += getResources().getString(R.string.account_balance)
				+ (Integer.parseInt(temp.getAccountbalances()) / 100.0);
		tempShow = (TextView) findViewById(R.id.textview_info_down);
		tempShow.setText("" + tempStr);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTopLeft) {
			finish();
		}
	}
}
