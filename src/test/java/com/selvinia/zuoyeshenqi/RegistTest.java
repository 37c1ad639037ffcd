/*
 * Covers the two-step registration. Regist sends a mobile number to get an SMS code and opens
 * Captcha, and Captcha checks the code and stores the user in UserInfo. smsCode reads the codes
 * back from QuestionServer's output, and each test starts with a stored UUID. The tests also check
 * refused inputs, the limit of three codes an hour, and recovery from an unknown UUID.
 */
package com.selvinia.zuoyeshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;

import com.selvinia.zuoyeshenqi.activity.Captcha;
import com.selvinia.zuoyeshenqi.activity.Regist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering a mobile number with a code sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class RegistTest extends ServerTestBase {

	/**
	 * An eleven-digit number that Regist accepts.
	 */
	private static final String MOBILE = "13800138000";

	@Before
	public void uuid() throws Exception {
		obtainUuid();
	}

	private EditText phone(Regist regist) {
		return (EditText) regist.findViewById(R.id.activity_regist_EditText_phone);
	}

	private void send(Regist regist) {
		regist.findViewById(R.id.activity_regist_Button_send).performClick();
	}

	@Test
	public void phoneNumberIsPrefilledAndSendOpensCaptcha() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(MOBILE);
		Regist regist = launch(Regist.class, null);
		assertEquals(MOBILE, phone(regist).getText().toString());
		send(regist);

		Intent captcha = nextStarted(regist);
		assertEquals(Captcha.class.getName(), captcha.getComponent().getClassName());
		assertEquals(MOBILE, captcha.getStringExtra("number"));
		// Regist finishes itself once Captcha is started.
		assertTrue(regist.isFinishing());
		// The server logged a four-digit code for this number.
		assertEquals(4, smsCode(MOBILE).length());
	}

	@Test
	public void emptyAndMalformedNumbersAreRefused() throws Exception {
		Regist regist = launch(Regist.class, null);
		send(regist);
		// An empty box is refused before any request, so the toast is already there without
		// waiting.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		phone(regist).setText("2380013800");
		send(regist);
		assertEquals("手机号码格式有错误", ShadowToast.getTextOfLatestToast());
		// No code was logged, so the malformed number never reached the server.
		assertNull(smsCode("2380013800"));
	}

	@Test
	public void fourthCodeWithinAnHourIsRefused() throws Exception {
		// The first three sends each start Captcha, and nextStarted takes each intent so the final
		// check sees only the fourth send.
		for (int i = 0; i < 3; i++) {
			Regist regist = launch(Regist.class, null);
			phone(regist).setText(MOBILE);
			send(regist);
			nextStarted(regist);
		}
		Regist regist = launch(Regist.class, null);
		phone(regist).setText(MOBILE);
		send(regist);
		// The fourth send within the hour is refused, and no Captcha is started.
		waitForToast("对不起，一小时内最多发送3次验证码");
		assertNull(shadowOf(regist).getNextStartedActivity());
	}

	@Test
	public void unknownUuidLogsOutGetsNewUuidAndSendsAgain() throws Exception {
		SharedPreferences uuid = app.getSharedPreferences("UUID", Context.MODE_PRIVATE);
		// a UUID the server does not know (45)
		uuid.edit().putString("length", "0002").putString("uuid", "abcd").commit();
		Regist regist = launch(Regist.class, null);
		phone(regist).setText(MOBILE);
		send(regist);

		assertEquals(Captcha.class.getName(), nextStarted(regist).getComponent().getClassName());
		// After the unknown UUID the app stores a fresh 32-character one, and the send still goes
		// through to Captcha.
		assertEquals(32, uuid.getString("uuid", "").length());
		assertEquals(4, smsCode(MOBILE).length());
	}

	/**
	 * Sends a code from a fresh Regist and launches Captcha with the intent it started, which
	 * carries the number.
	 */
	private Captcha openCaptcha() throws Exception {
		Regist regist = launch(Regist.class, null);
		phone(regist).setText(MOBILE);
		send(regist);
		return launch(Captcha.class, nextStarted(regist));
	}

	private void confirm(Captcha captcha, String code) {
		((EditText) captcha.findViewById(R.id.activity_captcha_EditText_captcha)).setText(code);
		captcha.findViewById(R.id.activity_captcha_Button_confirm).performClick();
	}

	@Test
	public void captchaCountsDownAndTheCodeRegistersTheNumber() throws Exception {
		Captcha captcha = openCaptcha();
		Button resend = (Button) captcha.findViewById(R.id.activity_captcha_Button_resend);
		waitUntil(() -> resend.getText().toString().equals("300秒后重试"));
		// The resend button counts down from 300 seconds; seeing 299 shows it ticks while
		// waitUntil idles the main looper.
		waitUntil(() -> resend.getText().toString().equals("299秒后重试"));

		confirm(captcha, smsCode(MOBILE));
		waitForToast("验证成功");
		// A right code finishes Captcha and marks the number as registered in UserInfo.
		assertTrue(captcha.isFinishing());
		SharedPreferences user = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		assertTrue(user.getBoolean("isRegist", false));
		assertEquals(MOBILE, user.getString("mobile", null));
	}

	@Test
	public void sendingAgainSendsANewCodeAndWrongOrEmptyCodesFail() throws Exception {
		Captcha captcha = openCaptcha();
		// Regist showed the same toast for the first code
		ShadowToast.reset();
		// Without the toast reset, the toast Regist showed would already match and waitForToast
		// would return before the second code was sent.
		captcha.findViewById(R.id.activity_captcha_Button_send).performClick();
		waitForToast("稍后验证码短信会送达手机，请注意查收");
		String second = smsCode(MOBILE);
		// Splitting on the SMS prefix gives one piece more than its matches, so 2 means two codes
		// were sent to this number.
		assertEquals(2, serverOutput.toString("UTF-8").split("SMS to ").length - 1);

		confirm(captcha, "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// A code chosen to differ from the real one: 0001 if the real code is 0000, else 0000.
		confirm(captcha, second.equals("0000") ? "0001" : "0000");
		waitForToast("验证失败，请重试");
		// The latest code still verifies after a wrong try.
		confirm(captcha, second);
		waitForToast("验证成功");
	}
}
