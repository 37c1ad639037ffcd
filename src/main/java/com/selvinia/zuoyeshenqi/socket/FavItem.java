/*
 * Sends a request naming an item pid together with the mobile number stored in "UserInfo", then
 * reads one reply command. The frame has the fixed prefix "0B01", the stored uuid length and uuid,
 * then a length field and encoded content for the pid and for the mobile number. Reply "21"
 * becomes what 1 and reply "44" becomes what 44, both with action "fav". Other commands give 0,
 * while no network, no connection or an I/O error give -1.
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

public class FavItem {

	private Handler handler;
	private Context context;
	private String pid;

	public FavItem(Handler handler, Context context, String pid) {
		this.handler = handler;
		this.context = context;
		this.pid = pid;
	}

	public void favItemSocket() {
		// The network check runs first so no reconnect is tried offline; flag turns true only when
		// isConnected also holds.
		boolean flag = false;
		if (UtilHelper.checkNetwork(context))
			if (SocketConnect.reconnect().isConnected())
				flag = true;

		if (flag) {
			favItemSendDate();
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	private void favItemSendDate() {

		SharedPreferences sp_UUID = context.getSharedPreferences("UUID",
				Context.MODE_PRIVATE);
		String uuid = sp_UUID.getString("uuid", null);
		String uuidLength = sp_UUID.getString("length", null);

		String pidContent = BinHexOct.toUtf8String(pid);
		// The length value is half of pidContent's character count, e.g. 12 characters give 6.
		// dec2Hex converts that value, and hexTo2Byte receives the hex text together with its
		// length.
		String pidContentLength = BinHexOct.hexTo2Byte(BinHexOct.dec2Hex(pidContent.length() / 2).length(), BinHexOct.dec2Hex(pidContent.length() / 2));
		// The mobile number is read with null as the default, so it must have been saved in
		// "UserInfo" before this request is made.
		String mobileContent = BinHexOct.toUtf8String(context.getSharedPreferences("UserInfo",Context.MODE_PRIVATE).getString("mobile", null));
		String mobileContentLength = BinHexOct.hexTo2Byte(BinHexOct.dec2Hex(mobileContent.length() / 2).length(), BinHexOct.dec2Hex(mobileContent.length() / 2));

		// Each length field directly precedes the content it measures, and the pid comes before
		// the mobile number.
		String data = "0B01" + uuidLength + uuid + pidContentLength + pidContent + mobileContentLength + mobileContent;

		byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());

		try {
			SocketConnect.sendData(dataByte);
			// The reply is read on the same thread immediately after the send, so it is matched to
			// this request by order alone.
			favItemReadDate();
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
	private void favItemReadDate() throws IOException {
		final String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("action","fav");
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
			bundle.putString("action","fav");
			msg.setData(bundle);
			// A separate what of 44 lets the handler tell this reply apart from both success (1)
			// and the catch-all failure (0).
			msg.what = 44;
			handler.sendMessage(msg);
		}else if (cmd.equals("45")) {
			handler.sendEmptyMessage(0);
		}else if (cmd.equals("00")) {
			handler.sendEmptyMessage(0);
		}else{
			handler.sendEmptyMessage(0);
		}
	}
}
