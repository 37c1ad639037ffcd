/*
 * Requests the list for one page number and hands the reply text to the handler. The frame is the
 * fixed prefix "0B02", the stored uuid length and uuid, then the page converted through dec2Hex
 * and hexTo2Byte. On reply "21" the body length is read with readDoubleInt, and the text is sent
 * as what 1 under "result" with no action key. Commands "41", "42", "45", "00" and any others give
 * 0, while no network, no connection or an I/O error give -1.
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

public class FavItemList {

	private Handler handler;
	private Context context;
	private int page;

	public FavItemList(Handler handler, Context context, int page) {
		this.handler = handler;
		this.context = context;
		this.page = page;
	}

	public void favItemListSocket() {
		boolean flag = false;
		if (UtilHelper.checkNetwork(context))
			if (SocketConnect.reconnect().isConnected())
				flag = true;

		if (flag) {
			favItemListSendDate();
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	private void favItemListSendDate() {

		SharedPreferences sp = context.getSharedPreferences("UUID",
				Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		String uuidLength = sp.getString("length", null);

		// The page is encoded directly as a number through dec2Hex, with no toUtf8String step and
		// no separate length field before it, unlike the text fields in the other requests.
		String pageContent = BinHexOct.hexTo2Byte(BinHexOct.dec2Hex(page).length(), BinHexOct.dec2Hex(page));

		String data = "0B02" + uuidLength + uuid + pageContent;

		byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());

		try {
			SocketConnect.sendData(dataByte);
			// The reply is read straight after the send on this thread, so it is taken as the
			// answer to this page request.
			favItemListReadDate();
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
	private void favItemListReadDate() throws IOException {
		final String cmd = SocketConnect.readCMD();
		int length = 0;
		String result = null;
		if (cmd.equals("21")) {
			// The length must be read before the body because readStringAndConvert takes it as its
			// argument; outside this branch length and result stay 0 and null and are not used.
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
		}else if (cmd.equals("45")) {
			handler.sendEmptyMessage(0);
		}else if (cmd.equals("00")) {
			handler.sendEmptyMessage(0);
		}else{
			handler.sendEmptyMessage(0);
		}
	}
}
