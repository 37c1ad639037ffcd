/*
 * Reports the device location on a repeating timer while the service runs. Each start schedules a
 * TimerTask that fires at once and then every five minutes. The task only posts what 100 to
 * LBSHandler on the main thread. If the app is not in the background, the handler asks GetLocation
 * for coordinates and passes it that same handler. Cases 0 and 1 then send either "0","0" or the
 * bundled longitude and latitude through reqPutLBS, and onDestroy cancels the timer.
 */
package com.selvinia.zuoyeshenqi.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.selvinia.zuoyeshenqi.socket.ReqPutLBS;
import com.selvinia.zuoyeshenqi.util.GetLocation;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ReqPutLBSService extends Service {

	/**
	 * The handler is built on the main thread, so posts from the Timer's own thread are handled
	 * there.
	 */
	private Handler handler = new LBSHandler();

	private final Timer timer = new Timer();

	/**
	 * Replaced on every start; the earlier task is cancelled.
	 */
	private TimerTask task;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		intiTask();
	}

	private void intiTask() {
		if (task != null) {
			task.cancel();
		}
		// A TimerTask can be scheduled only once, so each start needs a fresh instance rather than
		// reusing the cancelled one.
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(100);
			}
		};

		if (timer != null) {
			// The delay is 0, so the first report starts immediately; the period is 1000 * 60 * 5
			// = 300000 ms, which is five minutes.
			timer.schedule(task, 0, (1000 * 60 * 5));
		}
	}

	/**
	 * The report is sent on a new thread with no handler passed to ReqPutLBS, so no outcome comes
	 * back to this service.
	 */
	public void reqPutLBS(final String longitude, final String latitude) {
		new Thread() {
			public void run() {
				ReqPutLBS reqPutLBS = new ReqPutLBS(ReqPutLBSService.this,
						longitude,latitude);
				reqPutLBS.reqPutLBSSocket();
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer ends its thread and any pending task, so no further what-100
		// messages are posted after destruction.
		timer.cancel();
		stopService(new Intent(this, ReqPutLBSService.class));
	}

	@SuppressLint("HandlerLeak")
	private class LBSHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 没有获得坐标信息
				reqPutLBS("0", "0");
				break;
			case 1:
				// 获得坐标信息
				String longitude = msg.getData().getString("longitude");
				String latitude = msg.getData().getString("latitude");
				reqPutLBS(longitude, latitude);
				break;
			case 100:
				// Location is requested only when UtilHelper.isBackground returns false; otherwise
				// this tick is skipped and the next one comes five minutes later.
				if (!UtilHelper.isBackground(ReqPutLBSService.this)) {
					// 获取坐标信息
					GetLocation getLocation = new GetLocation(
							ReqPutLBSService.this);
					getLocation.getLocation(handler);
				}
				break;
			}
		}
	}
}
