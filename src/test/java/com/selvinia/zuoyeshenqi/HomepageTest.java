package com.selvinia.zuoyeshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvinia.zuoyeshenqi.activity.BootSplash;
import com.selvinia.zuoyeshenqi.activity.Homepage;
import com.selvinia.zuoyeshenqi.activity.QuestionsList;
import com.selvinia.zuoyeshenqi.adapter.RecentListAdapter;
import com.selvinia.zuoyeshenqi.socket.ReqPutLBS;
import com.selvinia.zuoyeshenqi.socket.SearchText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The recent list on Homepage, its reloads, a tap on it, the folding title bar. */
@RunWith(RobolectricTestRunner.class)
public class HomepageTest extends ServerTestBase {

	private ListView list;

	@Before
	public void searchNearby() throws Exception {
		obtainUuid();
		// this phone searched near where it will be
		inWorker(() -> new ReqPutLBS(app, "116.41", "39.90").reqPutLBSSocket());
		// Eight searches while seven rows show, so "方程" drops off and "面积" is the oldest shown.
		for (String keyword : new String[] {"方程", "面积", "速度", "化学", "细胞", "单词", "地球", "apple"}) {
			search(keyword);
		}
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.40);
		here.setLatitude(39.90);
		// Set after the searches, so only the phone's reading comes from this spot.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private void search(String keyword) throws Exception {
		inWorker(() -> new SearchText(new Recorder(), app, 1, keyword).searchTextSocket());
	}

	private Homepage openFromStart() throws Exception {
		Homepage home = launch(Homepage.class, nextStarted(launch(BootSplash.class, null)));
		list = (ListView) home.findViewById(R.id.activity_homepage_ListView_list);
		return home;
	}

	private RecentListAdapter.RecentListAdapterRow row(int i) {
		return (RecentListAdapter.RecentListAdapterRow) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	private int rows() {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private String tips() {
		return ((TextView) list.findViewById(R.id.pullrefreshlistview_head_TextView_tips)).getText().toString();
	}

	@Test
	public void recentListShowsSevenAlternatingRowsAndReloads() throws Exception {
		openFromStart();
		assertEquals(7, rows());
		assertEquals("“apple”", row(0).getKeyword());
		assertEquals("853m", row(0).getLocation());
		// Rows alternate sides, false then true.
		assertFalse(row(0).getType());
		assertTrue(row(1).getType());
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertNotNull(first.findViewById(R.id.row_activity_homepageother_list_ImageView_point).getBackground());
		// the right-hand row, scrolled away and handed back for a left-hand one, is not reused
		View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, first, list);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) second.findViewById(
				R.id.row_activity_homepageother_list_ImageView_point).getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);

		// pulling the list down past its header reloads it
		search("试题");
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A 30 px drag moves the header 15 px, short of its height.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 40, 0));
		assertEquals("下拉刷新", tips());
		// A 390 px drag moves the header 195 px, past its height.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		assertEquals("松开刷新", tips());
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals("正在刷新...", tips());
		waitUntil(() -> row(0).getKeyword().equals("“试题”"));
		// Once the reload is done, the tips return to the pull text.
		assertEquals("下拉刷新", tips());
	}

	@Test
	public void searchButtonAndShakeReload() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Homepage home = openFromStart();

		search("试题");
		home.findViewById(R.id.activity_homepage_Button_search).performClick();
		// The search button shows the refreshing header right away.
		assertEquals("正在刷新...", tips());
		waitUntil(() -> row(0).getKeyword().equals("“试题”"));

		search("方程组");
		// The first reading only sets the baseline.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, 9.8f}).build());
		// A change of (20, 15, 0) has length 25, above the threshold of 15.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {20, 15, 9.8f}).build());
		waitUntil(() -> row(0).getKeyword().equals("“方程组”"));
	}

	@Test
	public void tapOnKeywordSearchesIt() throws Exception {
		Homepage home = openFromStart();
		// Position of the seventh row after the header.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 7 - 1, null, list);
		// the oldest of the seven shown
		assertEquals("“面积”", ((TextView) row.findViewById(R.id.row_activity_homepageother_list_TextView_keyword)).getText());
		row.findViewById(R.id.row_activity_homepageother_list_LinearLayout_ll).performClick();

		Intent intent = nextStarted(home);
		assertEquals(QuestionsList.class.getName(), intent.getComponent().getClassName());
		assertEquals("面积", intent.getStringExtra("keyword"));
		assertEquals(1, new JSONObject(intent.getStringExtra("result")).getInt("total"));
	}

	@Test
	public void titleBarFoldsWithKeyboardAndComesBack() throws Exception {
		Homepage home = openFromStart();
		View titlebar = home.findViewById(R.id.activity_homepage_RelativeLayout_titlebar);
		// the keyboard takes the bottom of the window, as adjustResize gives it
		View window = home.findViewById(android.R.id.content);
		// 300 px of bottom padding shrinks the content the way the keyboard would.
		window.setPadding(0, 0, 0, 300);
		waitUntil(() -> titlebar.getLayoutParams().height == 0);
		window.setPadding(0, 0, 0, 0);
		// When the padding goes, the title bar gets its height of 200 back.
		waitUntil(() -> titlebar.getLayoutParams().height == 200);
	}
}
