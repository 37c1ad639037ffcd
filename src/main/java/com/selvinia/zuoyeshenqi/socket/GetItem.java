/*
 * Fetches one item by pid and hands the reply text to the handler. The frame is the fixed prefix
 * "0A01", the stored uuid length and uuid, then a length field and the toUtf8String form of pid.
 * On reply "21" a length is read with readDoubleInt, then the body with readStringAndConvert, and
 * the body is sent as what 1 under "result". Other commands give 0, and no network, no connection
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

public class GetItem {

	private Handler handler;
	private Context context;
	private String pid;

	public GetItem(Handler handler, Context context, String pid) {
		this.handler = handler;
		this.context = context;
		this.pid = pid;
	}

	public void getItemSocket() {
		boolean flag = false;
		if (UtilHelper.checkNetwork(context))
			if (SocketConnect.reconnect().isConnected())
				flag = true;

		if (flag) {
			getItemSendDate();
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	private void getItemSendDate() {

		SharedPreferences sp = context.getSharedPreferences("UUID",
				Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		String uuidLength = sp.getString("length", null);
		
		String pidContent = BinHexOct.toUtf8String(pid);
		// The length value is half of pidContent's character count, e.g. 8 characters give 4,
		// converted by dec2Hex and passed with its text length to hexTo2Byte.
		String pidContentLength = BinHexOct.hexTo2Byte(BinHexOct.dec2Hex(pidContent.length() / 2).length(), BinHexOct.dec2Hex(pidContent.length() / 2));

		String data = "0A01" + uuidLength + uuid + pidContentLength + pidContent;

		byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());

		try {
			SocketConnect.sendData(dataByte);
			// The reply is read on this thread right after the send, so it is matched to this
			// request by order.
			getItemReadDate();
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
	private void getItemReadDate() throws IOException {
		final String cmd = SocketConnect.readCMD();
		int length = 0;
		String result = null;
		if (cmd.equals("21")) {
			// readDoubleInt supplies the count that readStringAndConvert consumes, so the two
			// reads must stay in this order.
			length = SocketConnect.readDoubleInt();
			result = SocketConnect.readStringAndConvert(length);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			msg.setData(bundle);
			msg.what = 1;
			handler.sendMessage(msg);
		}else if (cmd.equals("41")) {
			handler.sendEmptyMessage(0);
		}else if (cmd.equals("42")) {
			handler.sendEmptyMessage(0);
		}else if (cmd.equals("00")) {
			handler.sendEmptyMessage(0);
		}else{
			handler.sendEmptyMessage(0);
		}
	}
}
