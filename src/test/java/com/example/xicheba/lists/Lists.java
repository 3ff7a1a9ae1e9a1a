package com.example.xicheba.lists;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.xicheba.R;
import com.example.xicheba.TestSupport;
import com.example.xicheba.activity.Main_HomeActivity;
import com.example.xicheba.utils.XListView;


import org.json.JSONObject;

/** Helpers of the list tests: the app server's own endpoints, and a user's gestures on an XListView. */
final class Lists {

    /** Registers a new user with the server and logs it in as the home screen does (its static fields). */
    static String newUser() throws Exception {
        String phone = TestSupport.newPhone();
        JSONObject info = TestSupport.register(phone, "123456");
        Main_HomeActivity.user = phone;
        Main_HomeActivity.id = info.getString("id");
        return phone;
    }

    static XListView list(FragmentActivity a, String tag) {
        View v = a.getSupportFragmentManager().findFragmentByTag(tag) == null ? null
                : a.getSupportFragmentManager().findFragmentByTag(tag).getView();
        return v == null ? null : (XListView) v.findViewById(R.id.xListView);
    }

    /** The rows' data adapter (the list wraps it with the refresh header and the load-more footer). */
    static ListAdapter rows(XListView l) {
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
    }

    /** The text a row shows in the given view. */
    static String shown(XListView l, int row, int id) {
        return ((TextView) rows(l).getView(row, null, l).findViewById(id)).getText().toString();
    }

    static View footer(XListView l) {
        return ((ViewGroup) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).getChildAt(0);
    }

    static void loadMore(XListView l) {
        if (footer(l).getVisibility() != View.VISIBLE) {
            throw new AssertionError("no load-more footer");
        }
        footer(l).performClick();
    }

    static void pullDown(XListView l) {
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 420; y += 40) {
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
