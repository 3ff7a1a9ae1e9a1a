/*
 * Shows the signed-in user's credit records from the server as a paged list with pull-to-refresh
 * and load-more. getRechargeInfo sends a request through AsyncLoadingTask, and its
 * analysisLoadingData callback parses each response into the shared listItems. It then posts
 * messages to UpdataUIHander, which pushes the rows into the adapter, toggles load-more and calls
 * onLoad to end the loading state. isRefreshing keeps refresh and load-more from overlapping, and
 * mCurLoadPage holds the next page to ask for.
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
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.xicheba.R;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.unit.Payment;
import com.example.xicheba.utils.PaymentListAdapter;
import com.example.xicheba.utils.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeListFragment extends Fragment implements XListView.IXListViewListener {
	private final static String TAG = "PaymentListActivity";

	/**
	 * Message codes for UpdataUIHander; each must stay distinct because the handler switches on
	 * them.
	 */
	private final static int UIHandler_UpdateListView = 0;
	private final static int UIHandler_ShowToast = 1;
	private final static int UIHandler_PullLoadEnable = 2;
	private final static int UIHandler_PullLoadDisable = 3;

	/**
	 * Records asked for per request; a response with exactly this many rows turns load-more on.
	 */
	private final static int PAGE_SIZE = 10;
	/**
	 * Next page for load-more: starts at 1, is reset to 1 by refresh, and becomes page + 1 after
	 * any non-empty page, e.g. 2 after page 1 returns 10 rows.
	 */
	private int mCurLoadPage = 1;
	private int mCurRefreshPage = 0;
	private int mCurPageSize = 0;

	private Activity mActivity;
	private XListView detailList;
	private PaymentListAdapter listViewAdapter;

	/**
	 * Set when a refresh or load-more starts and cleared only in onLoad, so gestures made while a
	 * request is pending are ignored.
	 */
	private boolean isRefreshing = false;
	/**
	 * Rows from the latest response, swapped for a new list on every parse and then handed to the
	 * adapter by the handler.
	 */
	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	/**
	 * Server message or generic connection error, kept by analysisLoadingData for doAfterLoading
	 * to show.
	 */
	private String errorMsg;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.left_recharge_list_page, null);

		detailList = (XListView)mainView.findViewById(R.id.xListView);
		// Load-more stays off until a full page arrives.
		detailList.setPullLoadEnable(false);
		listViewAdapter = new PaymentListAdapter(mActivity);
		detailList.setAdapter(listViewAdapter);
		detailList.setXListViewListener(this);
		detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The clicked position is reduced by one before indexing the adapter's rows,
					// and any exception, such as an out-of-range index, is ignored so the tap does
					// nothing.
					Payment payment = new Payment(listViewAdapter.getListItems().get(position - 1));
					Intent intent = new Intent();
					intent.setClass(mActivity, RechargeDetailInfoActivity.class);
					intent.putExtra("info", payment);
					startActivity(intent);
				} catch (Exception ex) {

				}
			}
		});

		// First page is fetched as soon as the view exists; this call does not set isRefreshing.
		getRechargeInfo(Main_HomeActivity.user, 1, PAGE_SIZE);

		return mainView;
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		isRefreshing = false;

		detailList.stopRefresh();
		detailList.stopLoadMore();

		// Time is stamped on a 12-hour clock with no AM/PM marker.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm:ss");
		String date = sDateFormat.format(new Date());
		detailList.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			mCurLoadPage = 1;
			// The request is sent before the adapter is cleared; the empty list is refilled when
			// UpdataUIHander gets the update message.
			getRechargeInfo(Main_HomeActivity.user, 1, PAGE_SIZE);
			if (listViewAdapter != null) {
				listViewAdapter.clearList();
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (!isRefreshing) {
			isRefreshing = true;
			// An empty response leaves mCurLoadPage as it was, so the next load-more asks for the
			// same page again.
			getRechargeInfo(Main_HomeActivity.user, mCurLoadPage, PAGE_SIZE);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler UpdataUIHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UIHandler_UpdateListView:
				if (mCurRefreshPage == 1) {
					listViewAdapter.setList(listItems);
				} else {
					listViewAdapter.addList(listItems);
				}
				listViewAdapter.notifyDataSetChanged();
				// Also runs after failed parses, because the update message is posted from a
				// finally block.
				onLoad();
				break;
			case UIHandler_ShowToast:
				Toast.makeText(mActivity, "" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case UIHandler_PullLoadEnable:
				detailList.setPullLoadEnable(true);
				break;
			case UIHandler_PullLoadDisable:
				detailList.setPullLoadEnable(false);
				break;
			}
		}

	};

	private void getRechargeInfo(String tempPhoneNum, int page, int pageSize) {
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result=" + result);
				String resultStr;
				// On success there is nothing to do here; the list was already updated through the
				// handler.
				if (result != CommonNetwork.HTTP_STATUS_OK) {
					if (result == CommonNetwork.UNAVAILABLE_NETWORK
							|| result == CommonNetwork.UNAVAILABLE_HOST
							|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
						resultStr = CommonNetwork.getErrorStringByErrorCode(mActivity, result);
						Toast.makeText(mActivity, resultStr, Toast.LENGTH_LONG).show();
						onLoad(); // 未发出请求，列表不会收到更新消息
					} else {
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
					}
					
					// Status 300 also opens the login screen, after the toast.
					if (result == 300){
						Intent in = new Intent();
						in.setClass(mActivity, Personal_LoginMainActivity.class);
						startActivity(in);
					}
				}
			}
			
			@Override
			public int analysisLoadingData(String result) {
				// Stays -1 when the body is not valid JSON or lacks a status field.
				int statusCode = -1;
				listItems = new ArrayList<Map<String, Object>>(); // 失败时不再把上一页追加一次
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if (status == CommonNetwork.HTTP_STATUS_OK) {
						statusCode = status;
						JSONArray infoArray = new JSONObject(result).getJSONArray("resultObject");
						
						mCurPageSize = infoArray.length();
						UpdataUIHander.sendEmptyMessage(mCurPageSize == PAGE_SIZE ? UIHandler_PullLoadEnable : UIHandler_PullLoadDisable); // 满一页才有下一页
						// With zero rows, the toast goes through the handler, and the early return
						// still runs the finally block, which posts the update message.
						if (mCurPageSize == 0) {
							showToast(getString(R.string.no_more_info));
							return statusCode;
						}
						
						mCurLoadPage = page + 1; // 切回本页重新载入首页后也指向下一页
						Map<String, Object> mapInfo;
						JSONObject js;
						for (int i = 0; i < mCurPageSize; i++) {
							js = (JSONObject) infoArray.get(i);
							Payment payment = new Payment(js);
							mapInfo = payment.getDataMap();
							listItems.add(mapInfo);
						}
					} else {
						// A non-OK status keeps the server's message and leaves listItems empty.
						errorMsg = json.getString("message");
						statusCode = status;
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					errorMsg = getResources().getString(R.string.service_error_cannot_connect);
				} finally {
					// Handler is triggered regardless of success or any
					// failure.
					UpdataUIHander.sendEmptyMessage(UIHandler_UpdateListView);
				}

				return statusCode;
			}
		};

		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/credit/queryCreditRecordByUser"
				+ "?user=" + tempPhoneNum + "&page=" + page + "&pageSize=" + pageSize;
		AsyncLoadingTask mLoadingTask = new AsyncLoadingTask(loadingUrl, loadingInterface);
		mLoadingTask.start(1, 1, -1, "");
	}

	/**
	 * Posts the text to UpdataUIHander instead of showing the toast directly, so the parse
	 * callback can call it.
	 */
	private void showToast(String info) {
		Message msg = new Message();
		msg.what = UIHandler_ShowToast;
		msg.obj = info;
		UpdataUIHander.sendMessage(msg);
	}

}
