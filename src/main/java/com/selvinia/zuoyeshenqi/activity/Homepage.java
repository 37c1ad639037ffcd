/*
 * Home screen that lists recent searches with their distances. A pull-to-refresh, the search
 * button and a shake all lead to getLocation. GetLocation runs on a worker thread and reports to
 * GetLocationHandler, which calls getRecent with the coordinates or with "0.0" for both. GetRecent
 * then reports to GetRecentHandler, which clears the rows and passes the reply to parseData.
 * parseData appends at most seven rows and asks RecentListHandler to refresh the adapter. A
 * "result" string passed in the starting intent is parsed the same way before the adapter is
 * attached.
 */
package com.selvinia.zuoyeshenqi.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.adapter.RecentListAdapter;
import com.selvinia.zuoyeshenqi.listener.ShakeListener;
import com.selvinia.zuoyeshenqi.service.ReqPutLBSService;
import com.selvinia.zuoyeshenqi.socket.GetRecent;
import com.selvinia.zuoyeshenqi.util.GetLocation;
import com.selvinia.zuoyeshenqi.util.UtilHelper;
import com.selvinia.zuoyeshenqi.weight.PullRefreshListView;
import com.selvinia.zuoyeshenqi.weight.ResizeRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Homepage extends BaseActivity {

	private ResizeRelativeLayout relativeLayout;
	private PullRefreshListView list_Recent;
	private RecentListAdapter adapter;
	private Button btn_Search;
	private List<RecentListAdapter.RecentListAdapterRow> dataArray;
	private ProgressDialog progressDialog;
	/**
	 * Each Handler is created on the UI thread together with the activity, so replies from worker
	 * threads are handled on the UI thread.
	 */
	private Handler titlebarHandler = new TitlebarHandler();
	private Handler recentListHandler = new RecentListHandler();
	private Handler getRecenthandler = new GetRecentHandler();
	private Handler getLocationHandler = new GetLocationHandler();
	private GetLocation getLocation;
	private Handler searchHandler = new SearchHandler();
	private RelativeLayout rl_Titlebar;
	/**
	 * Reply text taken from the starting intent; it stays null when the extra is missing or null.
	 */
	private String result = null;

	private Animation shakeAnimation;
	private ShakeListener mShakeListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_homepage);
		setLauoutBackground(true, R.drawable.homepage_bg);
		hideTitlebar();
		getLocation = new GetLocation(Homepage.this);

		// 获取数据
		getIntentData();

		// 初始化控件
		intiConfig();

		// 初始化监听器
		initShakeListener();
	}

	private void getIntentData() {
		if (getIntent().hasExtra("result")) {
			if (getIntent().getStringExtra("result") != null)
				result = getIntent().getStringExtra("result");
		}
	}

	private void intiConfig() {
		intiRelativeLayout();
		intiListView();
		initButton();
	}

	private void initShakeListener() {
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeLitener());
	}

	private void intiRelativeLayout() {
		rl_Titlebar = (RelativeLayout) findViewById(R.id.activity_homepage_RelativeLayout_titlebar);
		relativeLayout = (ResizeRelativeLayout) findViewById(R.id.activity_homepage_RelativeLayout_resizeRelativeLayout);
		relativeLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {

			// A drop in height collapses the title bar and a rise restores it; oldh of 0 is the
			// first layout, so that case is ignored.
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if (h < oldh && oldh != 0) {
					titlebarHandler.sendEmptyMessage(0);
				}

				if (h > oldh && oldh != 0) {
					titlebarHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	private void intiListView() {
		list_Recent = (PullRefreshListView) findViewById(R.id.activity_homepage_ListView_list);
		dataArray = new ArrayList<RecentListAdapter.RecentListAdapterRow>();
		adapter = new RecentListAdapter(this, searchHandler, progressDialog, dataArray, list_Recent);

		// Rows are added before setAdapter; the refresh message from parseData is handled later on
		// the main loop, after the adapter is attached.
		if (result != null) {
			parseData(result);
		}
		list_Recent.setAdapter(adapter);
		list_Recent.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getLocation();
			}
		});
	}

	private void initButton() {
		final Button btn_Menu = (Button) findViewById(R.id.activity_homepage_Button_menu);
		btn_Search = (Button) findViewById(R.id.activity_homepage_Button_search);

		btn_Menu.setOnTouchListener(UtilHelper.touchLight);
		btn_Search.setOnTouchListener(UtilHelper.touchLight);

		btn_Menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new copy of the home layout is inflated and passed to UtilHelper.initMenuView
				// together with the menu button.
				View parentView = LayoutInflater.from(Homepage.this).inflate(R.layout.activity_homepage, null);
				UtilHelper.initMenuView(Homepage.this, btn_Menu, parentView, true);
			}
		});

		btn_Search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows the list's refreshing state as if the user had pulled, then starts the
				// same location and fetch sequence.
				list_Recent.setonBtnRefreshListener(true);
				getLocation();
			}
		});
	}

	private void getRecent(final String longitude, final String latitude) {
		new Thread() {
			public void run() {
				// Gives the worker thread a Looper before GetRecent is created on it.
				Looper.prepare();
				GetRecent getRecent = new GetRecent(getRecenthandler, Homepage.this, longitude, latitude);
				getRecent.getRecentSocket(longitude, latitude);
			}
		}.start();
	}

	private void getLocation() {
		new Thread() {
			public void run() {
				getLocation.getLocation(getLocationHandler);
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
					JSONArray array = jsonObject.getJSONArray("data");
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							// Caps the list at seven entries, indices 0 to 6, even if the reply
							// holds more.
							if(i == 7){
								break;
							}
							// Unicode punctuation and the two curly quotes are stripped before the
							// curly quotes are re-added.
							String searchTitle = array.getJSONObject(i).getString("keyword").replaceAll("[\\pP“”]", "");
							String distance = array.getJSONObject(i).getString("dis");
							boolean type = true;
							// Even indices get type false and odd ones true, so rows 0, 2, 4 and 6
							// alternate with rows 1, 3 and 5.
							if (i % 2 == 0) {
								type = false;
							}
							RecentListAdapter.RecentListAdapterRow data = new RecentListAdapter.RecentListAdapterRow(type, "“" + searchTitle + "”", distance);
							dataArray.add(data);
						}
					}
					// The adapter is refreshed even when the array is empty, so a cleared list is
					// shown as empty.
					recentListHandler.sendEmptyMessage(1);
					break;
				default:
					recentListHandler.sendEmptyMessage(0);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			recentListHandler.sendEmptyMessage(0);
		}
	}

	@SuppressLint("HandlerLeak")
	class TitlebarHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) rl_Titlebar.getLayoutParams();
			switch (msg.what) {
			case 0:
				// A height of 0 hides the title bar while the layout is shrunk.
				linearParams.height = 0;
				rl_Titlebar.setLayoutParams(linearParams);
				break;
			case 1:
				// The height of 200 is given in dp and converted to pixels for this screen before
				// it is applied.
				linearParams.height = UtilHelper.convertDipOrPx(Homepage.this, 200);
				rl_Titlebar.setLayoutParams(linearParams);
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class RecentListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class GetRecentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The animation is only cleared if a shake has loaded it; otherwise the button has
				// none.
				if (shakeAnimation != null)
					btn_Search.clearAnimation();
				list_Recent.onRefreshComplete();
				// Clearing first makes a successful refresh replace the rows instead of adding to
				// them.
				dataArray.clear();
				String result = msg.getData().getString("result");
				parseData(result);
				break;
			case 0:
				if (shakeAnimation != null)
					btn_Search.clearAnimation();
				list_Recent.onRefreshComplete();
				break;
			case -1:
				if (shakeAnimation != null)
					btn_Search.clearAnimation();
				list_Recent.onRefreshComplete();
				Toast.makeText(Homepage.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class GetLocationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Without a location fix, recent searches are still requested with both
				// coordinates set to "0.0".
				getRecent("0.0", "0.0");
				break;
			case 1:
				Bundle b = msg.getData();
				String longitude = b.getString("longitude");
				String latitude = b.getString("latitude");
				getRecent(longitude, latitude);
				break;
			}
		}
	}

	private class ShakeLitener implements ShakeListener.OnShakeListener {
		@Override
		public void onShake() {
			// The animation is loaded once and reused; fill-after keeps its end state until
			// GetRecentHandler clears it.
			if (shakeAnimation == null) {
				shakeAnimation = AnimationUtils.loadAnimation(Homepage.this, R.anim.anim_shake);
				shakeAnimation.reset();
				shakeAnimation.setFillAfter(true);
			}
			btn_Search.startAnimation(shakeAnimation);
			shakeGetRecent();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shake listener is only active while the activity is in the foreground.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shakeAnimation != null)
			btn_Search.clearAnimation();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		// ReqPutLBSService is stopped together with the home screen.
		stopService(new Intent(this, ReqPutLBSService.class));
	}

	public void shakeGetRecent() {
		list_Recent.setonBtnRefreshListener(true);
		getLocation();
		// The listener is stopped before UtilHelper.delay(1000) and started again after it, so it
		// stays off for that whole call.
		mShakeListener.stop();
		UtilHelper.delay(1000);
		mShakeListener.start();
	}
}
