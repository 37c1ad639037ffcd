package com.selvinia.zuoyeshenqi.socket;

import com.selvinia.zuoyeshenqi.util.BinHexOct;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

/**
 * 与服务器的连接
 * <p>
 * One connection shared by every request. Each request runs on its own worker thread, which
 * holds the connection from reconnect until it ends, so a frame and its reply are never mixed
 * with another request's. The server is read from the system properties "zuoyeshenqi.host" and
 * "zuoyeshenqi.port", this machine by default.
 */
public class SocketConnect {

	private static final String DEFAULT_HOST = "127.0.0.1";
	private static final int DEFAULT_PORT = 8090;
	private static final int CONNECT_TIMEOUT = 5000;

	private static Socket socket;
	private static DataInputStream in;
	/** 当前使用连接的线程 */
	private static Thread owner;

	/**
	 * 取得连接, connecting again when there is none or the server has closed it
	 * @return an unconnected socket when the server can't be reached
	 */
	public static synchronized Socket reconnect() {
		// Thread ends are not signalled, so the wait for the holder is polled.
		while (owner != null && owner != Thread.currentThread() && owner.isAlive()) {
			try {
				// wait gives up the class lock while polling, so the holder can still re-enter
				// reconnect meanwhile.
				SocketConnect.class.wait(50);
			} catch (InterruptedException e) {
				// An interrupted waiter stops waiting and takes the connection anyway, with its
				// interrupt flag set again.
				Thread.currentThread().interrupt();
				break;
			}
		}
		// Ownership passes to the caller and is taken back only when that thread has ended.
		owner = Thread.currentThread();
		// isAlive may consume a byte. A reply left over from an earlier request counts as dead and
		// forces a new connection.
		if (socket != null && socket.isConnected() && !socket.isClosed() && isAlive()) {
			return socket;
		}
		close();
		// A fresh socket replaces the old one even if connect fails, so callers must check
		// isConnected.
		socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(System.getProperty("zuoyeshenqi.host", DEFAULT_HOST),
					Integer.getInteger("zuoyeshenqi.port", DEFAULT_PORT)), CONNECT_TIMEOUT);
			in = new DataInputStream(socket.getInputStream());
		} catch (IOException e) {
			// left unconnected, so the caller reports -1
		}
		return socket;
	}

	/**
	 * Between requests nothing is owed, so a read that does not time out finds the connection
	 * closed by the server or out of step.
	 */
	private static boolean isAlive() {
		try {
			// A 1 ms timeout makes the probe return almost at once when nothing is pending.
			socket.setSoTimeout(1);
			in.read();
			// Getting a byte, or -1 at end of stream, means the server sent something unasked or
			// closed the connection.
			return false;
		} catch (SocketTimeoutException e) {
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				// After this, reads block until data arrives.
				socket.setSoTimeout(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送数据
	 */
	public static void sendData(byte[] data) throws IOException {
		// Writes to the current socket, so call reconnect first on the same thread.
		socket.getOutputStream().write(data);
		socket.getOutputStream().flush();
	}

	private static byte[] readBytes(int length) throws IOException {
		// The length usually comes from the server's own fields, e.g. up to 65535 from
		// readIntByShort.
		byte[] bytes = new byte[length];
		try {
			in.readFully(bytes);
		} catch (IOException e) {
			// a broken reply leaves the stream out of step, so the next request connects again
			close();
			throw e;
		}
		return bytes;
	}

	/**
	 * 读取返回指令, one byte as two hex digits, e.g. "21"
	 */
	public static String readCMD() throws IOException {
		return BinHexOct.encodeHexStr(readBytes(1));
	}

	/**
	 * 读取两个字节, as hex
	 */
	public static String readStringByShort() throws IOException {
		return BinHexOct.encodeHexStr(readBytes(2));
	}

	/**
	 * 读取length个字节, as hex
	 */
	public static String readString(int length) throws IOException {
		return BinHexOct.encodeHexStr(readBytes(length));
	}

	/**
	 * 读取两个字节的长度
	 */
	public static int readIntByShort() throws IOException {
		// Unsigned big-endian, e.g. bytes 01 02 give 258.
		return BinHexOct.hex2Dec(readStringByShort());
	}

	/**
	 * 读取四个字节的长度
	 */
	public static int readDoubleInt() throws IOException {
		// Values up to 7fffffff fit; larger ones make parseInt throw NumberFormatException.
		return BinHexOct.hex2Dec(BinHexOct.encodeHexStr(readBytes(4)));
	}

	/**
	 * 读取length个字节的UTF-8文本
	 */
	public static String readStringAndConvert(int length) throws IOException {
		// length counts bytes, not characters.
		return new String(readBytes(length), Charset.forName("UTF-8"));
	}
}
