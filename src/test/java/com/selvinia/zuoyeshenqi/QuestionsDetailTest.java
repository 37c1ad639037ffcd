package com.selvinia.zuoyeshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selvinia.zuoyeshenqi.activity.QuestionsDetail;
import com.selvinia.zuoyeshenqi.activity.QuestionsList;
import com.selvinia.zuoyeshenqi.activity.Regist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A question's page and its like, collect and report links. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsDetailTest extends ServerTestBase {

	private QuestionsDetail detail;
	private WebView webView;
	/**
	 * The client that QuestionsDetail installed on the WebView, called directly by tap.
	 */
	private WebViewClient client;

	@Before
	public void openFirstQuestion() throws Exception {
		obtainUuid();
		QuestionsList list = launch(QuestionsList.class, searchFromBottomBar("方程"));
		ListView rows = (ListView) list.findViewById(R.id.activity_questionslist_ListView_list);
		rows.performItemClick(null, 0, 0);
		Intent intent = nextStarted(list);
		// The first row of this search is q007, which the feedback test later looks for in the
		// server's output.
		assertEquals("q007", intent.getStringExtra("pid"));
		detail = launch(QuestionsDetail.class, intent);
		webView = (WebView) detail.findViewById(R.id.activity_questionsdetail_WebView_webView);
		// The page content comes back from a worker request, so the test polls until
		// loadDataWithBaseURL has run.
		waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("解简易方程：x+5=12"));
		client = shadowOf(webView).getWebViewClient();
	}

	private void tap(String link) {
		// true means the client handled the link itself instead of letting the WebView load it.
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
	}

	@Test
	public void likeCountsOnce() throws Exception {
		tap("objc://like");
		waitForToast("您赞了该题目");
		tap("objc://like");
		// The second tap gets the already-liked toast, so a like counts once per question.
		waitForToast("您已经赞过该题目");
	}

	@Test
	public void collectNeedsRegistrationAndCountsOnce() throws Exception {
		tap("objc://fav");
		// Without isRegist in UserInfo the fav link opens Regist instead of sending a request.
		assertEquals(Regist.class.getName(), nextStarted(detail).getComponent().getClassName());

		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putBoolean("isRegist", true).putString("mobile", "13800138000").commit();
		// With the registration values written straight into UserInfo, the link now sends the
		// collect request.
		tap("objc://fav");
		waitForToast("您收藏了该题目");
		tap("objc://fav");
		waitForToast("您已经收藏过该题目");
	}

	@Test
	public void feedbackSendsTheTextAndRefusesAnEmptyOne() throws Exception {
		tap("objc://feedback");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View send = pop.getContentView().findViewById(R.id.popview_feedback_Button_send);
		send.performClick();
		// An empty text is refused before any request, so the toast is read at once without
		// waiting.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// The pop-up stays open after a refused send, so the text can still be entered.
		assertTrue(pop.isShowing());

		((EditText) pop.getContentView().findViewById(R.id.popview_feedback_EditText_content)).setText("答案有误");
		send.performClick();
		waitForToast("反馈成功");
		// The server writes each feedback with the question's pid and the text to serverOutput.
		assertTrue(serverOutput.toString("UTF-8").contains("feedback on q007: 答案有误"));
	}
}
