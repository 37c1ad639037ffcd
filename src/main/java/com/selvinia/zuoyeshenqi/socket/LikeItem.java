/*
 * Sends a request for an item pid and reports the reply to the handler. The frame is the fixed
 * prefix "0A02", the stored uuid length and uuid, then the pid's length field and toUtf8String
 * content. Reply "21" gives what 1 and reply "44" gives what 44, both with action "like". Other
 * commands give 0, while no network, no connection or an I/O error give -1.
 */
package com.selvinia.zuoyeshenqi.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selvinia.zuoyeshenqi.util.BinHexOct;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

import java.io.IOException;

public class LikeItem {

	private Handler handler;
	private Context context;
	private String pid;

	public LikeItem(Handler handler, Context context, String pid) {
		this.handler = handler;
		this.context = context;
		this.pid = pid;
	}

	public void likeItemSocket() {
		boolean flag = false;
		// The network check runs first so no reconnect is tried offline; flag turns true only when
		// isConnected also holds.
		if (UtilHelper.checkNetwork(context))
			if (SocketConnect.reconnect().isConnected())
				flag = true;

		if (flag) {
			likeItemSendDate();
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	private void likeItemSendDate() {

		SharedPreferences sp = context.getSharedPreferences("UUID",
				Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		String uuidLength = sp.getString("length", null);

		String pidContent = BinHexOct.toUtf8String(pid);
		// The length value is half of pidContent's character count, e.g. 10 characters give 5,
		// converted by dec2Hex and passed with its text length to hexTo2Byte.
		String pidContentLength = BinHexOct.hexTo2Byte(BinHexOct.dec2Hex(pidContent.length() / 2).length(), BinHexOct.dec2Hex(pidContent.length() / 2));

		// The layout matches GetItem's frame and differs only in the prefix, so the pid field is
		// built the same way.
		String data = "0A02" + uuidLength + uuid + pidContentLength + pidContent;

		byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());

		try {
			SocketConnect.sendData(dataByte);
			// The reply is read on this thread immediately after the send, so it is matched to
			// this request by order.
			likeItemReadDate();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * 返回数据
	 * @throws IOException 
	 */
	private void likeItemReadDate() throws IOException {
		final String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("action","like");
			msg.setData(bundle);
			msg.what = 1;
			handler.sendMessage(msg);
		}else if (cmd.equals("41")) {
			handler.sendEmptyMessage(0);
		}else if (cmd.equals("42")) {
			handler.sendEmptyMessage(0);
		}else if (cmd.equals("44")) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("action","like");
			msg.setData(bundle);
			// A separate what of 44 lets the handler tell this reply apart from both success (1)
			// and the catch-all failure (0).
			msg.what = 44;
			handler.sendMessage(msg);
		}else if (cmd.equals("00")) {
			handler.sendEmptyMessage(0);
		}else{
			handler.sendEmptyMessage(0);
		}
	}
}
