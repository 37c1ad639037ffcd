/*
 * Lists search results for a keyword, a page at a time. The first page arrives as a JSON string in
 * the intent and is parsed in onCreate; later pages are asked for by SearchText on a worker thread
 * when the user stops scrolling on the footer row. SearchHandler runs on the main thread: it
 * parses each reply, appends to dataArray (the adapter's rows) and to listMap (one pid per row, at
 * the same index) and refreshes the list. The two lists must stay in step, because a click
 * position is looked up in listMap. Message 100 ends paging.
 */
package com.selvinia.zuoyeshenqi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.adapter.QuestionListAdapter;
import com.selvinia.zuoyeshenqi.socket.SearchText;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsList extends BaseActivity implements AbsListView.OnScrollListener {
	private Handler handler = new SearchHandler();
	/**
	 * page is the last page asked for, count the number of rows appended, maxCount the total
	 * reported by the first reply, and lastVisibleIndex the adapter position of the last visible
	 * row.
	 */
	private int page = 0, count = 0, maxCount, lastVisibleIndex;
	private String keyword, result = null;
	private TextView text_Total, text_Cost;
	private Double cost;
	private ListView list_Question;
	private View footview;
	private List<Map<String, String>> listMap;
	private List<QuestionListAdapter.QuestionListAdapterRow> dataArray;
	private QuestionListAdapter adapter;
	/**
	 * isFirstParse lets only the first reply set the total and time; isFinish marks that the last
	 * page has arrived; isLoading blocks a second request while one is pending.
	 */
	private boolean isFirstParse = true, isFinish = false, isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_questionslist);
		setLauoutBackground(false, R.color.gray);
		getIntentData();
		initConfig();
	}

	private void getIntentData() {
		if (getIntent().getExtras() != null) {
			this.page = getIntent().getIntExtra("page", 0);
			this.keyword = getIntent().getStringExtra("keyword");
			this.result = getIntent().getStringExtra("result");
		}
	}

	private void initConfig() {
		initButton();
		intiTextView();
		intiListView();
	}

	private void initButton() {
		getbtn_Menu().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View parentView = LayoutInflater.from(QuestionsList.this)
						.inflate(R.layout.activity_questionslist, null);
				UtilHelper.initMenuView(QuestionsList.this, getbtn_Menu(),
						parentView, true);
			}
		});
	}

	private void intiTextView() {
		setTitle("“" + keyword + "”");
		text_Total = (TextView) findViewById(R.id.activity_questionslist_TextView_total);
		text_Cost = (TextView) findViewById(R.id.activity_questionslist_TextView_cost);
	}

	private void intiListView() {
		list_Question = (ListView) findViewById(R.id.activity_questionslist_ListView_list);
		footview = getLayoutInflater().inflate(
				R.layout.row_activity_questionslist_footview, null);
		dataArray = new ArrayList<QuestionListAdapter.QuestionListAdapterRow>();
		adapter = new QuestionListAdapter(QuestionsList.this, dataArray,
				list_Question);
		listMap = new ArrayList<Map<String, String>>();
		if (result != null) {
			// The first page is parsed before the two labels are filled, so they show its total
			// and cost. Messages sent by parseData are handled only after onCreate returns, so a
			// message 100 removes the footer after it has been added below.
			parseData(result);
		}
		// 高亮 颜色代码
		text_Total.setText(Html.fromHtml("共有<font color='#ee937b'>" + maxCount
				+ "</font>个相关试题"));
		text_Cost.setText(Html.fromHtml("查询时间<font color='#ee937b'>"
				+ String.format("%.4f", cost) + "</font>秒"));
		// The footer is added before setAdapter, as older Android versions require.
		list_Question.addFooterView(footview);
		list_Question.setAdapter(adapter);
		list_Question.setOnScrollListener(this);
		list_Question.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer row has no entry in listMap
				if (position >= listMap.size()) {
					return;
				}
				Intent intent = new Intent(QuestionsList.this,
						QuestionsDetail.class);
				intent.putExtra("activity", "QuestionsList");
				intent.putExtra("pid", listMap.get(position).get("pid"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts as a row here, so with 6 loaded rows all in view this is 6, one past
		// the last data row.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		if (isFinish) {
			// Once the server has signalled the end, the footer is removed when the list holds
			// every loaded row plus the footer, once.
			if (totalItemCount >= count + 1) {
				isFinish = false;
				handler.sendEmptyMessage(100);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastVisibleIndex equals getCount() only when the footer row, one past the adapter data,
		// is the last visible item, so the next page loads only after the user scrolls to the very
		// bottom, and no page is still on its way.
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount() && !isLoading) {
			// Later replies must not overwrite the total and query time taken from the first page.
			isFirstParse = false;
			isLoading = true;
			// page is raised before the request and lowered again if the network fails.
			page++;
			search();
		}
	}

	protected void search() {
		new Thread() {
			public void run() {
				// page and keyword are read when the thread runs, not when it is started.
				SearchText searchText = new SearchText(handler,
						QuestionsList.this, page, keyword);
				searchText.searchTextSocket();
			}
		}.start();
	}

	private void parseData(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");
				switch (status) {
				case 0:
					handler.sendEmptyMessage(0);
					break;
				case 1:
					if (isFirstParse) {
						maxCount = jsonObject.getInt("total");
						cost = jsonObject.getDouble("cost");
					}
					JSONArray array = jsonObject.getJSONArray("data");
					if (array.length() > 0) {
						// The paging assumes pages of 6 rows. Example: a total of 20 gives pages
						// of 6, 6, 6 and 2; the page of 2 sets isFinish, count reaches 20, and
						// onScroll removes the footer once the list holds 21 items.
						if (maxCount > 6) {
							if (array.length() < 6) {
								isFinish = true;
							}
						}
						for (int i = 0; i < array.length(); i++) {
							String pid = array.getJSONObject(i).getString(
									"pid");
							String category = array.getJSONObject(i).getString(
									"category");
							String grade = array.getJSONObject(i).getString(
									"grade");
							String subject = array.getJSONObject(i).getString(
									"subject");
							String up = array.getJSONObject(i).getString("up");
							String title = array.getJSONObject(i).getString(
									"title");

							if (array.getJSONObject(i).has("resource")) {
								// Questions with a "resource" entry get two line breaks after
								// their title.
								title = title + "<br /><br />";
							}
							Map<String, String> map = new HashMap<String, String>();
							map.put("pid", pid);
							listMap.add(map);
							QuestionListAdapter.QuestionListAdapterRow data = new QuestionListAdapter.QuestionListAdapterRow(
									title, UtilHelper.getClassify(category,
											subject, grade), up + "赞");
							dataArray.add(data);
						}
						count = count + array.length();
					} else {
						isFinish = true;
						// An empty page ends paging and resets count, so onScroll then fires 100
						// on the next scroll.
						count = 0;
					}
					// With 6 results or fewer, one page holds them all, so 100 ends paging at
					// once. Otherwise 1 is sent with no bundle, which only refreshes the list.
					if (maxCount > 6) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(100);
					}
					break;
				default:
					handler.sendEmptyMessage(0);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply is treated like a failed status: the list is only refreshed.
				handler.sendEmptyMessage(0);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class SearchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every message clears isLoading, including those parseData sends itself, so the next
			// stop at the bottom can load again.
			isLoading = false;
			switch (msg.what) {
			case -1:
				// The failed page is asked for again on the next stop at the bottom.
				page--;
				adapter.notifyDataSetChanged();
				Toast.makeText(QuestionsList.this, "网络连接失败",
						Toast.LENGTH_SHORT).show();
				return;
			case 0:
				adapter.notifyDataSetChanged();
				return;
			case 1:
				// A page fetched by search arrives in the "result" extra; case 1 messages from
				// parseData carry none and only refresh.
				result = msg.getData().getString("result");
				if (result != null) {
					parseData(result);
				}
				adapter.notifyDataSetChanged();
				return;
			case 100:
				// Only message 100 removes the footer and reports whether any row was found.
				list_Question.removeFooterView(footview);
				if (adapter.getCount() != 0) {
					Toast.makeText(QuestionsList.this, "试题全部加载完成",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(QuestionsList.this, "没有相关试题",
							Toast.LENGTH_LONG).show();
				}
				// Unlike the other cases, this one falls through to the refresh below.
				break;
			}
			adapter.notifyDataSetChanged();
		}
	}
}
