package cn.gardario.asr;

import android.util.Log;

/**
 * Stand-in for the speech toolkit's log helper: writes to the Android log.
 */
public class LogUtil {
	private static final String TAG = "USC";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
