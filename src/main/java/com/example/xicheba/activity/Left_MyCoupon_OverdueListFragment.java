/*
 * Lists the user's coupons whose "overdue" entry is "1", fetched ten rows per page into a
 * pull-to-refresh XListView. getCouponInfo sends the request; its parse step filters the rows and
 * posts an adapter change to UpdataUIHander, then always sends UIHandler_UpdateListView, whose
 * onLoad stops the list animations and clears isRefreshing. onRefresh and onLoadMore start
 * requests only while isRefreshing is false, and mCurLoadPage holds the next page for load-more.
 * Page 1 is requested from both onCreateView and onResume.
 */
package com.example.xicheba.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.xicheba.R;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.unit.Coupon;
import com.example.xicheba.utils.CouponListAdapter;
import com.example.xicheba.utils.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Left_MyCoupon_OverdueListFragment extends Fragment implements
		XListView.IXListViewListener {
	private static final String TAG = "Left_MyCoupon_OverdueListFragment";
	/**
	 * Rows asked for per page; a page with exactly this many raw rows turns load-more on.
	 */
	private static final int PAGE_SIZE = 10;

	private XListView detailList;
	private Activity mActivity;
	private CouponListAdapter listViewAdapter;
	List<Map<String, Object>> listItems;

	private String errorMsg;

	private static final int UIHandler_UpdateListView = 0;
	private static final int UIHandler_ShowToast = 1;
	private static final int UIHandler_PullLoadEnable = 2;
	private static final int UIHandler_PullLoadDisable = 3;

	/**
	 * Next page for onLoadMore; set to page + 1 after each non-empty page and reset to 1 by
	 * onRefresh.
	 */
	private int mCurLoadPage = 1;
	private int mCurRefreshPage = 0;
	private int mCurPageSize = 0;
	/**
	 * Blocks overlapping refresh and load-more requests until onLoad clears it.
	 */
	private boolean isRefreshing = false;

	@SuppressLint("HandlerLeak")
	Handler UpdataUIHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UIHandler_ShowToast:
				// Concatenating with "" turns a null text into "null" instead of throwing.
				Toast.makeText(mActivity, "" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case UIHandler_UpdateListView:
				// Sent from the finally of each parse, so every response that reaches parsing ends
				// with onLoad and releases isRefreshing.
				listViewAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case UIHandler_PullLoadEnable:
				detailList.setPullLoadEnable(true);
				break;
			case UIHandler_PullLoadDisable:
				detailList.setPullLoadEnable(false);
				break;
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater
				.inflate(R.layout.left_consumelist_page, null);

		detailList = (XListView) mainView.findViewById(R.id.xListView);
		// Load-more stays off until a full page arrives.
		detailList.setPullLoadEnable(false);

		listViewAdapter = new CouponListAdapter(mActivity, 3);

		detailList.setAdapter(listViewAdapter);
		detailList.setXListViewListener(this);
		
		// On first display this request and the one in onResume both ask for page 1.
		getCouponInfo(Main_HomeActivity.user, 1, PAGE_SIZE);

		return mainView;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		getCouponInfo(Main_HomeActivity.user, 1, PAGE_SIZE);
	}

	public void getCouponInfo(String tempPhoneNum, int page, int pageSize) {
		// Stops any running refresh or load-more animation before the new request.
		onLoad();
		isRefreshing = true; // onLoad 清除了标记，本页载入结束前仍挡住刷新和加载更多
		// Records the requested page; nothing in this class reads it afterwards.
		mCurRefreshPage = page;

		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

			@Override
			public void doBeforeLoading() {
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
				if (result == CommonNetwork.HTTP_STATUS_OK) {
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
					Toast.makeText(
							mActivity,
							CommonNetwork
									.getErrorStringByErrorCode(mActivity,
											result), Toast.LENGTH_LONG).show();
					onLoad(); // 未发出请求，列表不会收到更新消息
				} else {
					Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG)
							.show();

					// A status of 300 also opens the login screen.
					if (result == 300) {
						Intent in = new Intent();
						in.setClass(mActivity, Personal_LoginMainActivity.class);
						startActivity(in);
					}
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				int statusCode = -1;
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if (status == CommonNetwork.HTTP_STATUS_OK) {
						statusCode = CommonNetwork.HTTP_STATUS_OK;

						// The body is parsed again here to take the array.
						JSONArray infoArray = new JSONObject(result)
								.getJSONArray("resultObject");

						List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>> ();
						mCurPageSize = infoArray.length();
						// Counted before the overdue filter: 10 rows with 4 overdue still turns
						// load-more on, while 7 rows turns it off.
						UpdataUIHander.sendEmptyMessage(mCurPageSize == PAGE_SIZE ? UIHandler_PullLoadEnable : UIHandler_PullLoadDisable); // 满一页才有下一页
						
						// An empty page shows a toast and returns early; the finally still sends
						// UIHandler_UpdateListView, and mCurLoadPage is not advanced.
						if(mCurPageSize == 0)
						{
							showToast(getString(R.string.no_more_info));
							return statusCode;
						}

						mCurLoadPage = page + 1; // onCreateView 与 onResume 都载入首页，仍指向下一页
						
						for (int i = 0; i < mCurPageSize; i++) {
							JSONObject js = (JSONObject) infoArray
									.get(i);
							Coupon item = new Coupon(js);
							Map<String, Object> itemMap = item.getDataMap();
							listItems.add(itemMap);
						}
						
						// Keeps only rows whose "overdue" is "1"; i-- after a removal makes the
						// next row, now shifted into slot i, get checked. Example: for [A "0", B
						// "1"] A is removed at i=0, i becomes -1, then 0, and B is checked and
						// kept.
						for(int i = 0; i < listItems.size(); i++){
							if(!listItems.get(i).get("overdue").equals("1")){
								listItems.remove(i);
								i--;
							}
						}

						// 适配器只能在主线程修改
						final List<Map<String, Object>> pageItems = listItems;
						// Page 1 replaces the adapter's list and later pages append; the runnable
						// uses this call's page.
						UpdataUIHander.post(() -> {
							if (page == 1)
							{
								listViewAdapter.setList(pageItems);
							}
							else
							{
								listViewAdapter.addList(pageItems);
							}
							listViewAdapter.notifyDataSetChanged();
						});

					} else {
						// Error status: keep the server message for doAfterLoading and return the
						// status itself.
						errorMsg = json.getString("message");
						statusCode = status;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = getResources().getString(
							R.string.service_error_cannot_connect);
				} finally {
					// Runs after the early return and after parse errors too, so the list always
					// leaves its loading state.
					UpdataUIHander.sendEmptyMessage(UIHandler_UpdateListView);
				}

				return statusCode;
			}
		};

		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/discount/querydiscount?user=" + tempPhoneNum
				+ "&page=" + page + "&pageSize=" + pageSize;
		AsyncLoadingTask task = new AsyncLoadingTask(loadingUrl,
				loadingInterface);
		task.start(1, 1, -1,
				"");
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		isRefreshing = false;
		detailList.stopRefresh();
		detailList.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm:ss");
		String date = sDateFormat.format(new Date());
		detailList.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 and empties the adapter right after starting the request; the page 1
		// result then replaces the list through setList.
		if (!isRefreshing) {
			isRefreshing = true;
			mCurLoadPage = 1;

			getCouponInfo(Main_HomeActivity.user, 1, PAGE_SIZE);

			if (listViewAdapter != null)
				listViewAdapter.clearList();
		}
	}

	@Override
	public void onLoadMore() {
		// Asks for mCurLoadPage, which is 2 after a page-1 load and goes up by one with each
		// non-empty page.
		if (!isRefreshing) {
			isRefreshing = true;

			getCouponInfo(Main_HomeActivity.user, mCurLoadPage, PAGE_SIZE);
		}
	}

	/**
	 * Sends the text to UpdataUIHander so the toast is shown on the handler's thread; it is called
	 * from the parse step.
	 */
	private void showToast(String info) {
		Message msg = new Message();
		msg.what = UIHandler_ShowToast;
		msg.obj = info;
		UpdataUIHander.sendMessage(msg);
	}
}
