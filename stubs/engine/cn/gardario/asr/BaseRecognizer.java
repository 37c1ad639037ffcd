package cn.gardario.asr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the speech toolkit's recognizer engine, which records from the microphone and
 * sends the sound to a recognition service; neither can be had here. It "hears" the words that
 * the system property "usc.words" gives, and no words means nothing was heard.
 * <p>
 * Callbacks come on the main thread in the order the dialog code reads them: onStop when
 * recording has begun, onVolumeChanged while recording, onStart when the engine itself hears the
 * speech end; after recognizer.stop, onResult with the words as the last result and then
 * onError(0) as the end, or onError with a fault when the service can't be reached.
 */
public abstract class BaseRecognizer {

	/** 录音时音量的报告间隔(ms) */
	static final int VOLUME_INTERVAL = 100;
	/** 一次录音报告音量的次数, after which the speech counts as ended */
	static final int VOLUME_STEPS = 20;

	protected Context context;
	protected Recognizer recognizer = new Recognizer();
	protected ErrorMapper errorMapper = new ErrorMapper();
	final String appKey;
	int sampleRate;
	String engine;

	public BaseRecognizer(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public void cancel() {
		recognizer.cancel();
	}

	protected abstract void onResult(String words, boolean isLast);

	protected abstract void onError(int code);

	protected abstract void onStart();

	protected abstract void onVolumeChanged(int volume);

	protected abstract void onStop();

	/**
	 * The recording session; each start or cancel ends the callbacks of the one before.
	 */
	public class Recognizer {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private boolean recording = false;
		private int session = 0;

		public void start() {
			final int current = ++session;
			final String words = System.getProperty("usc.words", "");
			recording = true;
			handler.removeCallbacksAndMessages(null);
			handler.post(new Runnable() {
				public void run() {
					onStop();
				}
			});
			for (int i = 1; i <= VOLUME_STEPS; i++) {
				// silence stays at 0; speech rises and falls
				final int volume = words.length() == 0 ? 0 : (i * 37) % 100;
				handler.postDelayed(new Runnable() {
					public void run() {
						if (current == session) {
							onVolumeChanged(volume);
						}
					}
				}, i * VOLUME_INTERVAL);
			}
			handler.postDelayed(new Runnable() {
				public void run() {
					if (current == session) {
						onStart();
					}
				}
			}, (VOLUME_STEPS + 1) * VOLUME_INTERVAL);
		}

		public void stop() {
			if (!recording) {
				return;
			}
			recording = false;
			final int current = ++session;
			final String words = System.getProperty("usc.words", "");
			handler.removeCallbacksAndMessages(null);
			handler.post(new Runnable() {
				public void run() {
					if (!isNetworkAvailable()) {
						onError(ErrorMapper.NETWORK_ERROR);
						return;
					}
					onResult(words, true);
					// the listener may cancel on the result
					if (current == session) {
						onError(0);
					}
				}
			});
		}

		public void cancel() {
			recording = false;
			session++;
			handler.removeCallbacksAndMessages(null);
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
