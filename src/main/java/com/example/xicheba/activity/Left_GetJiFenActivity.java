/*
 * Screen with two actions besides back: one button opens Left_InviteActivity, the other tries to
 * open an app-market page for this package. The market intent comes from Constant and is started
 * only when Constant.judgeMarket accepts it; otherwise a can_not_launch_market toast is shown.
 */
package com.example.xicheba.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.common.Constant;

public class Left_GetJiFenActivity extends Activity implements View.OnClickListener {
	// 标题
	private ImageButton btnTopLeft;
	private TextView txtTopMid;

	private Button btnShare;
	private Button btnMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.left_get_jifen_page);

		// Registered so MainApplication.exit can finish it along with the other tracked screens.
		MainApplication.getInstance().addActivity(this);

		findViews();
	}

	private void findViews() {
		// Requires the layout set in onCreate to contain all four views, since none of them is
		// null-checked.
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(R.string.top_get_jifen);
		btnTopLeft.setOnClickListener(this);

		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);

		btnMark = (Button) findViewById(R.id.btnMark);
		btnMark.setOnClickListener(this);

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
		if (v.getId() == R.id.btnShare) {
			// 跳转到邀请好友页面
			Intent shareIntent = new Intent();
			shareIntent.setClass(this, Left_InviteActivity.class);
			startActivity(shareIntent);
		} else if (v.getId() == R.id.btnTopLeft) {
			finish();
		} else if (v.getId() == R.id.btnMark) {
			Intent marketIntent = Constant.getCallMarketIntent(this, getPackageName());
			// NEW_TASK launches the market activity as a new task instead of on top of this
			// screen.
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Constant.judgeMarket(this, marketIntent)) {
				startActivity(marketIntent);
			} else {
				Toast toast = Toast.makeText(this,
						getResources().getString(R.string.can_not_launch_market),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
}
