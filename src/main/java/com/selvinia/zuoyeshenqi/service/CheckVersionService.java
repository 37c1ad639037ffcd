/*
 * Runs one version check each time the service is started. A worker thread drives CheckVersion
 * over the socket, and CheckVersion posts its outcome to CheckVersionHandler on the main thread. A
 * what of 1 carries a JSON reply that parseData reads. When its status is 1 and the server version
 * is higher than the installed one, UpdateDialog opens with the download url. Replies of -1 or 0,
 * a status other than 1, and the end of the dialog path each stop the service, so it normally
 * lives for a single check.
 */
package com.selvinia.zuoyeshenqi.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.selvinia.zuoyeshenqi.activity.UpdateDialog;
import com.selvinia.zuoyeshenqi.socket.CheckVersion;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionService extends Service {

	/**
	 * The field is initialised while the service is built on the main thread, so the no-argument
	 * Handler binds to the main Looper and handleMessage runs there even though CheckVersion posts
	 * from a worker thread.
	 */
	private Handler handler = new CheckVersionHandler();

	@Override
	public IBinder onBind(Intent intent) {

		// The service is only started, never bound, so returning null refuses any binding.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		//服务启动时调用
		checkVersion();
	}

	/**
	 * The socket exchange runs on a new thread instead of the main thread that calls onStart; each
	 * start spawns one more thread and one more check.
	 */
	private void checkVersion() {
		new Thread() {
			public void run() {
				CheckVersion checkVersion = new CheckVersion(handler,
						CheckVersionService.this);
				checkVersion.checkVersionSocket();
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	class CheckVersionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// 网络不可用
				stopService(new Intent(CheckVersionService.this,
						CheckVersionService.class));
				break;
			case 0:
				// 发送出现异常 关闭SOCKET
				stopService(new Intent(CheckVersionService.this,
						CheckVersionService.class));
				break;
			case 1:
				// 返回的数据包
				if (msg.getData().getString("result") != null) {
					parseData(msg.getData().getString("result"));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 解析CheckVersion返回数据
	 * @param result
	 */
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getInt and getString throw JSONException when status, or in case 1 version or url,
			// is absent; the catch only logs, so a malformed reply leaves the service running.
			int status = jsonObject.getInt("status");
			switch (status) {
			case 1:
				int version = jsonObject.getInt("version");
				String url = jsonObject.getString("url");
				showUpdateDialog(version, url);
				break;

			default:
				stopService(new Intent(this, CheckVersionService.class));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出升级窗口
	 * @param version
	 * @param url
	 */
	private void showUpdateDialog(int version, String url) {
		// Example: installed version 3 and server version 5 open the dialog; an installed 5 or
		// higher skips it. The service is stopped in both cases.
		if (UtilHelper.getVersionToInteger(this) < version) {
			// 版本不一致
			Intent intent = new Intent(this, UpdateDialog.class);
			intent.putExtra("url", url);
			// A Service is not an Activity, so starting one from here needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		stopService(new Intent(this,CheckVersionService.class));
	}

}
