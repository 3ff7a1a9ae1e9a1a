/*
 * Shows three notification toggles (receive messages, voice, shake) and keeps each one mirrored in
 * DataUtil. onResume loads the stored values into the checkboxes. onCheckedChanged writes
 * "SETTINGS_ON" or "SETTINGS_OFF" under the key that matches the toggled box. The top-left button
 * closes the screen.
 */
package com.example.xicheba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.utils.DataUtil;

public class Left_NormalManage_SettingActivity extends Activity
				implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private ImageButton btnTopLeft;
	private TextView txtTopMid;
	
	private CheckBox checkBoxReceiverMsg;
	private CheckBox checkBoxVoice;
	private CheckBox checkBoxShake;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.left_normal_manage_page_settings);
		MainApplication.getInstance().addActivity(this);

		// Listeners are attached here, before onResume restores the stored states.
		findViews();
	}
	
	private void findViews()
	{
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
    	txtTopMid = (TextView) findViewById(R.id.txtTopMid);
    	txtTopMid.setText(R.string.top_normal_manage);
    	btnTopLeft.setOnClickListener(this);

    	checkBoxReceiverMsg = (CheckBox) findViewById(R.id.checkBoxReceiverMsg);
    	checkBoxVoice = (CheckBox) findViewById(R.id.checkBoxVoice);
    	checkBoxShake = (CheckBox) findViewById(R.id.checkBoxShake);
    	checkBoxReceiverMsg.setOnCheckedChangeListener(this);
    	checkBoxVoice.setOnCheckedChangeListener(this);
    	checkBoxShake.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		/**获取设置的值*/
		DataUtil.setCheckBox("SETTINGS_RECEIVER_MESSAGE", checkBoxReceiverMsg);
		DataUtil.setCheckBox("SETTINGS_VOICE_ON", checkBoxVoice);
		DataUtil.setCheckBox("SETTINGS_SHAKE_ON", checkBoxShake);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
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
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		// The box is identified by object comparison; any other button is ignored.
		if (buttonView.equals(checkBoxVoice)){
			DataUtil.setData("SETTINGS_VOICE_ON", isChecked? "SETTINGS_ON" : "SETTINGS_OFF");
		} else if (buttonView.equals(checkBoxShake)){
			DataUtil.setData("SETTINGS_SHAKE_ON", isChecked? "SETTINGS_ON" : "SETTINGS_OFF");
		} else if (buttonView.equals(checkBoxReceiverMsg)){
			DataUtil.setData("SETTINGS_RECEIVER_MESSAGE", isChecked? "SETTINGS_ON" : "SETTINGS_OFF");
		}
	}

}
