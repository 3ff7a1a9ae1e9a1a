/*
 * Shows the operation guide page: onCreate loads its layout, registers the activity with
 * MainApplication, and calls findViews, which sets the title text and wires the top-left button to
 * onClick so it can close the screen.
 */
package com.example.xicheba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;

public class Left_MoreFunc_OperateGuideActivity extends Activity implements
		View.OnClickListener 
{
	private String TAG = "Left_MoreFunc_HelpFeedbackActivity";
	private TextView txtTopMid;
	private ImageButton btnTopLeft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_more_func_page_operate_guide);
		MainApplication.getInstance().addActivity(this);

		// findViews must run after setContentView, because findViewById returns null before a
		// layout is set.
		findViews();
	}

	private void findViews()
	{
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(R.string.operate_guide);
		
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		
		btnTopLeft.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		// Only btnTopLeft has this activity as its listener, so it is the one id handled here;
		// finish closes the screen.
		case R.id.btnTopLeft:
			finish();
			break;	
		default:
			break;
		}
	}
}
