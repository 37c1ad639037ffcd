package com.selvinia.zuoyeshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvinia.zuoyeshenqi.activity.Homepage;
import com.selvinia.zuoyeshenqi.activity.QuestionsList;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Voice search through the recognizer dialog and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest extends ServerTestBase {

	private Homepage home;
	private Dialog dialog;
	private NetworkInfo network;

	@Before
	public void openHomepage() throws Exception {
		obtainUuid();
		home = launch(Homepage.class, new Intent());
		network = connectivity().getActiveNetworkInfo();
	}

	@After
	public void forgetWords() {
		System.clearProperty("usc.words");
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void setNetwork(boolean on) {
		shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
	}

	/** Switches to voice and holds the hold button, with the phone hearing these words. */
	private void holdAndSay(String words) {
		System.setProperty("usc.words", words);
		Button mode = (Button) home.findViewById(R.id.baseactivity_bottombar_searchmodel);
		Button hold = (Button) home.findViewById(R.id.baseactivity_bottombar_holdsearch);
		mode.performClick();
		assertEquals(View.VISIBLE, hold.getVisibility());
		assertEquals(R.drawable.homepage_text, shadowOf(mode.getBackground()).getCreatedFromResId());
		hold.performLongClick();
		dialog = ShadowDialog.getLatestDialog();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view in the dialog with this text, or null. */
	private View find(String text) {
		return find(dialog.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void wordsHeardAreSearched() throws Exception {
		holdAndSay("方程");
		assertTrue(dialog.isShowing());
		assertNotNull(find("准备录音 ……"));
		idle();
		assertNotNull(find("请说出内容"));
		find("说完了").performClick();
		assertNotNull(find("正在处理……"));

		Intent intent = nextStarted(home);
		assertEquals(QuestionsList.class.getName(), intent.getComponent().getClassName());
		assertEquals("方程", intent.getStringExtra("keyword"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void nothingHeardUntilTheEngineEndsSaysSo() throws Exception {
		holdAndSay("");
		// no "说完了": the engine hears the speech end by itself
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("没有听到声音，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void cancelEndsTheRecording() throws Exception {
		holdAndSay("方程");
		idle();
		find("取消").performClick();
		assertFalse(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// back to text
		Button mode = (Button) home.findViewById(R.id.baseactivity_bottombar_searchmodel);
		mode.performClick();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.baseactivity_bottombar_holdsearch).getVisibility());
		assertEquals(R.drawable.homepage_voice_normal, shadowOf(mode.getBackground()).getCreatedFromResId());
	}

	@Test
	public void lostNetworkShowsErrorAndReplayRecordsAgain() throws Exception {
		holdAndSay("方程");
		idle();
		setNetwork(false);
		find("说完了").performClick();
		idle();
		assertNotNull(find("网络连接错误"));

		setNetwork(true);
		find("再说一遍").performClick();
		idle();
		find("说完了").performClick();
		assertEquals("方程", nextStarted(home).getStringExtra("keyword"));
	}

	@Test
	public void withoutNetworkTheDialogOffersNetworkSettings() throws Exception {
		setNetwork(false);
		holdAndSay("方程");
		assertNotNull(find("网络连接错误"));
		find("网络设置").performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());
	}
}
