/*
 * Shows a menu screen whose three text entries each open their own activity (car info, address
 * management, settings), while the top-left button closes the screen. The activity hands itself to
 * MainApplication.addActivity on creation and routes every click through one onClick that switches
 * on the view id.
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

public class Left_NormalManageActivity extends Activity implements View.OnClickListener {
    private ImageButton btnTopLeft;
    private TextView txtTopMid;

    private TextView txtCarInfo;
    private TextView txtAddress;
    private TextView txtSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.left_normal_manage_page);
        // Passes this activity to the application object through addActivity.
        MainApplication.getInstance().addActivity(this);
        findViews();
    }

    private void findViews() {
        btnTopLeft = (ImageButton)findViewById(R.id.btnTopLeft);
        txtTopMid = (TextView)findViewById(R.id.txtTopMid);
        // The shared top bar's title is set in code to this screen's name.
        txtTopMid.setText(R.string.top_normal_manage);
        btnTopLeft.setOnClickListener(this);

        txtCarInfo =(TextView) findViewById(R.id.txtCarInfo) ;
        txtAddress =(TextView) findViewById(R.id.txtAddress) ;
        txtSetting =(TextView) findViewById(R.id.txtSetting) ;

        txtCarInfo.setOnClickListener(this);
        txtAddress.setOnClickListener(this);
        txtSetting.setOnClickListener(this);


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
        // One Intent serves all three entries; the back button only calls finish and leaves it
        // unused.
        Intent intent=new Intent();
        if (v.getId() == R.id.btnTopLeft){
            finish();
        } else if (v.getId() == R.id.txtCarInfo){
            intent.setClass(this, Left_NormalManage_CarInfoActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.txtAddress){
            intent.setClass(this, Left_NormalManage_AddressManageActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.txtSetting){
            intent.setClass(this, Left_NormalManage_SettingActivity.class);
            startActivity(intent);
        }
    }
}
