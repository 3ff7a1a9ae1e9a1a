// Stand-in replacement of the SlidingMenu library (not served by any registry): a small working
// sliding menu with only the members the app calls. The menu frame lies behind the content;
// showMenu() moves the content aside (leaving the behind offset); a touch on the moved content,
// or back, moves it home again. With TOUCHMODE_FULLSCREEN a left-to-right drag opens the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int LEFT = 0;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout behind, above;
	private int behindOffset;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private boolean menuShowing;
	private float downX, downY;
	private final int touchSlop;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
	}

	/** 前面的内容 (SlidingFragmentActivity.setContentView) */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	/** 后面的菜单 (SlidingFragmentActivity.setBehindContentView) */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		behind.setPadding(0, 0, behindOffset, 0);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/**
	 * The mode argument is ignored and the menu is always on the left, unlike the library, whose
	 * setMode also takes RIGHT or LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		// 只有左侧菜单
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/**
	 * Moves the content aside at once, unlike the library's showMenu, which slides it over with an
	 * animation.
	 */
	public void showMenu() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		behind.setAlpha(1f);
		above.setTranslationX(Math.max(0, width - behindOffset));
		if (openListener != null) {
			openListener.onOpen();
		}
	}

	public void showContent() {
		menuShowing = false;
		above.setTranslationX(0);
		behind.setAlpha(1f - fadeDegree);
		behind.setVisibility(View.INVISIBLE);
		if (closeListener != null) {
			closeListener.onClose();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		if (menuShowing) {
			// 打开时, 落在移开的内容上的触摸都归菜单处理 (关闭)
			return ev.getX() >= above.getTranslationX();
		}
		return touchModeAbove == TOUCHMODE_FULLSCREEN && ev.getAction() == MotionEvent.ACTION_MOVE
				&& ev.getX() - downX > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (menuShowing) {
				showContent();
			} else if (touchModeAbove == TOUCHMODE_FULLSCREEN && ev.getX() - downX > touchSlop) {
				showMenu();
			}
		}
		return true;
	}
}
