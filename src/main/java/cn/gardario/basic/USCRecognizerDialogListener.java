package cn.gardario.basic;

import cn.gardario.common.USCError;

/**
 * 语音识别结果回调。
 */
public interface USCRecognizerDialogListener {
	/**
	 * Partial results may come in several calls; isLast marks the final one.
	 */
	void onResult(String words, boolean isLast);

	/**
	 * error is null when the session ended without a fault, or by cancel.
	 */
	void onEnd(USCError error);
}
