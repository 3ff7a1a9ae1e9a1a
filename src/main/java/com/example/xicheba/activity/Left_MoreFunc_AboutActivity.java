/*
 * Shows the about page under its title bar; the only click handled is the top-left button, which
 * finishes the activity. onCreate registers the activity with MainApplication before wiring the
 * views, and the resume and destroy overrides only call the superclass.
 */
package com.example.xicheba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;

public class Left_MoreFunc_AboutActivity extends Activity implements View.OnClickListener
{

	private ImageButton btnTopLeft;
	private TextView txtTopMid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);
		MainApplication.getInstance().addActivity(this);
		findViews();
	}

	private void findViews()
	{
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(R.string.more_about);
		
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
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnTopLeft) {
			
			finish();
			
		} 
	}

}
