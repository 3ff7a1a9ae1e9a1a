/*
 * A LinearLayout that inflates the footer loading layout, which holds a LoadingView spinner and an
 * optional text line. Its startAnim methods show the whole view and restart the spinner. stopAnim
 * hides it with INVISIBLE, so it keeps its layout space.
 */
package com.example.xicheba.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xicheba.R;

public class TextImageLoadingView extends LinearLayout
{
	private LoadingView myLoadingAnimView;
	private TextView myLoadingTextView;
	
	@SuppressLint("NewApi")
	public TextImageLoadingView(Context context, AttributeSet attrs,
			int defStyle) 
	{
		super(context, attrs, defStyle);
		initLoadingView(context);
	}

	public TextImageLoadingView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initLoadingView(context);
	}

	public TextImageLoadingView(Context context) 
	{
		super(context);
		initLoadingView(context);
	}
	
	public void initLoadingView(Context context)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.layout_foot_loading_view,null);
		addView(view, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		
		setFocusable(false);
		myLoadingAnimView = (LoadingView) view.findViewById(R.id.loading_image_view);
		myLoadingTextView = (TextView) view.findViewById(R.id.loading_text_view);
		// The size is given in px because getDimension already returns the dimension converted to
		// pixels.
		myLoadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.title_app_name_text_size));
	}
	
	public void startAnim()
	{
		if(myLoadingAnimView != null)
		{
			setVisibility(View.VISIBLE);
			// stopAnim first resets the spinner's flag; without it, LoadingView.startAnim would be
			// ignored while an earlier run is active.
			myLoadingAnimView.stopAnim();
			myLoadingAnimView.startAnim();
		}
	}
	public void startAnim(int resId)
	{
		// getString throws for an unknown id. An empty string hides the text line, and the
		// no-argument startAnim leaves it as last set.
		String loadingText = getResources().getString(resId);
		if(loadingText != null && loadingText.length() > 0)
		{
			myLoadingTextView.setVisibility(View.VISIBLE);
			myLoadingTextView.setText(loadingText);
		}
		else//不设置文字
		{
			myLoadingTextView.setVisibility(View.GONE);
		}
		if(myLoadingAnimView != null)
		{
			setVisibility(View.VISIBLE);
			myLoadingAnimView.stopAnim();
			myLoadingAnimView.startAnim();
		}
	}
	public void stopAnim()
	{
		if(myLoadingAnimView != null)
		{
			myLoadingAnimView.stopAnim();
			setVisibility(View.INVISIBLE);
		}
	}
}
