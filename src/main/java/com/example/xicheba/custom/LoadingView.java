/*
 * An ImageView that shows a spinner background and rotates it with a loaded animation. startAnim
 * makes it visible and stopAnim hides it with GONE.
 */
package com.example.xicheba.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.example.xicheba.R;

public class LoadingView extends ImageView
{
	private Context myContext;
	private Animation anim;
	private AnimationDrawable myAnimDrawable;
	/**
	 * Makes repeated startAnim calls no-ops until stopAnim resets it.
	 */
	private boolean isInAnimFlag = false;
	
	public LoadingView(Context context)
	{
		super(context);
		initLoadingView(context);
	}

	public LoadingView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initLoadingView(context);
	}
	
	public LoadingView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initLoadingView(context);
	}
	
	public void initLoadingView(Context context)
	{
		myContext = context;
		
		setBackgroundResource(R.drawable.spinner_20_inner_holo);
		anim = AnimationUtils.loadAnimation(myContext, R.anim.anim_loading_rotate);
	}
	
	public void startAnim()
	{
		if(isInAnimFlag == false)
		{
			isInAnimFlag = true;
			setAnimation(anim);
			setVisibility(View.VISIBLE);
			if(anim != null)
			{
				anim.start();
			}
		}
	}
	
	public void stopAnim()
	{
		// Cancels only an animation that has started, but it always resets the flag and hides the
		// view. A stopAnim before any start just hides it.
		if(anim != null && anim.hasStarted())
		{
			anim.cancel();
			setAnimation(null);
		}
		isInAnimFlag = false;
		setVisibility(View.GONE);
	}
	
	
}
