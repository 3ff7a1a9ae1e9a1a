/*
 * Shows traffic violations passed in through the intent as JSON strings. Every record is written
 * out as a text block, and only the unhandled ones become list rows and count toward the point and
 * fine totals. upDateViolationInfo is the one rebuild path: it reads jsonList and appends to
 * mListMapItems, which the adapter holds by reference. A refresh runs a GET to checkUrl.
 * doBeforeLoading empties the shared list, analysisLoadingData swaps in a new jsonList or sets
 * errorMsg, and doAfterLoading rebuilds from whatever jsonList then holds.
 */
package com.example.xicheba.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.unit.Violation;
import com.example.xicheba.utils.DataUtil;
import com.example.xicheba.utils.ViolationDetailListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main_ViolationDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "Main_ViolationDetailActivity";

	private ViolationDetailListAdapter mViolationDetailListAdapter;
	/**
	 * The same list object is handed to the adapter, so adding rows here or clearing them changes
	 * what it shows after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mListMapItems;

	private TextView txtTopMid;
	private ImageButton btnTopLeft;

	private TextView textViewPlateno;
	private TextView textViewUnHanderCount;
	private TextView textViewViolationPay;
	private TextView textViewViolationFen;
	private Button buttonhandleImmediately;

	private ListView listviewViolation;
	/**
	 * Set by analysisLoadingData to the server's "reason" or to the cannot-connect text;
	 * doAfterLoading shows it for results other than success and the three network codes.
	 */
	private String errorMsg;

	private String lindFeed = "\n";
	private String separator = "------------------------------------------";

	/**
	 * One JSON object string per violation; replaced by analysisLoadingData, and null if the
	 * intent has no "violation" extra.
	 */
	private ArrayList<String> jsonList = new ArrayList<String>();
	private String checkUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.violation_detail);
		MainApplication.getInstance().addActivity(this);
		setTopInfo(R.string.top_violation_detail);

		TextView txtTopRight = (TextView) findViewById(R.id.txtTopRight);
		txtTopRight.setText(getString(R.string.refresh));
		txtTopRight.setVisibility(View.VISIBLE);
		txtTopRight.setOnClickListener(this);

		textViewPlateno = (TextView) findViewById(R.id.textViewPlateno);
		textViewUnHanderCount = (TextView) findViewById(R.id.textViewUnHanderCount);
		textViewViolationPay = (TextView) findViewById(R.id.textViewViolationPay);
		textViewViolationFen = (TextView) findViewById(R.id.textViewViolationFen);
		buttonhandleImmediately = (Button) findViewById(R.id.buttonhandleImmediately);
		buttonhandleImmediately.setOnClickListener(this);
		listviewViolation = (ListView) findViewById(R.id.listviewViolation);

		jsonList = getIntent().getStringArrayListExtra("violation");
		textViewPlateno.setText(getIntent().getStringExtra("platenum"));
		checkUrl = getIntent().getStringExtra("checkUrl");

		mListMapItems = new ArrayList<Map<String, Object>>();
		// Runs before the adapter exists, so the rows are already in mListMapItems when it is
		// created, and the null check in upDateViolationInfo skips notifying.
		upDateViolationInfo();

		mViolationDetailListAdapter = new ViolationDetailListAdapter(this, mListMapItems);
		listviewViolation.setAdapter(mViolationDetailListAdapter);

	}

	/**
	 * Only appends rows and never clears them, so any later call must follow a clear or rows
	 * repeat; RefreshResult clears in doBeforeLoading.
	 */
	private void upDateViolationInfo() {
		if (jsonList == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		int violationUnHanderCount = 0;
		int allfen = 0;
		int allmoney = 0;
		for (int i = 0; i < jsonList.size(); i++) {
			JSONObject json;
			try {
				// A string that fails to parse is skipped by the catch below, and the remaining
				// records are still counted.
				json = new JSONObject(jsonList.get(i));
				Violation wzsj = new Violation(json);
				sb.append("date：" + wzsj.getDate() + lindFeed);
				sb.append("area：" + wzsj.getArea() + lindFeed);
				sb.append("act：" + wzsj.getAct() + lindFeed);
				sb.append("code：" + wzsj.getCode() + lindFeed);
				sb.append("fen：" + wzsj.getFen() + lindFeed);
				sb.append("money：" + wzsj.getMoney() + lindFeed);
				sb.append("handled：" + wzsj.getHandled() + lindFeed);
				sb.append("longitude：" + wzsj.getLongitude() + lindFeed);
				sb.append("latitude：" + wzsj.getLatitude() + lindFeed);
				sb.append("PayNo：" + wzsj.getPayNo() + lindFeed);
				sb.append("CollectOrgan：" + wzsj.getCollectOrgan() + lindFeed);
				sb.append(lindFeed + separator + lindFeed + lindFeed);
				//违法行为 未处理
				if (wzsj.getHandled().contains(getString(R.string.violation_unhander1))
						|| wzsj.getHandled().contains(getString(R.string.violation_unhander2))
						|| wzsj.getHandled().contains(getString(R.string.violation_unhander3))) {
					// A record counts as unhandled when its handled text contains any of the three
					// resource strings. For example, records with fen "3" and "6" and money "200"
					// and "" give count 2, points 9 and fine 200, since "" becomes 0.
					violationUnHanderCount++;
					allfen += toInt(wzsj.getFen());
					allmoney += toInt(wzsj.getMoney());

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("info1", "时间 : " + wzsj.getDate());
					map.put("info2", "地点 : " + wzsj.getArea());
					map.put("info3", "事件 : " + wzsj.getAct());
					mListMapItems.add(map);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Stores the unhandled count as text, e.g. "2", under this key.
		DataUtil.setData("UI_STRING_MAINHOME_VIOLANTION",
				violationUnHanderCount + "");
		textViewUnHanderCount.setText("" + violationUnHanderCount);
		textViewViolationFen.setText("" + allfen);
		textViewViolationPay.setText("" + allmoney);
		TextView textview_info = (TextView) findViewById(R.id.textview_info);
		textview_info.setText(sb.toString());
		// Null only on the first call from onCreate.
		if (mViolationDetailListAdapter != null) {
			mViolationDetailListAdapter.notifyDataSetChanged();
		}
	}

	/** 扣分或罚款为空或不是整数时按 0 计 */
	private static int toInt(String value) {
		try {
			// Any exception gives 0, including the NullPointerException from trim on null; " 5 "
			// gives 5 and "abc" gives 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.txtTopRight) {
			RefreshResult();
		} else if (v.getId() == R.id.buttonhandleImmediately) {
			Toast.makeText(this, getString(R.string.incomplete),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends a GET to checkUrl through AsyncLoadingTask. doAfterLoading compares its result against
	 * the codes that analysisLoadingData returns.
	 */
	private void RefreshResult() {
		AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface() {
			@Override
			public void doBeforeLoading() {
				// 显示提示框
				showProgressDialog(getString(R.string.querying));
				// Empties the rows while the query runs; doAfterLoading rebuilds them from
				// jsonList.
				if (mViolationDetailListAdapter != null && mListMapItems != null) {
					mListMapItems.clear();
					mViolationDetailListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void doAfterLoading(int result) {
				Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result="
						+ result);
				hideProgressDialog();
				// 成功时 jsonList 已是新结果；刷新失败时 jsonList 未变，按它重建已清空的列表
				upDateViolationInfo();
				// HTTP_STATUS_OK here is the marker returned by analysisLoadingData, not an HTTP status.
				if (result == CommonNetwork.HTTP_STATUS_OK) {
					// 列表已在上面更新
				} else if (result == CommonNetwork.UNAVAILABLE_NETWORK
						|| result == CommonNetwork.UNAVAILABLE_HOST
						|| result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT) {
					// The three network codes are turned into text by getErrorStringByErrorCode.
					Toast.makeText(
							Main_ViolationDetailActivity.this,
							CommonNetwork.getErrorStringByErrorCode(
									Main_ViolationDetailActivity.this, result),
							Toast.LENGTH_LONG).show();

				} else {
					// Reached for a nonzero server error_code, or for -1 when the reply could not
					// be parsed.
					Toast.makeText(Main_ViolationDetailActivity.this, errorMsg,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public int analysisLoadingData(String result) {
				int Err = -1;
				try {
					JSONObject json = new JSONObject(result);
					// 0 means success; any other value is returned as the result code, and a
					// missing key throws and leaves -1.
					int status = json.getInt("error_code");
					if (status == 0) {
						Err = CommonNetwork.HTTP_STATUS_OK;
						String info = json
								.getString("result");
						ArrayList<String> violationjsonList = new ArrayList<String>();
						// "result" is read as a string and parsed again as an object that holds
						// the "lists" array.
						JSONObject resultJson = new JSONObject(info);
						JSONArray array = resultJson.getJSONArray("lists");

						for (int i = 0; i < array.length(); i++) {
							// Each element is turned back into JSON text so it matches the
							// one-string-per-record form that comes from the intent.
							violationjsonList.add(array.get(i).toString());
						}

						// Assigned only after the whole array is copied, so a failure partway
						// through keeps the previous list.
						jsonList = violationjsonList;
					} else {
						errorMsg = json
								.getString("reason");
						Err = status;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = getResources().getString(
							R.string.service_error_cannot_connect);
				}
				return Err;
			}
		};

		String loadingUrl = checkUrl;
		new AsyncLoadingTask(loadingUrl, loadingInterface).start(AsyncLoadingTask.TASK_TYPE_GET, 1, -1, "");

	}
}
