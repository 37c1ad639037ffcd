/*
 * Drives the home menu pop-up through Robolectric against the QuestionServer that ServerTestBase
 * starts for every test. Each test opens the menu from Homepage and works through its collect,
 * option and logout buttons. It checks the screens they start and the values saved to the Option,
 * UUID and UserInfo preferences. It also checks that later searches honour the saved options.
 * Every pop-up is read back as the application shadow's latest popup window, so it has to be
 * fetched right after the click that shows it.
 */
package com.selvinia.zuoyeshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvinia.zuoyeshenqi.activity.CollectList;
import com.selvinia.zuoyeshenqi.activity.Homepage;
import com.selvinia.zuoyeshenqi.activity.QuestionsDetail;
import com.selvinia.zuoyeshenqi.activity.QuestionsList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu pop-up, the search options and logout. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ServerTestBase {

	/**
	 * Created fresh before each test, after a UUID is stored, and used by openMenu for its menu
	 * button.
	 */
	private Homepage home;

	@Before
	public void openHomepage() throws Exception {
		// A UUID is stored first, as the app's first start does, before Homepage is created.
		obtainUuid();
		home = launch(Homepage.class, new Intent());
	}

	/**
	 * Only the most recently shown popup window is returned, so opening the options from the menu
	 * replaces the menu as the result here.
	 */
	private static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private View openMenu() {
		home.findViewById(R.id.activity_homepage_Button_menu).performClick();
		return latestPopup();
	}

	@Test
	public void menuOffersOptionsCollectionsAndLogoutOnEveryScreen() throws Exception {
		View menu = openMenu();
		for (int id : new int[] {R.id.popview_homepagemenu_Button_option,
				R.id.popview_homepagemenu_Button_collect, R.id.popview_homepagemenu_Button_logout}) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		menu.findViewById(R.id.popview_homepagemenu_Button_collect).performClick();
		// getNextStartedActivity only reads the recorded intent, so CollectList is not actually
		// launched here.
		assertEquals(CollectList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		QuestionsList list = launch(QuestionsList.class, searchFromBottomBar("方程"));
		list.findViewById(R.id.baseactivity_titlebar_Button_menu).performClick();
		assertEquals(View.VISIBLE, latestPopup().findViewById(R.id.popview_homepagemenu_Button_collect).getVisibility());

		((ListView) list.findViewById(R.id.activity_questionslist_ListView_list)).performItemClick(null, 0, 0);
		QuestionsDetail detail = launch(QuestionsDetail.class, nextStarted(list));
		View detailMenu = detail.findViewById(R.id.baseactivity_titlebar_Button_menu);
		assertEquals(View.VISIBLE, detailMenu.getVisibility());
		detailMenu.performClick();
		assertEquals(View.VISIBLE, latestPopup().findViewById(R.id.popview_homepagemenu_Button_collect).getVisibility());
	}

	private String text(View popup, int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	/**
	 * Goes through the menu each time, so the view returned is the option pop-up and not the menu.
	 */
	private View openOptions() {
		openMenu().findViewById(R.id.popview_homepagemenu_Button_option).performClick();
		return latestPopup();
	}

	@Test
	public void optionsAreSavedSentAndHonouredBySearches() throws Exception {
		View options = openOptions();
		// The category starts at its first value, 不限.
		assertEquals("不限", text(options, R.id.popview_option_TextView_category_Content));
		// One step right and then submit; the saved values below show that step stored as category
		// 0001, while the untouched grade stays 0000.
		options.findViewById(R.id.popview_option_Button_categoryright).performClick();
		options.findViewById(R.id.popview_option_Button_submit).performClick();
		// Submitting goes through a worker request, so the preferences are read only after the
		// success toast.
		waitForToast("设置成功");
		SharedPreferences saved = app.getSharedPreferences("Option", Context.MODE_PRIVATE);
		assertEquals("0001", saved.getString("category", null));
		assertEquals("0000", saved.getString("grade", null));

		// only the primary school ones of the 15
		assertEquals(5, new JSONObject(searchFromBottomBar("方程").getStringExtra("result")).getInt("total"));
		// Reopening shows the saved category, so the pop-up takes its starting state from the
		// saved options.
		assertEquals("小学", text(openOptions(), R.id.popview_option_TextView_category_Content));
	}

	@Test
	public void optionRangesFollowTheCategory() throws Exception {
		View options = openOptions();
		View categoryRight = options.findViewById(R.id.popview_option_Button_categoryright);
		View gradeRight = options.findViewById(R.id.popview_option_Button_graderight);
		View subjectRight = options.findViewById(R.id.popview_option_Button_subjectright);
		// At the first value of a range its left button is hidden, and at the last value its right
		// button.
		assertEquals(View.INVISIBLE, options.findViewById(R.id.popview_option_Button_categoryleft).getVisibility());

		// junior school: three grades
		categoryRight.performClick();
		// Two steps from 不限 reach 初中, the last category, so the category right button hides.
		categoryRight.performClick();
		assertEquals("初中", text(options, R.id.popview_option_TextView_category_Content));
		assertEquals(View.INVISIBLE, categoryRight.getVisibility());
		for (int i = 0; i < 3; i++) {
			// Three steps from 不限 reach 3年级, the end of the grade range under 初中.
			gradeRight.performClick();
		}
		assertEquals("3年级", text(options, R.id.popview_option_TextView_grade_Content));
		assertEquals(View.INVISIBLE, gradeRight.getVisibility());

		// primary school: back to no limit, and three subjects
		options.findViewById(R.id.popview_option_Button_categoryleft).performClick();
		// Changing the category resets the grade to 不限 and shows its right button again.
		assertEquals("不限", text(options, R.id.popview_option_TextView_grade_Content));
		assertEquals(View.VISIBLE, gradeRight.getVisibility());
		for (int i = 0; i < 3; i++) {
			subjectRight.performClick();
		}
		// Three steps reach 英语, the last subject under 小学, and its right button hides.
		assertEquals("英语", text(options, R.id.popview_option_TextView_subject_Content));
		assertEquals(View.INVISIBLE, subjectRight.getVisibility());

		// the saved end of that range stays the end when the options are reopened
		options.findViewById(R.id.popview_option_Button_submit).performClick();
		waitForToast("设置成功");
		View reopened = openOptions();
		assertEquals("英语", text(reopened, R.id.popview_option_TextView_subject_Content));
		// The right button's visibility is restored from the saved subject as well, not only the
		// text.
		assertEquals(View.INVISIBLE, reopened.findViewById(R.id.popview_option_Button_subjectright).getVisibility());
	}

	@Test
	public void logoutClearsTheUserGetsNewUuidAndClosesCollections() throws Exception {
		// register leaves a mobile in UserInfo, so logout has a user to clear.
		register("13800138000");
		SharedPreferences uuid = app.getSharedPreferences("UUID", Context.MODE_PRIVATE);
		String before = uuid.getString("uuid", null);
		ActivityController<CollectList> collect = Robolectric.buildActivity(CollectList.class).setup();
		// CollectList is set up and then paused, so it sits in the background while the menu is
		// used on Homepage.
		collect.pause();

		openMenu().findViewById(R.id.popview_homepagemenu_Button_logout).performClick();
		// Logout asks for confirmation first, and the request is sent from the positive button.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("注销成功");
		// The new UUID can be stored after the toast appears, so the check polls for it instead of
		// reading once.
		waitUntil(() -> uuid.getString("uuid", null) != null);
		assertNotEquals(before, uuid.getString("uuid", null));
		assertNull(app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("mobile", null));

		collect.resume();
		// On resume, CollectList finishes itself once the user has logged out.
		assertTrue(collect.get().isFinishing());
	}
}
