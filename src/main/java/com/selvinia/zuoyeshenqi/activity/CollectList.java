/*
 * Shows the user's collected questions as a paged list that grows as the user scrolls.
 * setCollectData opens a progress dialog and calls favItemList, which runs FavItemList on a new
 * thread with the shared handler and the current page. Replies come back to CollectHandler on the
 * UI thread. A message 1 carrying a "result" string is handed to parseData, which appends rows to
 * dataArray and question ids to listMap, both in the same order. Reaching the footer while idle
 * fetches the next page. onResume closes the screen whenever the "isRegist" preference is false.
 */
package com.selvinia.zuoyeshenqi.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.adapter.CollectListAdapter;
import com.selvinia.zuoyeshenqi.socket.FavItemList;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectList extends BaseActivity implements AbsListView.OnScrollListener {

	private ListView list_Collect;
	private View footview;
	private CollectListAdapter adapter;
	/**
	 * Rows shown by the adapter; listMap gets an entry for each row at the same index.
	 */
	private List<CollectListAdapter.CollectListAdapterRow> dataArray;
	private ProgressDialog progressDialog;
	private Handler handler = new CollectHandler();

	/**
	 * Adapter position of the last visible row, updated by onScroll and read by
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	private List<Map<String, String>> listMap;
	/**
	 * Page number sent with the next fetch; it starts at 1 and is raised before each follow-up
	 * fetch.
	 */
	private int page = 1;
	/**
	 * Running total of rows received, compared in onScroll with the list's item count, which also
	 * counts the footer.
	 */
	private int count = 0;
	/**
	 * Set once a page returns fewer than 10 items, or the reply has no "content"; it is never
	 * reset.
	 */
	private boolean isFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_collectlist);
		setLauoutBackground(false, R.color.gray);
		hideBottombar();
		hidebtn_Menu();
		hidebtn_Cloud();
		initConfig();
	}

	private void initConfig() {
		setTitle(R.string.menu_collect);
		initButton();
		intiListView();
	}

	private void initButton() {
		getbtn_Back().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressWarnings("static-access")
	private void intiListView() {
		list_Collect = (ListView) findViewById(R.id.activity_collectlist_ListView_list);
		footview = this.getLayoutInflater().inflate(R.layout.row_activity_questionslist_footview, null);
		dataArray = new ArrayList<CollectListAdapter.CollectListAdapterRow>();
		// dataArray is shared with the adapter, so rows that parseData appends appear after
		// notifyDataSetChanged.
		adapter = new CollectListAdapter(this, dataArray, list_Collect);
		listMap = new ArrayList<Map<String, String>>();
		list_Collect.addFooterView(footview);
		list_Collect.setAdapter(adapter);
		list_Collect.setOnScrollListener(this);
		setCollectData();
		list_Collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> view, View rowView, int rowIndex, long rowId) {
				Intent intent = new Intent(CollectList.this, QuestionsDetail.class);
				intent.putExtra("activity", "CollectList");
				// rowIndex is used directly as the listMap index, which relies on listMap and
				// dataArray being filled together in parseData.
				intent.putExtra("pid", listMap.get(rowIndex).get("pid"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// Example: a last page of 7 rows sets isFinish and count to 7, so once the list reports 8
		// items (7 rows plus the footer) message 100 is posted.
		if (isFinish && totalItemCount >= count + 1) {
			handler.sendEmptyMessage(100);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With the footer at the end, its position equals the row count, so this fires when the
		// footer is the last visible view at rest.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()) {
			page++;
			favItemList();
		}
	}

	private void setCollectData() {
		// The dialog can be cancelled with the back key but not by touching outside it.
		progressDialog = ProgressDialog.show(CollectList.this, null, "正在获取收藏列表，请稍后....", false, true);
		progressDialog.setCanceledOnTouchOutside(false);
		favItemList();
	}

	private void favItemList() {
		new Thread() {
			public void run() {
				// The handler is passed in, so results come back to CollectHandler on the UI
				// thread rather than to this worker thread.
				FavItemList favItemList = new FavItemList(handler, CollectList.this, page);
				favItemList.favItemListSocket();
			}
		}.start();
	}

	private void parseData(String result) {
		try {
			if (result != null) {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");
				switch (status) {
				case 1:
					// This is a plain substring test on the raw reply, made before the "content"
					// array is read.
					if (result.contains("content")) {
						JSONArray array = jsonObject.getJSONArray("content");
						if (array.length() > 0) {
							if (array.length() < 10) {
								isFinish = true;
							}

							for (int i = 0; i < array.length(); i++) {
								// The "id" value is read but not stored.
								array.getJSONObject(i).getString("id");
								String qid = array.getJSONObject(i).getString("qid");
								String classify = array.getJSONObject(i).getString("category");
								String subject = array.getJSONObject(i).getString("subject");
								String title = array.getJSONObject(i).getString("title");
								String grade = array.getJSONObject(i).getString("grade");

								Map<String, String> map = new HashMap<String, String>();
								map.put("pid", qid);
								listMap.add(map);
								// The category, subject and grade are combined by
								// UtilHelper.getClassify into one label per row.
								CollectListAdapter.CollectListAdapterRow data = new CollectListAdapter.CollectListAdapterRow(UtilHelper.getClassify(classify, subject, grade), title);
								dataArray.add(data);
							}
						}
						count = count + array.length();
					} else {
						isFinish = true;
						count = 0;
					}
					// This message has no data bundle, so the handler finds no "result", skips
					// parsing, dismisses the dialog and refreshes the adapter.
					handler.sendEmptyMessage(1);
					break;
				case -100:
					handler.sendEmptyMessage(0);
					break;
				case -101:
					handler.sendEmptyMessage(0);
					break;
				case -102:
					handler.sendEmptyMessage(0);
					break;
				default:
					handler.sendEmptyMessage(0);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}

	@SuppressLint("HandlerLeak")
	private class CollectHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case 1:
				if (progressDialog != null)
					progressDialog.dismiss();
				// Only messages from FavItemList are expected to carry a "result" string here.
				String result = msg.getData().getString("result");
				if (result != null) {
					parseData(result);
				}
				adapter.notifyDataSetChanged();
				break;
			case -1:
				if (progressDialog != null)
					progressDialog.dismiss();
				// The footer is removed on a network failure only if no rows have been loaded yet.
				if (adapter.getCount() == 0) {
					list_Collect.removeFooterView(footview);
				}
				Toast.makeText(CollectList.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				list_Collect.removeFooterView(footview);
				if (adapter.getCount() != 0) {
					Toast.makeText(CollectList.this, "试题全部加载完成", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(CollectList.this, "您目前还没有收藏过试题", Toast.LENGTH_LONG).show();
				}
				break;
			case 101:
				list_Collect.removeFooterView(footview);
				break;
			default:
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		boolean isRegist = sp.getBoolean("isRegist", false);
		if (!isRegist) {
			finish();
		}
	}
}
