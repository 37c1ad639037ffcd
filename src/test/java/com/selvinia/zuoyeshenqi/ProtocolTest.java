/*
 * Checks the hex framing helpers in BinHexOct and the codes each socket request reports to its
 * handler. A request reports -1 when the connection fails or the reply is cut off, and 0 when the
 * server refuses it. firstReport runs a request on a worker thread with a Recorder as handler and
 * returns the what of the first message. Both failure tests stop the QuestionServer first. The
 * second also points the app's port setting at a loopback socket that hangs up.
 */
package com.selvinia.zuoyeshenqi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selvinia.zuoyeshenqi.socket.CheckVersion;
import com.selvinia.zuoyeshenqi.socket.FavItemList;
import com.selvinia.zuoyeshenqi.socket.GetItem;
import com.selvinia.zuoyeshenqi.socket.GetRecent;
import com.selvinia.zuoyeshenqi.socket.LikeItem;
import com.selvinia.zuoyeshenqi.socket.ReqAuth;
import com.selvinia.zuoyeshenqi.socket.ReqCheckAuth;
import com.selvinia.zuoyeshenqi.socket.ReqLogout;
import com.selvinia.zuoyeshenqi.socket.ReqUUID;
import com.selvinia.zuoyeshenqi.socket.SearchImg;
import com.selvinia.zuoyeshenqi.socket.SearchText;
import com.selvinia.zuoyeshenqi.socket.SetOption;
import com.selvinia.zuoyeshenqi.util.BinHexOct;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The framing and the reply codes that every request rests on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest extends ServerTestBase {

	@Test
	public void fieldsAreFramedAsHex() {
		// a page or a length: two bytes, a four-byte size for an image
		assertEquals("000c", BinHexOct.hexTo2Byte(BinHexOct.dec2Hex(12).length(), BinHexOct.dec2Hex(12)));
		// Values are hex digits padded with zeros to four for two bytes, or to eight for four
		// bytes: 12 is c, giving 000c, and 74565 is 12345, five digits padded to 00012345.
		assertEquals("00012345", BinHexOct.hexTo4Byte(BinHexOct.dec2Hex(74565).length(), BinHexOct.dec2Hex(74565)));
		// text is its UTF-8 bytes, counted in bytes
		String keyword = BinHexOct.toUtf8String("方程x");
		assertEquals("e696b9e7a88b78", keyword);
		// Each byte is two hex digits, so the byte count is half the string's length: two
		// three-byte UTF-8 characters plus the one-byte x give 7.
		assertEquals(7, keyword.length() / 2);
		// Each ASCII digit is one byte, so two characters give two hex pairs.
		assertEquals("3132", BinHexOct.bin2Hex("12"));
		// decodeHex and encodeHexStr undo each other here, including a byte above 0x7f that is
		// negative as a Java byte.
		assertArrayEquals(new byte[] {0x09, 0x01, (byte) 0xe6, 0x00}, BinHexOct.decodeHex("0901e600".toCharArray()));
		assertEquals("0901e600", BinHexOct.encodeHexStr(new byte[] {0x09, 0x01, (byte) 0xe6, 0x00}));
		// hex2Dec reads the digits as unsigned, so four f digits give 65535 rather than -1.
		assertEquals(65535, BinHexOct.hex2Dec("ffff"));
	}

	/**
	 * A new Recorder is made for each call, so only this request's messages count. inWorker joins
	 * the worker thread, but the message is handled only when the main looper runs, which await
	 * does through waitUntil.
	 */
	private int firstReport(Function<Recorder, Runnable> request) throws Exception {
		Recorder recorder = new Recorder();
		inWorker(request.apply(recorder));
		return recorder.await().what;
	}

	@Test
	public void droppedConnectionReportsNetworkFailure() throws Exception {
		obtainUuid();
		// With the server stopped the connect fails, and each request must still report -1 to its
		// handler rather than throw or stay silent.
		server.stop();
		assertEquals(-1, firstReport(r -> () -> new SearchText(r, app, 1, "方程").searchTextSocket()));
		assertEquals(-1, firstReport(r -> () -> new GetItem(r, app, "q001").getItemSocket()));
		assertEquals(-1, firstReport(r -> () -> new LikeItem(r, app, "q001").likeItemSocket()));
		assertEquals(-1, firstReport(r -> () -> new FavItemList(r, app, 1).favItemListSocket()));
		assertEquals(-1, firstReport(r -> () -> new GetRecent(r, app, "0", "0").getRecentSocket("0", "0")));
		assertEquals(-1, firstReport(r -> () -> new CheckVersion(r, app).checkVersionSocket()));
		assertEquals(-1, firstReport(r -> () -> new SetOption(r, app).setOptionSocket()));
		assertEquals(-1, firstReport(r -> () -> new ReqAuth(r, app, "13800138000").reqAuthSocket()));
		assertEquals(-1, firstReport(r -> () -> new ReqLogout(r, app).reqLogoutSocket()));
	}

	@Test
	public void brokenReplyReportsNetworkFailure() throws Exception {
		obtainUuid();
		server.stop();
		// a server that takes each request and hangs up without a reply
		ServerSocket hangUp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					try (Socket client = hangUp.accept()) {
						// One read takes the start of the request, then try-with-resources closes
						// the socket, so the app sees the stream end before any reply.
						client.getInputStream().read(new byte[4096]);
					}
				}
			} catch (IOException e) {
				// closed at the end
			}
		});
		// A daemon thread, so the blocked accept loop cannot keep the JVM alive; closing hangUp in
		// finally makes accept throw and ends the loop.
		acceptor.setDaemon(true);
		acceptor.start();
		// Points the app at the hang-up socket; startServer sets this property again before the
		// next test.
		System.setProperty("zuoyeshenqi.port", String.valueOf(hangUp.getLocalPort()));
		try {
			assertEquals(-1, firstReport(r -> () -> new SearchText(r, app, 1, "方程").searchTextSocket()));
			assertEquals(-1, firstReport(r -> () -> new SearchImg(r, app, 1).searchImgSocket()));
			assertEquals(-1, firstReport(r -> () -> new GetItem(r, app, "q001").getItemSocket()));
			assertEquals(-1, firstReport(r -> () -> new LikeItem(r, app, "q001").likeItemSocket()));
			assertEquals(-1, firstReport(r -> () -> new GetRecent(r, app, "0", "0").getRecentSocket("0", "0")));
			assertEquals(-1, firstReport(r -> () -> new ReqAuth(r, app, "13800138000").reqAuthSocket()));
			assertEquals(-1, firstReport(r -> () -> new ReqCheckAuth(r, app, "13800138000", "1234").reqCheckAuthSocket()));
			assertEquals(-1, firstReport(r -> () -> new ReqLogout(r, app).reqLogoutSocket()));
			assertEquals(-1, firstReport(r -> () -> new ReqUUID(r, app).reqUUIDSocket()));
		} finally {
			hangUp.close();
		}
	}

	@Test
	public void refusedRequestsReportFailure() throws Exception {
		// A known UUID is stored first, so the unknown question is the only cause of the first
		// refusal.
		obtainUuid();
		// a question the server does not have
		assertEquals(0, firstReport(r -> () -> new LikeItem(r, app, "q999").likeItemSocket()));
		// a UUID the server no longer knows
		app.getSharedPreferences("UUID", Context.MODE_PRIVATE).edit().putString("uuid", "00000000000000000000000000000000").commit();
		// Once the stored UUID is unknown to the server, both a search and an option update are
		// refused with 0, distinct from the -1 of a network failure.
		assertEquals(0, firstReport(r -> () -> new SearchText(r, app, 1, "方程").searchTextSocket()));
		assertEquals(0, firstReport(r -> () -> new SetOption(r, app).setOptionSocket()));
	}
}
