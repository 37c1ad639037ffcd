package com.selvinia.zuoyeshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selvinia.zuoyeshenqi.activity.BootSplash;
import com.selvinia.zuoyeshenqi.activity.Homepage;
import com.selvinia.zuoyeshenqi.service.CheckVersionService;
import com.selvinia.zuoyeshenqi.service.ReqPutLBSService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

	@Test
	public void firstStartGetsUuidAndRecentThenOpensHomepage() throws Exception {
		BootSplash splash = launch(BootSplash.class, null);
		Intent home = nextStarted(splash);

		assertEquals(Homepage.class.getName(), home.getComponent().getClassName());
		assertEquals(1, new JSONObject(home.getStringExtra("result")).getInt("status"));
		String uuid = app.getSharedPreferences("UUID", Context.MODE_PRIVATE).getString("uuid", null);
		assertEquals(32, uuid.length());
		assertEquals(CheckVersionService.class.getName(),
				shadowOf(splash).getNextStartedService().getComponent().getClassName());
		assertEquals(ReqPutLBSService.class.getName(),
				shadowOf(splash).getNextStartedService().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// a later start keeps the stored UUID and goes straight to the location
		nextStarted(launch(BootSplash.class, null));
		assertEquals(uuid, app.getSharedPreferences("UUID", Context.MODE_PRIVATE).getString("uuid", null));
	}

	@Test
	public void withoutServerHomepageStillOpensWithToast() throws Exception {
		server.stop();
		BootSplash splash = launch(BootSplash.class, null);
		Intent intent = nextStarted(splash);
		waitForToast("网络连接失败");
		assertNull(intent.getStringExtra("result"));

		Homepage home = launch(Homepage.class, intent);
		assertEquals(View.GONE, home.findViewById(R.id.activity_baseactivity_include_titlebar).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.activity_baseactivity_include_bottombar).getVisibility());
		ListView list = (ListView) home.findViewById(R.id.activity_homepage_ListView_list);
		assertNotNull(list.getAdapter());
		// only the pull-to-refresh header
		assertEquals(1, list.getAdapter().getCount());
	}
}
