package com.selvinia.zuoyeshenqi.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Handler;

import com.selvinia.zuoyeshenqi.util.BinHexOct;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

import java.io.IOException;

/**
 * Sends the search options saved in the "Option" preferences; reports -1 offline, 1 done, 0
 * otherwise.
 */
public class SetOption {
	private Handler handler;
	private Context context;

	public SetOption(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	public void setOptionSocket() {
		// Being offline and failing to reach the server both report -1 without sending anything.
		boolean flag = false;
		if (UtilHelper.checkNetwork(context))
			if (SocketConnect.reconnect().isConnected())
				flag = true;
		if (flag) {
			setOptionSendDate();
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	private void setOptionSendDate() {
		SharedPreferences sp = context.getSharedPreferences("UUID",
				Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		String uuidLength = sp.getString("length", null);
		SharedPreferences sp_Option = context.getSharedPreferences("Option",
				Context.MODE_PRIVATE);
		// OptionPopview stores each index already as a two-byte hex field.
		String data = "0806" + uuidLength + uuid
				+ sp_Option.getString("category", "0000")
				+ sp_Option.getString("grade", "0000")
				+ sp_Option.getString("subject", "0000");
		// The stored strings must be hex digits with an even total, or decodeHex throws
		// IllegalArgumentException before anything is sent.
		byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());
		try {
			SocketConnect.sendData(dataByte);
			// The reply is read right after the send, on the same thread that now holds the
			// connection.
			setOptionReadDate();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed send or read reports -1, the same as being offline.
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * 返回数据
	 * @throws IOException
	 */
	private void setOptionReadDate() throws IOException {
		final String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) {
			handler.sendEmptyMessage(1);
		} else {
			// Every code but "21" reports failure 0.
			handler.sendEmptyMessage(0);
		}
	}
}
