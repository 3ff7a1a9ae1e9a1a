/*
 * Builds a full-width pop-up menu from a layout resource whose three buttons all report to one
 * click listener supplied by the caller. The window itself does not act on those clicks, so the
 * caller must tell the buttons apart by view id. The window is focusable and given a background
 * drawable. A touch listener on the content view dismisses the window when a finger lifts above
 * the top of the pop_layout child.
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
 * 覆盖重写PopupWindow 选择头像来源（拍照、相册）显示的类
 * 
 */
public class SelectPicPopupWindow extends PopupWindow
	{
 
		/**
		 * All three buttons share the caller's listener, which tells them apart by view id.
		 */
		private Button takePhotoBtn,pickPhotoBtn,cancelBtn;
		/**
		 * Inflated with a null parent, so it is the window's whole content and also the view whose
		 * touches decide dismissal.
		 */
		private View mMenuView;
 
		@SuppressLint("InflateParams")
		public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick)
		{
			super(context);
			LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.layout_dialog_select_pic, null);
			takePhotoBtn = (Button) mMenuView.findViewById(R.id.takePhotoBtn);
			pickPhotoBtn = (Button) mMenuView.findViewById(R.id.pickPhotoBtn);
			cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
			// 取消按钮
			cancelBtn.setOnClickListener(itemsOnClick);
			// 拍照按钮
			takePhotoBtn.setOnClickListener(itemsOnClick);
			// 相册选图按钮
			pickPhotoBtn.setOnClickListener(itemsOnClick);
			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 设置SelectPicPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.PopupAnimation);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0x80000000);
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() 
			{

				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event)
				{
					// getTop is relative to mMenuView, the same frame as event.getY, so a lift at
					// y 50 with a box top of 120 dismisses, while a lift at y 200 does not.
					int height = mMenuView.findViewById(R.id.pop_layout).getTop();
					int y = (int) event.getY();
					// 抬起时，触点在选择框上方则关闭弹出框
					if (event.getAction() == MotionEvent.ACTION_UP)
					{	
						if (y < height)
						{
							dismiss();
						}
					}		
					// Returns true for every event so the root keeps receiving the rest of the
					// gesture through ACTION_UP; returning false on ACTION_DOWN would stop later
					// events reaching this listener.
					return true;
				}
			});
		}

	}
