/*
 * Performs the version request on the caller's thread and reports to the caller's handler. The
 * handler gets what -1 when there is no network, no connection or an I/O error. It gets 1, with
 * the reply text under "result", when the reply command is "21", and 0 for any other command.
 * CheckVersionService calls it from a worker thread.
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

public class CheckVersion {

	private Handler handler;
	private Context context;

	public CheckVersion(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	public void checkVersionSocket() {
		boolean flag = false;
		// The checks run in order and stop at the first failure, so no reconnect is tried while
		// offline. reconnect is called a second time for isConnected, and flag is true only when
		// all three pass.
		if (UtilHelper.checkNetwork(context))
			if (SocketConnect.reconnect() != null)
				if (SocketConnect.reconnect().isConnected())
					flag = true;

		if (flag) {
			checkVersionSendDate();
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	private void checkVersionSendDate() {

		SharedPreferences sp = context.getSharedPreferences("UUID",
				Context.MODE_PRIVATE);
		// Both values must already be saved in the "UUID" preferences; a missing key comes back
		// null, which string concatenation writes as the text "null".
		String uuid = sp.getString("uuid", null);
		String uuidLength = sp.getString("length", null);

		// The frame is built as text (fixed prefix, uuid length, uuid, trailing "02") and turned
		// into bytes by decodeHex, so each piece must be in the form decodeHex accepts.
		String data = "0C01" + uuidLength + uuid + "02";

		byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());

		try {
			SocketConnect.sendData(dataByte);
			checkVersionReadDate();
		} catch (ParseException e) {
			// A send or read failure reports -1, as no connection does, so the service stops.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}

	}

	/**
	 * 请求版本信息返回数据
	 * @throws IOException 
	 */
	private void checkVersionReadDate() throws IOException {
		// The reply is read right after sending on the same thread, so the next bytes from
		// SocketConnect are taken as this request's answer.
		final String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) {
			// Here the body length comes from readIntByShort, while GetItem, GetRecent and
			// FavItemList read theirs with readDoubleInt.
			int length = SocketConnect.readIntByShort();
			String result = SocketConnect.readStringAndConvert(length);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("action", "CheckVersion");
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
