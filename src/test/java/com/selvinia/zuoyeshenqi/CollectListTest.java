package com.selvinia.zuoyeshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvinia.zuoyeshenqi.activity.CollectList;
import com.selvinia.zuoyeshenqi.activity.Homepage;
import com.selvinia.zuoyeshenqi.activity.QuestionsDetail;
import com.selvinia.zuoyeshenqi.activity.Regist;
import com.selvinia.zuoyeshenqi.socket.FavItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The collections. */
@RunWith(RobolectricTestRunner.class)
public class CollectListTest extends ServerTestBase {

	@Before
	public void uuid() throws Exception {
		obtainUuid();
	}

	@Test
	public void cloudButtonOpensCollectListOnlyWhenRegistered() throws Exception {
		Homepage home = launch(Homepage.class, new Intent());
		home.findViewById(R.id.baseactivity_bottombar_Button_recent).performClick();
		// Without a registration the cloud button leads to Regist.
		assertEquals(Regist.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		register("13800138000");
		home.findViewById(R.id.baseactivity_bottombar_Button_recent).performClick();
		assertEquals(CollectList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouritesComeTenAPageAndOpenWithoutCollectEntry() throws Exception {
		register("13800138000");
		// Twelve favourites, two more than fit on one page.
		for (int i = 1; i <= 12; i++) {
			String pid = String.format("q%03d", i);
			inWorker(() -> new FavItem(new Recorder(), app, pid).favItemSocket());
		}
		CollectList collect = launch(CollectList.class, null);
		ListView rows = (ListView) collect.findViewById(R.id.activity_collectlist_ListView_list);
		// The first page holds ten favourites; the extra row is the footer.
		waitUntil(() -> rows.getAdapter().getCount() == 10 + 1);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("小学 1年级 语文", ((TextView) first.findViewById(R.id.row_activity_collectlist_TextView_subject)).getText());
		assertEquals("给“日”字组词", ((TextView) first.findViewById(R.id.row_activity_collectlist_TextView_content)).getText().toString());

		// stopping on the footer loads the last two; the short page ends the list
		stopOnFooter(collect, rows);
		waitForToast("试题全部加载完成");
		// Twelve rows once the footer is gone and the list is complete.
		assertEquals(12, rows.getAdapter().getCount());

		// Row 0 holds the first favourite saved, q001.
		rows.performItemClick(first, 0, 0);
		Intent intent = nextStarted(collect);
		assertEquals("q001", intent.getStringExtra("pid"));
		QuestionsDetail detail = launch(QuestionsDetail.class, intent);
		// Opened from the collections, the detail page hides this button and the menu's collect
		// entry, but keeps the option entry.
		assertEquals(View.GONE, detail.findViewById(R.id.baseactivity_bottombar_Button_recent).getVisibility());
		detail.findViewById(R.id.baseactivity_titlebar_Button_menu).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.popview_homepagemenu_Button_collect).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.popview_homepagemenu_Button_option).getVisibility());
	}

	@Test
	public void noFavouritesSaySo() throws Exception {
		register("13800138000");
		launch(CollectList.class, null);
		waitForToast("您目前还没有收藏过试题");
	}

	@Test
	public void closesOnResumeForUserNotRegistered() throws Exception {
		// For an unregistered user the activity finishes at once.
		assertTrue(launch(CollectList.class, null).isFinishing());
	}
}
