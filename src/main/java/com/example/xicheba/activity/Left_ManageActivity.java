/*
 * An activity whose click handler does nothing for any view.
 */
package com.example.xicheba.activity;

import android.app.Activity;
import android.view.View;

public class Left_ManageActivity extends Activity implements View.OnClickListener
{

	@Override
	public void onClick(View v)
	{

	}

}
