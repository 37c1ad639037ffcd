package com.selvinia.zuoyeshenqi.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取经纬度
 * <p>
 * Reads the phone's last known location, so it needs no looper and may run on any thread.
 */
public class GetLocation {

	/** 上下文 */
	private Context context;

	public GetLocation(Context context) {
		this.context = context;
	}

	/**
	 * 成功发送1, with "longitude" and "latitude"; no known location sends 0
	 * @param handler  消息处理器对象
	 */
	public void getLocation(Handler handler) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			// GPS is tried first, then network; either one may be stale.
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (location == null) {
			handler.sendEmptyMessage(0);
			return;
		}
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Coordinates are sent as strings, in degrees.
		bundle.putString("longitude", String.valueOf(location.getLongitude()));
		bundle.putString("latitude", String.valueOf(location.getLatitude()));
		msg.setData(bundle);
		msg.what = 1;
		handler.sendMessage(msg);
	}
}
