package com.selvinia.zuoyeshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.selvinia.zuoyeshenqi.activity.Homepage;
import com.selvinia.zuoyeshenqi.socket.ReqAuth;
import com.selvinia.zuoyeshenqi.socket.ReqCheckAuth;
import com.selvinia.zuoyeshenqi.socket.ReqUUID;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.QuestionServer;

/**
 * Runs each test against a fresh question-bank stand-in on this machine, pointed at through the
 * app's own setting.
 */
public abstract class ServerTestBase {

	protected QuestionServer server;
	/** what the stand-in writes, its "SMS" among it */
	protected ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();
	protected Context app;

	@Before
	public void startServer() throws Exception {
		// Autoflush, so each line reaches serverOutput before smsCode reads it.
		server = new QuestionServer(new PrintStream(serverOutput, true, "UTF-8"));
		// Port 0 takes any free port; the port actually used is published through the property the
		// app reads.
		System.setProperty("zuoyeshenqi.port", String.valueOf(server.start(0)));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** Lets the main looper run while worker threads answer, until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds. Each pass idles the main looper so that messages posted by
		// workers are handled.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Waits for the activity to start another one and returns its intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		// An array so the lambda can hand the intent out.
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Stops the list with its footer on screen, as a user's scroll does. */
	public static void stopOnFooter(AbsListView.OnScrollListener screen, ListView rows) {
		// First visible 0 and visible count equal to the total puts the last item, the footer, on
		// screen.
		screen.onScroll(rows, 0, rows.getAdapter().getCount(), rows.getAdapter().getCount());
		// The idle scroll state comes after the onScroll, as after a real fling.
		screen.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** The messages a request class reports to its handler, as the app's screens receive them. */
	public static class Recorder extends Handler {
		public final List<Message> messages = new ArrayList<Message>();

		public Recorder() {
			// Messages are handled only when the main looper is idled, as waitUntil does.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Copied, because the message passed in is recycled after dispatch.
			messages.add(Message.obtain(msg));
		}

		public Message await() throws Exception {
			waitUntil(() -> !messages.isEmpty());
			// Oldest message first.
			return messages.remove(0);
		}
	}

	/** Runs a request on a worker thread, as the app's screens do, and waits for it. */
	public static void inWorker(Runnable request) throws InterruptedException {
		Thread worker = new Thread(request);
		worker.start();
		// join returns once the request is done, but its messages are still queued on the main
		// looper until await idles it.
		worker.join();
	}

	/** Gets a UUID from the stand-in through the app's own request, as the first start does. */
	protected void obtainUuid() throws Exception {
		final Recorder recorder = new Recorder();
		inWorker(() -> new ReqUUID(recorder, app).reqUUIDSocket());
		recorder.await();
	}

	/** Types the keyword into the bottom bar and sends the IME search action. */
	protected Intent searchFromBottomBar(String keyword) throws Exception {
		Homepage home = launch(Homepage.class, new Intent());
		EditText box = (EditText) home.findViewById(R.id.baseactivity_bottombar_EditText_search);
		box.setText(keyword);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The box is cleared once the search is sent.
		assertEquals("", box.getText().toString());
		return nextStarted(home);
	}

	/** Registers the number through the app's own requests, as Regist and Captcha send them. */
	protected void register(String mobile) throws Exception {
		Recorder recorder = new Recorder();
		inWorker(() -> new ReqAuth(recorder, app, mobile).reqAuthSocket());
		recorder.await();
		// smsCode is read only after the ReqAuth reply, by which time the code has been logged.
		inWorker(() -> new ReqCheckAuth(recorder, app, mobile, smsCode(mobile)).reqCheckAuthSocket());
		recorder.await();
	}

	/** The latest code the stand-in "sent" by SMS to this number. */
	protected String smsCode(String mobile) {
		// All matches are scanned and the last one wins, so a resend returns the newer code, and
		// null if none was sent.
		Matcher m = Pattern.compile("SMS to " + mobile + ": 验证码 (\\d+)").matcher(
				new String(serverOutput.toByteArray(), StandardCharsets.UTF_8));
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}
}
