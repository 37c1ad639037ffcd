/*
 * Wraps the base recognizer in a voice dialog and wires the two together. The dialog's callbacks
 * drive the recognizer: it starts when the recorder initializes, stops when speech ends, and
 * cancels on cancel. The recognizer's callbacks update the dialog with volume, processing state,
 * reset and errors, and pass results to an optional listener. Results also collect in
 * resultBuffer, which onError checks to choose between a no-sound hint and dismissing the dialog.
 * A network check runs before recording begins.
 */
package cn.gardario.basic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import cn.gardario.dialog.RecognizerDialog;
import cn.gardario.dialog.RecognizerDialogListener;
import cn.gardario.asr.BaseRecognizer;
import cn.gardario.common.USCError;

public final class USCRecognizerDialog extends BaseRecognizer {

	RecognizerDialog voiceDialog;
	USCRecognizerDialogListener listener;
	StringBuilder resultBuffer = new StringBuilder();
	/**
	 * Set when processing is first shown and cleared on stop or on a fresh dialog start, so
	 * showProcessing runs once per session.
	 */
	boolean isRecording = false;

	private RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {

		public void onSayOver() {
			recognizer.stop();
		}

		public void onInitRecorder() {
			// Empties the buffer so each new attempt is judged only on its own text.
			resultBuffer.delete(0, resultBuffer.length());
			recognizer.start();
		}

		public void onCancel() {
			recognizer.cancel();
			if (listener != null) {
				listener.onEnd(null);
			}
		}

		public void onStart() {
			isRecording = false;
			if (isNetworkAvailable()) {
				voiceDialog.onInitRecorder();
			} else {
				voiceDialog.showErrorMessage("网络连接错误", true);
			}
		}

		public void onSetting() {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			context.startActivity(intent);
			voiceDialog.dismiss();
		}
	};

	public USCRecognizerDialog(Context context, String appkey) {
		super(context, appkey);
		voiceDialog = new RecognizerDialog(context, recognizerListener);
		voiceDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns true only when an active network exists and reports itself available; a null active
	 * network gives false.
	 */
	final boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable())
			return true;
		return false;
	}

	@Override
	protected void onResult(String words, boolean isLast) {
		if (listener != null) {
			listener.onResult(words, isLast);
		}
		resultBuffer.append(words);
	}

	@Override
	protected void onError(int code) {
		USCError error = errorMapper.getError(code);
		if (listener != null) {
			listener.onEnd(error);
		}
		// show the error, a hint when nothing was heard, or close once text arrived
		if (error != null)
			voiceDialog.showErrorMessage(error.msg, false);
		else if ("".equals(resultBuffer.toString())) {
			voiceDialog.showErrorMessage("没有听到声音", false);
		} else {
			voiceDialog.dismiss();
		}
	}

	/**
	 * Cancels recognition in the base class first, then closes the dialog.
	 */
	public void cancel() {
		super.cancel();
		voiceDialog.cancel();
	}

	@Override
	protected void onStart() {
		if (!isRecording) {
			recognizer.stop();
			isRecording = true;
			voiceDialog.showProcessing();
		}
	}

	@Override
	protected void onVolumeChanged(int volume) {
		voiceDialog.setVolume(volume);
	}

	@Override
	protected void onStop() {
		isRecording = false;
		voiceDialog.reset();
	}

	/**
	 * The listener may stay null; every callback checks for null before using it.
	 */
	public void setListener(USCRecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Only shows the dialog; recording begins through the dialog's callbacks after the network
	 * check.
	 */
	public void show() {
		voiceDialog.show();
	}
}
