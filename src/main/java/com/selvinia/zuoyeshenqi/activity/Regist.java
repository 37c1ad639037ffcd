/*
 * Asks for a verification SMS for a phone number, the first step of registering. The field is
 * filled with the device's number when one is found, and Send checks that it is not empty and
 * passes UtilHelper.checkAccount before ReqAuth runs on a worker thread. RegistHandler gets the
 * reply on the main thread: a "reqauth" success opens the captcha screen with the number and
 * closes this one, "ReaLogout" sends the request again, and code 0 or -1 shows an error toast.
 */
package com.selvinia.zuoyeshenqi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.socket.ReqAuth;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

public class Regist extends Activity {
	private EditText edit_Phone;
	private Handler handler = new RegistHandler();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initConfig();
	}

	private void initConfig() {
		initEditText();
		intiButton();
	}

	private void initEditText() {
		this.edit_Phone = (EditText) findViewById(R.id.activity_regist_EditText_phone);
		// When no number is found, the field is left empty for the user to type.
		String number = UtilHelper.getNativePhoneNumber(this);
		if (number != null) {
			edit_Phone.setText(number);
		}
	}

	private void intiButton() {
		Button btn_Back = (Button) findViewById(R.id.activity_regist_Button_back);
		Button btn_Send = (Button) findViewById(R.id.activity_regist_Button_send);
		btn_Send.setOnTouchListener(UtilHelper.touchLight);
		btn_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_Send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptiness is checked before format, so each case gets its own message.
				if (edit_Phone.getText().toString().length() != 0) {
					if (UtilHelper.checkAccount(edit_Phone.getText()
							.toString())) {
						UtilHelper.hideKeyboard(Regist.this);
						reqAuth();
					} else {
						Toast.makeText(Regist.this, "手机号码格式有错误",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Regist.this, "请输入手机号码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void reqAuth() {
		// The dialog can be cancelled with the back key but not by a touch outside it.
		progressDialog = ProgressDialog.show(Regist.this, null,
				"正在发送请求,请稍后...", false, true);
		progressDialog.setCanceledOnTouchOutside(false);
		// The number is read from the field before the worker thread starts, so an edit made
		// while the request is pending is not sent.
		final String mobile = edit_Phone.getText().toString();
		new Thread() {
			@Override
			public void run() {
				ReqAuth reqAuth = new ReqAuth(handler, Regist.this, mobile);
				reqAuth.reqAuthSocket();
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private class RegistHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(Regist.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// containsKey is checked before getString, so a reply without "action" is skipped
				// and the dialog stays open.
				if (msg.getData().containsKey("action")
						&& msg.getData().getString("action").equals("reqauth")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(Regist.this, "稍后验证码短信会送达手机，请注意查收",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Regist.this, Captcha.class);
					// The captcha screen gets the field's text as it stands now, not the number
					// captured when the request was sent.
					intent.putExtra("number", edit_Phone.getText().toString());
					startActivity(intent);
					Regist.this.finish();
				} else if (msg.getData().containsKey("action")
						&& msg.getData().getString("action")
								.equals("ReaLogout")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// The dialog is dismissed first because reqAuth shows a new one; each such
					// reply sends a further request.
					reqAuth();
				}

				break;
			// Code 2 does nothing, and the dialog stays open.
			case 2:

				break;
			// Code 0 is shown to the user as the limit of three codes per hour.
			case 0:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(Regist.this, "对不起，一小时内最多发送3次验证码",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	}
}
