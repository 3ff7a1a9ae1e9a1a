/*
 * A full-width popup at the bottom of the screen that offers WeChat pay, Alipay or cancel. All
 * three buttons report to the one listener the caller supplies. A touch released above the inner
 * pop_layout dismisses the popup.
 */
package com.example.xicheba.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.xicheba.R;

/**
 * 覆盖重写PopupWindow 选择充值方式显示的类
 * 
 */
public class SelectChargePopupWindow extends PopupWindow
	{
 
		private Button btnWXPay,btnAliPay,cancelBtn;
		private View mMenuView;
 
		@SuppressLint("InflateParams")
		public SelectChargePopupWindow(Context context, View.OnClickListener itemsOnClick)
		{
			super(context);
			LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.layout_dialog_recharge, null);
			btnAliPay = (Button) mMenuView.findViewById(R.id.btnAliPay);
			btnWXPay = (Button) mMenuView.findViewById(R.id.btnWXPay);
			cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
			// 取消按钮
			cancelBtn.setOnClickListener(itemsOnClick);
			//微信充值按钮
			btnWXPay.setOnClickListener(itemsOnClick);
			//支付宝充值按钮
			btnAliPay.setOnClickListener(itemsOnClick);
			// 设置SelectChargePopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectChargePopupWindow弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置SelectChargePopupWindow弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置SelectChargePopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 设置SelectChargePopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.PopupAnimation);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0x80000000);
			// 设置SelectChargePopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() 
			{

				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event)
				{
					// The top of pop_layout, measured in mMenuView coordinates, is where the
					// dialog body starts. With a top of 400, lifting the finger at y 100 dismisses
					// the popup, while y 500 does not.
					int height = mMenuView.findViewById(R.id.pop_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP)
					{	
						if (y < height)
						{
							dismiss();
						}
					}		
					// Returning true consumes every touch that reaches the root view, inside the
					// body or not.
					return true;
				}
			});
		}

	}
