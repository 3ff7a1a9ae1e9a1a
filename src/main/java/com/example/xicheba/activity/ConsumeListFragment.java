/*
 * Shows the current user's trade records as a paged pull-to-refresh list of PAGE_SIZE items per
 * page. getTradeRecode builds the query URL and runs an AsyncLoadingTask; analysisLoadingData
 * parses the reply into listItems and the paging fields, then posts UIHandler_UpdateListView so
 * the handler replaces (page 1) or appends (later pages) the adapter data and stops the pull
 * animations. onRefresh restarts from page 1, onLoadMore asks for mCurLoadPage, and isRefreshing
 * stops a second request from starting until onLoad clears it. Tapping a row opens
 * ConsumerDetailInfoActivity with that record.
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
import com.example.xicheba.unit.Consumer;
import com.example.xicheba.utils.ConsumeListAdapter;
import com.example.xicheba.utils.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeListFragment extends Fragment implements
		XListView.IXListViewListener {
	private static final String TAG = "ConsumeListActivity";

	// 列表分页相关
	private static final int PAGE_SIZE = 10;
	/**
	 * Next page for load-more, set to page + 1 after each successful response, e.g. after page 2
	 * loads it becomes 3.
	 */
	private int mCurLoadPage = 1;
	/**
	 * Page of the latest request; the handler replaces the list when it is 1 and appends for any
	 * other value.
	 */
	private int mCurRefreshPage = 0;
	private int mCurPageSize = 0;
	/**
	 * Set by onRefresh and onLoadMore, cleared only in onLoad.
	 */
	private boolean isRefreshing = false;

	// 列表控件
	private XListView detailList;
	private ConsumeListAdapter listViewAdapter;
	private String errorMsg;
	/**
	 * Rebuilt by every response and read by the UpdateListView message.
	 */
	List<Map<String, Object>> listItems;

	private Activity mActivity;

	// handler常量 区别于ui
	private static final int UIHandler_ShowToast = 1;
	private static final int UIHandler_PullLoadEnable = 2;
	private static final int UIHandler_PullLoadDisable = 3;
	private static final int UIHandler_UpdateListView = 0;

	@SuppressLint("HandlerLeak")
	Handler UpdataUIHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case UIHandler_UpdateListView:
				if (mCurRefreshPage == 1)
					listViewAdapter.setList(listItems);
				else
					listViewAdapter.addList(listItems);
				listViewAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case UIHandler_ShowToast:
				Toast toast = Toast.makeText(mActivity, "" + msg.obj,
						Toast.LENGTH_SHORT);
				toast.show();
				break;
			case UIHandler_PullLoadEnable:
				detailList.setPullLoadEnable(true);
				break;
			case UIHandler_PullLoadDisable:
				detailList.setPullLoadEnable(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.left_consumelist_page, null);
		detailList = (XListView) mainView.findViewById(R.id.xListView);
		// Load-more stays off until a full page arrives.
		detailList.setPullLoadEnable(false);

		listViewAdapter = new ConsumeListAdapter(mActivity);
		detailList.setAdapter(listViewAdapter);

		detailList.setXListViewListener(this);
		detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A click on the header row gives index -1, and any exception here is swallowed,
				// so nothing opens.
				try {
					// 列表首行为下拉刷新头，故 position 需减一
					Consumer temp = new Consumer(listViewAdapter
							.getListItems().get(position - 1));
					Intent mainIntent = new Intent();
					mainIntent.setClass(mActivity, ConsumerDetailInfoActivity.class);
					// The Consumer is passed as a Serializable extra under "info", which
					// ConsumerDetailInfoActivity reads back.
					mainIntent.putExtra("info", temp);
					startActivity(mainIntent);
				} catch (Exception ex) {
				}
			}
		});

		// The first page is requested as soon as the view is built.
		getTradeRecode(Main_HomeActivity.user, 1, PAGE_SIZE);
		return mainView;
	}

	private void getTradeRecode(String tempPhoneNum, int page, int pageSize) {
		// Recorded before the request so the handler knows whether this result is page 1.
		mCurRefreshPage = page;

		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {

			@Override
			public void doBeforeLoading() {
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result="
						+ result);
				// result=200，表示成功，不需要在这里处理
				// result为11、12、13 表示网络响应错误
				// 其他情况都表示失败
				if (result != CommonNetwork.HTTP_STATUS_OK) {
					if (result == CommonNetwork.UNAVAILABLE_NETWORK
							|| result == CommonNetwork.UNAVAILABLE_HOST
							| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
						Toast toast = Toast.makeText(mActivity,
								CommonNetwork.getErrorStringByErrorCode(mActivity, result),
								Toast.LENGTH_LONG);
						toast.show();
						onLoad(); // 未发出请求，列表不会收到更新消息
					} else {
						Toast toast = Toast.makeText(mActivity, errorMsg,
								Toast.LENGTH_LONG);
						toast.show();
						// result=300 时跳转到登录页面
						if (result == 300) {
							Intent tmpIntent = new Intent();
							tmpIntent.setClass(mActivity, Personal_LoginMainActivity.class);
							startActivity(tmpIntent);
						}
					}
				}
			}

			@Override
			public int analysisLoadingData(String retMsg) {
				int result = -1;
				listItems = new ArrayList<Map<String, Object>>(); // 失败时不再把上一页追加一次
				try {
					JSONObject json = new JSONObject(retMsg);
					int status = json.getInt("status");
					if (status == CommonNetwork.HTTP_STATUS_OK) {
						result = CommonNetwork.HTTP_STATUS_OK;
						JSONArray infoArray = json.getJSONArray("resultObject");
						mCurPageSize = infoArray.length();
						UpdataUIHander.sendEmptyMessage(mCurPageSize == PAGE_SIZE ? UIHandler_PullLoadEnable : UIHandler_PullLoadDisable); // 满一页才有下一页
						// An empty page still takes the success path: load-more turns off and a
						// no-more-info toast appears.
						if (mCurPageSize == 0) {
							showToast(getResources().getString(R.string.no_more_info));
						}

						mCurLoadPage = page + 1; // 切回本页重新载入首页后也指向下一页

						for (int i = 0; i < mCurPageSize; i++) {
							JSONObject js = (JSONObject) infoArray.get(i);
							listItems.add(new Consumer(js).getDataMap());
						}
					} else {
						// For a non-OK status the server's message becomes errorMsg and the status
						// is returned, so doAfterLoading toasts it and, for 300, opens the login
						// screen.
						errorMsg = json.getString("message");
						result = status;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// For an unparseable reply result stays -1, so doAfterLoading shows this
					// string.
					errorMsg = getResources().getString(
							R.string.service_error_cannot_connect);
				} finally {
					// Sent on success and failure alike; after a failed page-1 request the empty
					// listItems replaces the list, and the handler calls onLoad in every case to
					// end the pull state.
					UpdataUIHander.sendEmptyMessage(UIHandler_UpdateListView);
				}

				return result;
			}

		};

		// 开始对网络异步的访问
		String loadingUrl = CommonNetwork.serverAddress + "icmsService/interactiveMobile/trade/"
				+ "queryTradeRecordByUser?user=" + tempPhoneNum + "&page=" + page
				+ "&pageSize=" + pageSize;

		AsyncLoadingTask loadingTask = new AsyncLoadingTask(loadingUrl,
				loadingInterface);
		loadingTask.start(1, 1, -1, "");
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		isRefreshing = false;

		detailList.stopRefresh();
		detailList.stopLoadMore();

		// hh is the 12-hour clock with no AM/PM marker, so 15:04:05 is shown as 03:04:05.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm:ss");
		String date = sDateFormat.format(new Date());
		detailList.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			// Refresh resets paging, and clearList empties the view at once while the page-1 reply
			// is pending.
			mCurLoadPage = 1;
			getTradeRecode(Main_HomeActivity.user, 1, PAGE_SIZE);
			if (listViewAdapter != null) {
				listViewAdapter.clearList();
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Ignored while a refresh or load is still in flight.
		if (!isRefreshing) {
			isRefreshing = true;
			// mCurLoadPage 在每次加载成功后已指向下一页
			getTradeRecode(Main_HomeActivity.user, mCurLoadPage,
					PAGE_SIZE);
		}
	}

	/**
	 * Always posts through the handler, so callers on any thread can use it.
	 */
	private void showToast(String info) {
		Message msg = new Message();
		msg.what = UIHandler_ShowToast;
		msg.obj = info;
		UpdataUIHander.sendMessage(msg);
	}
}
