/*
 * Tests keyword search from Homepage's bottom bar into QuestionsList, the list's paging as the
 * user scrolls to its footer, and voice and image search run as direct requests. The server
 * answers 方程 with 15 questions in pages of six, so paging shows 6, then 12, then all 15 rows. For
 * x it finds 12, which leaves an empty third page. stopOnFooter drives the paging by faking a
 * scroll that ends with the footer in view. Results of worker requests are awaited on the main
 * looper through waitUntil.
 */
package com.selvinia.zuoyeshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvinia.zuoyeshenqi.activity.Homepage;
import com.selvinia.zuoyeshenqi.activity.QuestionsList;
import com.selvinia.zuoyeshenqi.socket.GetItem;
import com.selvinia.zuoyeshenqi.socket.SearchImg;
import com.selvinia.zuoyeshenqi.socket.SearchText;
import com.selvinia.zuoyeshenqi.socket.SearchVoice;

import java.io.FileOutputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Text search from the bottom bar, QuestionsList's paging, the unused search calls. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerTestBase {

	@Before
	public void uuid() throws Exception {
		obtainUuid();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void textSearchOpensQuestionsListWithTotalCostAndRows() throws Exception {
		Intent intent = searchFromBottomBar("方程");
		// The intent carries page 1 and the keyword for QuestionsList's first request.
		assertEquals(1, intent.getIntExtra("page", 0));
		assertEquals("方程", intent.getStringExtra("keyword"));

		QuestionsList list = launch(QuestionsList.class, intent);
		assertEquals("共有15个相关试题", text(list.findViewById(R.id.activity_questionslist_TextView_total)));
		// The query time differs on each run, so only its form is checked: 0. followed by four
		// digits.
		assertTrue(text(list.findViewById(R.id.activity_questionslist_TextView_cost)).matches("查询时间0\\.\\d{4}秒"));
		assertEquals("“方程”", text(list.findViewById(R.id.baseactivity_titlebar_TextView_title)));
		ListView rows = (ListView) list.findViewById(R.id.activity_questionslist_ListView_list);
		View titlebar = list.findViewById(R.id.activity_baseactivity_include_titlebar);
		int[] barAt = new int[2], rowsAt = new int[2];
		titlebar.getLocationInWindow(barAt);
		rows.getLocationInWindow(rowsAt);
		// The list must start at or below the title bar's bottom edge, so the bar covers none of
		// its rows.
		assertTrue(rowsAt[1] >= barAt[1] + titlebar.getHeight());
		assertTrue(rows.getHeight() > 0);
		// The row is built from the adapter directly, so no scroll or layout pass is needed to
		// read it.
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("解简易方程：x+5=12", text(first.findViewById(R.id.row_activity_questionslist_TextView_question)));
		assertEquals("小学 5年级 数学", text(first.findViewById(R.id.row_activity_questionslist_TextView_classify)));
		assertEquals("12赞", text(first.findViewById(R.id.row_activity_questionslist_TextView_favour)));
	}

	@Test
	public void emptyBoxSendsNothing() throws Exception {
		Homepage home = launch(Homepage.class, new Intent());
		((EditText) home.findViewById(R.id.baseactivity_bottombar_EditText_search))
				.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// No dialog appears for an empty box.
		assertNull(ShadowDialog.getLatestDialog());
		Thread.sleep(200);
		// The sleep and idle give any worker request time to answer, so a null next activity shows
		// nothing was sent.
		shadowOf(home.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void pagingLoadsNextPagesUntilTheEnd() throws Exception {
		QuestionsList activity = launch(QuestionsList.class, searchFromBottomBar("方程"));
		ListView rows = (ListView) activity.findViewById(R.id.activity_questionslist_ListView_list);
		// The first page of six rows plus the footer.
		assertEquals(6 + 1, rows.getAdapter().getCount());

		// a second stop before the page has come asks for nothing more
		stopOnFooter(activity, rows);
		stopOnFooter(activity, rows);
		// Waits for the second page: twelve rows plus the footer.
		waitUntil(() -> rows.getAdapter().getCount() >= 12 + 1);
		// Extra time for a duplicate page, had one been asked for, to arrive before the exact
		// count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12 + 1, rows.getAdapter().getCount());
		// the short last page ends the paging: the footer goes
		stopOnFooter(activity, rows);
		waitForToast("试题全部加载完成");
		// The last page adds three rows, and with the footer removed the count is the 15 rows
		// alone.
		assertEquals(15, rows.getAdapter().getCount());
		assertEquals(0, rows.getFooterViewsCount());
	}

	@Test
	public void failedPageLoadsOnRetryAndAnEmptyLastPageEndsOnce() throws Exception {
		QuestionsList activity = launch(QuestionsList.class, searchFromBottomBar("x"));
		ListView rows = (ListView) activity.findViewById(R.id.activity_questionslist_ListView_list);
		server.stop();
		stopOnFooter(activity, rows);
		// With the server stopped the next page fails with a toast, and the second page is still
		// to be loaded.
		waitForToast("网络连接失败");
		// Integer.getInteger reads the port startServer saved, so the restarted server listens
		// where the app connects.
		server.start(Integer.getInteger("zuoyeshenqi.port"));
		stopOnFooter(activity, rows);
		waitUntil(() -> rows.getAdapter().getCount() > 6 + 1);
		// The retry loads the second page in full: six more rows plus the footer.
		assertEquals(12 + 1, rows.getAdapter().getCount());

		// 12 found: the third page is empty, and the end is told once however the list scrolls on
		stopOnFooter(activity, rows);
		waitForToast("试题全部加载完成");
		assertEquals(0, rows.getFooterViewsCount());
		int shown = ShadowToast.shownToastCount();
		activity.onScroll(rows, 0, 5, rows.getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// A further scroll after the end must not toast again, so the shown-toast count stays the
		// same.
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void searchWithoutResultSaysSo() throws Exception {
		QuestionsList activity = launch(QuestionsList.class, searchFromBottomBar("不存在的词"));
		waitForToast("没有相关试题");
		// Zero also means no footer is left in the list.
		assertEquals(0, ((ListView) activity.findViewById(R.id.activity_questionslist_ListView_list)).getCount());
	}

	@Test
	public void voiceAndImageSearchAnswerLikeTextSearch() throws Exception {
		Recorder voice = new Recorder();
		inWorker(() -> new SearchVoice(voice, app, 1, "方程").searchVoiceSocket());
		// Voice search with the same keyword returns the same total of 15 as text search.
		assertEquals(15, new JSONObject(voice.await().getData().getString("result")).getInt("total"));

		// the picture of a question, saved from its page, finds that question
		Recorder text = new Recorder();
		inWorker(() -> new SearchText(text, app, 1, "面积").searchTextSocket());
		String pid = new JSONObject(text.await().getData().getString("result"))
				.getJSONArray("data").getJSONObject(0).getString("pid");
		Recorder item = new Recorder();
		inWorker(() -> new GetItem(item, app, pid).getItemSocket());
		String html = new JSONObject(item.await().getData().getString("result")).getJSONObject("body").getString("html");
		// The question's html embeds its picture as a base64 data URI, and the group captures the
		// encoded text up to the closing quote.
		Matcher image = Pattern.compile("base64,([^\"]+)").matcher(html);
		assertTrue(image.find());
		// Mode 0 is Context.MODE_PRIVATE; the picture is saved in the app's files as searchimg.jpg
		// before SearchImg runs.
		try (FileOutputStream out = app.openFileOutput("searchimg.jpg", 0)) {
			out.write(Base64.getDecoder().decode(image.group(1)));
		}
		Recorder img = new Recorder();
		inWorker(() -> new SearchImg(img, app, 1).searchImgSocket());
		Message found = img.await();
		assertEquals(1, found.what);
		// A found image reports what 1, with the recognised text of the question as keyword.
		assertEquals("长方形长8厘米、宽5厘米，求它的面积", found.getData().getString("keyword"));
		// The first hit is the question the picture came from.
		assertEquals(pid, new JSONObject(found.getData().getString("result")).getJSONArray("data")
				.getJSONObject(0).getString("pid"));
	}
}
