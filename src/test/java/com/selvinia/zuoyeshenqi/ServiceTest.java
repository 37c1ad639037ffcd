package com.selvinia.zuoyeshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.selvinia.zuoyeshenqi.activity.Homepage;
import com.selvinia.zuoyeshenqi.activity.UpdateDialog;
import com.selvinia.zuoyeshenqi.service.CheckVersionService;
import com.selvinia.zuoyeshenqi.service.ReqPutLBSService;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** The version check and the location reports. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends ServerTestBase {

	private ShadowApplication shadowApp;

	@Before
	public void uuid() throws Exception {
		obtainUuid();
		shadowApp = shadowOf(RuntimeEnvironment.getApplication());
	}

	@After
	public void forgetVersion() {
		System.clearProperty("server.version");
	}

	private void checkVersion(int serverVersion) throws Exception {
		System.setProperty("server.version", String.valueOf(serverVersion));
		Robolectric.buildService(CheckVersionService.class).create().startCommand(0, 1);
		waitUntil(() -> shadowApp.getNextStoppedService() != null);
	}

	@Test
	public void newerVersionOpensUpdateDialog() throws Exception {
		checkVersion(2);
		Intent intent = shadowApp.getNextStartedActivity();
		assertEquals(UpdateDialog.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		UpdateDialog dialog = launch(UpdateDialog.class, intent);
		dialog.findViewById(R.id.popview_update_Button_confirm).performClick();
		Intent download = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://localhost/zuoyeshenqi.apk", download.getDataString());
		assertTrue(dialog.isFinishing());

		UpdateDialog later = launch(UpdateDialog.class, intent);
		later.findViewById(R.id.popview_update_Button_cancel).performClick();
		assertTrue(later.isFinishing());
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	@Test
	public void sameVersionOpensNothing() throws Exception {
		checkVersion(1);
		assertNull(shadowApp.getNextStartedActivity());
	}

	private ServiceController<ReqPutLBSService> startReports() {
		return Robolectric.buildService(ReqPutLBSService.class).create().startCommand(0, 1);
	}

	private String output() throws Exception {
		return serverOutput.toString("UTF-8");
	}

	@Test
	public void locationIsReportedAtOnceAndServiceStopsWithHomepage() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.41);
		here.setLatitude(39.9);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ServiceController<ReqPutLBSService> reports = startReports();
		waitUntil(() -> output().contains(": 116.41, 39.9"));
		reports.destroy();
		while (shadowApp.getNextStoppedService() != null) {
			// the stops that the service's own end records
		}

		Robolectric.buildActivity(Homepage.class).setup().destroy();
		assertEquals(ReqPutLBSService.class.getName(),
				shadowApp.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void noLocationSendsZeros() throws Exception {
		ServiceController<ReqPutLBSService> reports = startReports();
		waitUntil(() -> output().contains(": 0, 0"));
		reports.destroy();
	}

	@Test
	public void nothingIsSentInTheBackground() throws Exception {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		ServiceController<ReqPutLBSService> reports = startReports();
		Thread.sleep(300);
		shadowOf(app.getMainLooper()).idle();
		Thread.sleep(300);
		assertFalse(output().contains("location of"));
		reports.destroy();
	}
}
