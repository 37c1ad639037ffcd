package com.selvinia.zuoyeshenqi.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.custom.FeedbackPopview;
import com.selvinia.zuoyeshenqi.socket.FavItem;
import com.selvinia.zuoyeshenqi.socket.FeedbackItem;
import com.selvinia.zuoyeshenqi.socket.GetItem;
import com.selvinia.zuoyeshenqi.socket.LikeItem;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsDetail extends BaseActivity {
	private WebView webView;
	/**
	 * pid is the question id sent with every request; result keeps the last raw fetch response;
	 * activity names the screen that opened this one.
	 */
	private String pid = "", result = "", activity = null;
	private ProgressDialog progressDialog;
	/**
	 * Passed to the menu popup; it becomes false only when this screen was opened from
	 * CollectList.
	 */
	private boolean showCollect = true;
	/**
	 * Both handlers are built while the activity is constructed on the main thread, so their
	 * handleMessage runs on the UI thread even though the requests reply from worker threads.
	 */
	private Handler getItemHandler = new GetItemHandler(), webViewHandler = new WebViewHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_questionsdetail);
		setLauoutBackground(false, R.color.gray);
		hideBottombar();
		// Must run before initConfig, because initWebView starts the fetch with pid and the menu
		// reads showCollect.
		getIntentData();
		initConfig();
	}

	private void getIntentData() {
		if (getIntent().getExtras() != null) {
			this.pid = getIntent().getStringExtra("pid");
			this.activity = getIntent().getStringExtra("activity");
			if (this.activity.equals("CollectList")) {
				this.showCollect = false;
				hidebtn_Cloud();
			}
		}
	}

	private void initConfig() {
		setTitle(R.string.questions_detail);
		initWebView();
		initButton();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		this.webView = (WebView) findViewById(R.id.activity_questionsdetail_WebView_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The zoom is picked by exact dpi: 240 gives FAR, 160 gives MEDIUM, and every other value,
		// such as 120 or 213, gives CLOSE.
		int scale = dm.densityDpi; // 得到屏幕dpi：120、160、213、240
		if (scale == 240) { // 高分辨率
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (scale == 160) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		// The fetch starts only after webView is assigned, because a successful reply calls
		// setWebView on it.
		getItem();
	}

	private void initButton() {
		getbtn_Back().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getbtn_Menu().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh copy of this screen's layout is inflated only to serve as the menu's
				// parent view.
				View parentView = LayoutInflater.from(QuestionsDetail.this)
						.inflate(R.layout.activity_questionsdetail, null);
				UtilHelper.initMenuView(QuestionsDetail.this, getbtn_Menu(),
						parentView, showCollect);
			}
		});
	}

	protected void getItem() {
		// The dialog can be cancelled with the back key (cancelable is true) but not by a touch
		// outside it.
		progressDialog = ProgressDialog.show(QuestionsDetail.this, null,
				"正在获取题目，请等候....", false, true);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread() {
			@Override
			public void run() {
				GetItem getItem = new GetItem(getItemHandler,
						QuestionsDetail.this, pid);
				getItem.getItemSocket();
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private class GetItemHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Every code dismisses the dialog; only -1 (network failure) shows a toast, and only 1
			// carries a "result" string to parse.
			switch (msg.what) {
			case -1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(QuestionsDetail.this, "网络连接失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				result = msg.getData().getString("result");
				if (result != null) {
					parseData(result);
				}
				break;
			case 0:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			default:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	}

	/**
	 * Only status 1 loads anything: "body" is itself a JSON string and is parsed a second time to
	 * get "html". Any other status, or a JSON error (only logged), leaves the WebView empty.
	 */
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			switch (status) {
			case 1:
				JSONObject body = new JSONObject(jsonObject.getString("body"));
				String html = body.getString("html");
				setWebView(html);
				break;
			case 0:
				break;
			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setWebView(final String html) {
		// The HTML is loaded with no base URL, as text/html in utf-8.
		this.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equals("objc://like")) {
					likeItem();
				}
				if (url.equals("objc://fav")) {
					// Collecting needs the isRegist flag in the "UserInfo" preferences; without it
					// the registration screen opens and no request is sent.
					SharedPreferences sharedPreferences = getSharedPreferences(
							"UserInfo", MODE_PRIVATE);
					boolean isRegist = sharedPreferences.getBoolean("isRegist",
							false);
					if (isRegist) {
						favItem();
					} else {
						Intent intent = new Intent(QuestionsDetail.this,
								Regist.class);
						startActivity(intent);
					}
				}
				if (url.equals("objc://feedback")) {
					new FeedbackPopview(QuestionsDetail.this, pid);
				}
				return true;
			}
		});

	}

	/**
	 * Sends a "feedback" action for this pid; like the other two actions, its reply goes to
	 * webViewHandler.
	 */
	protected void feedbackItem() {
		progressDialog = ProgressDialog.show(QuestionsDetail.this, null,
				"正在处理请求，请等候....", false, true);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread() {
			@Override
			public void run() {
				FeedbackItem feedbackItem = new FeedbackItem(webViewHandler,
						QuestionsDetail.this, pid, "feedback");
				feedbackItem.feedbackItemSocket();
			}
		}.start();
	}

	protected void favItem() {
		progressDialog = ProgressDialog.show(QuestionsDetail.this, null,
				"正在处理请求，请等候....", false, true);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread() {
			@Override
			public void run() {
				// The reply's "action" value picks the toast in WebViewHandler.
				FavItem favItem = new FavItem(webViewHandler,
						QuestionsDetail.this, pid);
				favItem.favItemSocket();
			}
		}.start();
	}

	protected void likeItem() {
		progressDialog = ProgressDialog.show(QuestionsDetail.this, null,
				"正在处理请求，请等候....", false, true);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread() {
			@Override
			public void run() {
				LikeItem likeItem = new LikeItem(webViewHandler,
						QuestionsDetail.this, pid);
				likeItem.likeItemSocket();
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private class WebViewHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// 1 means done and 44 means already done, each worded by the "action" extra (44 covers
			// only like and fav). 0 shows a failure toast, -1 a network toast. Every code
			// dismisses the dialog.
			switch (msg.what) {
			case -1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(QuestionsDetail.this, "网络连接失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (msg.getData().get("action") != null) {
					if (msg.getData().get("action").equals("like")) {
						Toast.makeText(QuestionsDetail.this, "您赞了该题目",
								Toast.LENGTH_SHORT).show();
					}
					if (msg.getData().get("action").equals("fav")) {
						Toast.makeText(QuestionsDetail.this, "您收藏了该题目",
								Toast.LENGTH_SHORT).show();
					}
					if (msg.getData().get("action").equals("feedback")) {
						Toast.makeText(QuestionsDetail.this, "谢谢您的反馈",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 0:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(QuestionsDetail.this, "操作失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 44:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (msg.getData().get("action") != null) {
					if (msg.getData().get("action").equals("like")) {
						Toast.makeText(QuestionsDetail.this, "您已经赞过该题目",
								Toast.LENGTH_SHORT).show();
					}
					if (msg.getData().get("action").equals("fav")) {
						Toast.makeText(QuestionsDetail.this, "您已经收藏过该题目",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	}

}
