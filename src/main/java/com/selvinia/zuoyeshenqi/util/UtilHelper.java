package com.selvinia.zuoyeshenqi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.selvinia.zuoyeshenqi.constant.PublicVariable;
import com.selvinia.zuoyeshenqi.custom.MenuPopview;

import java.util.List;

/**
 * 工具类
 */
public class UtilHelper {

	/**
	 * 按下时变暗,抬起时恢复; returns false so the click still happens.
	 */
	public static final View.OnTouchListener touchLight = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Dims the view to 0.6 while pressed. Cancel restores it too, e.g. when a parent
				// takes over the gesture.
				v.setAlpha(0.6f);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha(1.0f);
			}
			return false;
		}
	};

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The focused view's token names the window to hide the keyboard from; with no focus
			// nothing happens.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 检查网络是否可用
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// The network must be connected, not just connecting; no active network counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 获取设备号: the phone's device id, else ANDROID_ID, else ""
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceID(Context context) {
		String deviceID = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Needs the phone-state permission; without it, or without a device id, ANDROID_ID is
			// used.
			deviceID = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (deviceID == null) {
			deviceID = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		// Never null, so callers may build strings with it directly.
		return deviceID == null ? "" : deviceID;
	}

	/**
	 * 获取本机号码, null when the phone has none
	 */
	public static String getNativePhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			// An empty number is treated as none.
			return number == null || number.length() == 0 ? null : number;
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 验证手机号码(中国大陆)
	 */
	public static boolean checkAccount(String mobile) {
		// Eleven digits, a 1 then 3 to 9, e.g. "13800138000"; spaces or +86 fail. Null input
		// throws.
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 弹出菜单
	 */
	public static void initMenuView(Context context, Button btn_Menu,
			View parentView, boolean showCollect) {
		new MenuPopview(context, btn_Menu, parentView, showCollect);
	}

	/**
	 * dip转px
	 */
	public static int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel, e.g. 10 dip gives 15 at density 1.5 and 13 at
		// 1.33.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 当前线程等待
	 */
	public static void delay(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt is swallowed, and the thread's interrupt flag stays cleared.
			e.printStackTrace();
		}
	}

	/**
	 * 分类名称: the PublicVariable names of the three indexes, e.g. "初中 2年级 数学"
	 */
	public static String getClassify(String category, String subject,
			String grade) {
		// Each index must be a decimal string inside its array, or parseInt or the array lookup
		// throws. The text order is category, grade, subject, unlike the parameters.
		return PublicVariable.CATEGORY_ARR[Integer.parseInt(category)] + " "
				+ PublicVariable.GRADE_ARR[Integer.parseInt(grade)] + " "
				+ PublicVariable.SUBJECT_ARR[Integer.parseInt(subject)];
	}

	/**
	 * 当前版本号(versionCode)
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionToInteger(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns 0 when the package can't be found.
			return 0;
		}
	}

	/**
	 * 程序是否在后台
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					// Anything below foreground, visible included, counts as background.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// A process missing from the list counts as background.
		return true;
	}
}
