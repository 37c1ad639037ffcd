/*
 * Submits feedback text for an item pid and reports the reply to the handler. The frame is the
 * fixed prefix "0A03", the stored uuid length and uuid, then the pid and the feedback text. Each
 * of those two is a derived length field followed by its toUtf8String content. Reply "21" gives
 * what 1 with action "feedback" and no body is read. Any other command gives 0, and no network, no
 * connection or an I/O error give -1.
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

public class FeedbackItem {

	private Handler handler;
	private Context context;
	private String pid;
	private String feedback;

	public FeedbackItem(Handler handler, Context context, String pid,
			String feedback) {
		this.handler = handler;
		this.context = context;
		this.pid = pid;
		this.feedback = feedback;
	}

	public void feedbackItemSocket() {
		boolean flag = false;
		if (UtilHelper.checkNetwork(context))
			if (SocketConnect.reconnect().isConnected())
				flag = true;

		if (flag) {
			feedbackItemSendDate();
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	private void feedbackItemSendDate() {

		SharedPreferences sp = context.getSharedPreferences("UUID",
				Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		String uuidLength = sp.getString("length", null);

		// The pid and the feedback go through the same encode-then-measure steps, so both fields
		// share one format.
		String pidContent = BinHexOct.toUtf8String(pid);
		String pidContentLength = BinHexOct.hexTo2Byte(BinHexOct.dec2Hex(pidContent.length() / 2).length(), BinHexOct.dec2Hex(pidContent.length() / 2));
		String feedbackContent = BinHexOct.toUtf8String(feedback);
		// The length value is half the encoded character count, e.g. a feedbackContent of 40
		// characters gives 20, which dec2Hex and hexTo2Byte turn into the field.
		String feedbackContentLength = BinHexOct.hexTo2Byte(BinHexOct.dec2Hex(feedbackContent.length() / 2).length(), BinHexOct.dec2Hex(feedbackContent.length() / 2));

		// Each length field directly precedes its content, and the pid comes before the feedback.
		String data = "0A03" + uuidLength + uuid + pidContentLength + pidContent + feedbackContentLength + feedbackContent;

		byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());

		try {
			SocketConnect.sendData(dataByte);
			feedbackItemReadDate();
		} catch (ParseException e) {
			// An I/O failure reports -1, as no connection does.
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
	private void feedbackItemReadDate() throws IOException {
		// Only the reply command is read; a "21" reply is reported without reading any body.
		final String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("action","feedback");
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
