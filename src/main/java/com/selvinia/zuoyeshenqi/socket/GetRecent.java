/*
 * Sends a longitude and latitude and hands the reply text back through the handler.
 * getRecentSocket receives the coordinates and passes them to the frame builder. The frame is the
 * fixed prefix "0D01", the stored uuid length and uuid, then a length field and encoded text for
 * longitude, followed by the same for latitude. On reply "21" a readDoubleInt length and the body
 * are read and sent as what 1 under "result". Other commands give 0, and no network, no connection
 * or an I/O error give -1.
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

public class GetRecent {

	private Handler handler;
	private Context context;// 上下文

	public GetRecent(Handler handler, Context context, String longitude,
			String latitude) {
		this.handler = handler;
		this.context = context;
	}

	public void getRecentSocket(String longitude, String latitude) {
		boolean flag = false;
		// Each check runs only if the previous one passed, and reconnect's result is tested for
		// null before isConnected is read on a second reconnect call; otherwise -1 is sent.
		if (UtilHelper.checkNetwork(context))
			if (SocketConnect.reconnect() != null)
				if (SocketConnect.reconnect().isConnected())
					flag = true;

		if (flag) {
			getRecentSendDate(longitude, latitude);
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	private void getRecentSendDate(String longitude, String latitude) {

		SharedPreferences sp = context.getSharedPreferences("UUID",
				Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		String uuidLength = sp.getString("length", null);

		// The coordinates travel as encoded text rather than as numbers, each preceded by its own
		// length field.
		String lonContent = BinHexOct.toUtf8String(longitude);
		// Example: a lonContent of 20 characters gives a length value of 10.
		String lonContentLength = BinHexOct.hexTo2Byte(BinHexOct.dec2Hex(lonContent.length() / 2).length(), BinHexOct.dec2Hex(lonContent.length() / 2));

		String latContent = BinHexOct.toUtf8String(latitude);
		String latContentLength = BinHexOct.hexTo2Byte(BinHexOct.dec2Hex(latContent.length() / 2).length(), BinHexOct.dec2Hex(latContent.length() / 2));

		// Longitude comes before latitude; swapping these two blocks would swap the values on the
		// wire.
		String data = "0D01" + uuidLength + uuid + lonContentLength + lonContent + latContentLength + latContent;

		byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());

		try {
			SocketConnect.sendData(dataByte);
			getRecentReadDate();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}

	private void getRecentReadDate() throws IOException {
		// The reply is read directly after the send on the same thread, so it is taken as the
		// answer to these coordinates.
		final String cmd = SocketConnect.readCMD();
		int length = 0;
		String result = null;
		if (cmd.equals("21")) {
			length = SocketConnect.readDoubleInt();
			result = SocketConnect.readStringAndConvert(length);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			msg.setData(bundle);
			msg.what = 1;
			handler.sendMessage(msg);
		} else if (cmd.equals("41")) {
			handler.sendEmptyMessage(0);
		} else if (cmd.equals("42")) {
			handler.sendEmptyMessage(0);
		} else if (cmd.equals("00")) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
