/*
 * Shows a full-screen feedback popup as soon as it is constructed. A non-empty message dismisses
 * the popup and calls feedback, which opens a progress dialog and runs FeedbackItem on a new
 * thread with this object's handler. FeedbackHandler later closes that dialog and shows a toast
 * chosen by the message code. The progressDialog field is the state shared between the sending
 * step and the handler.
 */
package com.selvinia.zuoyeshenqi.custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.socket.FeedbackItem;

/**
 * 举报popview
 */
@SuppressLint("InflateParams")
public class FeedbackPopview {

	private Context context;
	private String pid;
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so this object must be
	 * built on a thread with a Looper, normally the UI thread, for results to arrive there.
	 */
	private Handler handler = new FeedbackHandler();
	/**
	 * Stays null until the first send; the handler checks for null before dismissing it.
	 */
	private ProgressDialog progressDialog;

	public FeedbackPopview(Context context, String pid) {
		this.context = context;
		this.pid = pid;
		// Creating the object is all it takes to display the popup.
		showPopview();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showPopview() {
		// Freshly inflated and never attached; it serves only as the anchor passed to
		// showAtLocation.
		View parentView = LayoutInflater.from(context).inflate(
				R.layout.activity_questionsdetail, null);
		View popView = LayoutInflater.from(context).inflate(
				R.layout.popview_feedback, null);
		// The final true makes the popup focusable, so the EditText can take keyboard input.
		final PopupWindow pop_Group = new PopupWindow(popView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);// popview组合
		pop_Group.setContentView(popView);// 设置视图
		pop_Group.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.disadle_bg));// 背景透明
		pop_Group.showAtLocation(parentView, Gravity.CENTER, 0, 0);// 出现的位置

		// 屏蔽底部视图
		pop_Group.setOutsideTouchable(false);
		pop_Group
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 使输入法不遮挡Popview布局
		popView.setBackground(new BitmapDrawable());// 背景透明
		popView.setFocusable(true);// 获取焦点
		popView.setFocusableInTouchMode(true);

		Button btn_Cancel = (Button) popView
				.findViewById(R.id.popview_feedback_Button_cancel);
		Button btn_Send = (Button) popView
				.findViewById(R.id.popview_feedback_Button_send);
		final EditText edit_Content = (EditText) popView
				.findViewById(R.id.popview_feedback_EditText_content);

		edit_Content.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the event continue to other handlers after the popup is
				// dismissed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pop_Group.dismiss();
				}
				return false;
			}
		});

		// The root view also listens for BACK, because key events go to whichever of the two views
		// holds focus.
		popView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pop_Group.dismiss();
				}
				return false;
			}
		});
		
		/**
		 * 取消
		 */
		btn_Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_Group.dismiss();
			}
		});
		
		/**
		 * 发送
		 */
		btn_Send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text keeps the popup open and shows a toast; whitespace-only text counts
				// as non-empty and is sent.
				if (edit_Content.getText().toString().length() != 0) {
					pop_Group.dismiss();
					feedback(edit_Content.getText().toString());
				} else {
					Toast.makeText(context, "请输入反馈内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void feedback(final String feedback) {

		 // The last argument makes the dialog cancelable by the back key, but cancelling does not
		 // stop the worker thread, and the handler still shows its toast.
		 progressDialog = ProgressDialog.show(context, null,
				"正在发送请求，请稍后...", false, true);
		progressDialog.setCanceledOnTouchOutside(false);

		// The socket request runs off the UI thread; its outcome comes back only through handler.
		new Thread() {
			public void run() {
				FeedbackItem feedbackItem = new FeedbackItem(handler, context, pid, feedback);
				feedbackItem.feedbackItemSocket();
			}
		}.start();
	}

	
	/**
	 * 处理信息
	 */
	@SuppressLint("HandlerLeak")
	private class FeedbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes -1, 1 and 0 each dismiss the dialog and toast; any other code does nothing and
			// leaves the progress dialog showing.
			switch (msg.what) {
			case -1:// 联网失败
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(context,
						"联网失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:// 成功
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(context,
						"反馈成功", Toast.LENGTH_SHORT).show();
				break;
			case 0:// 未成功
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "反馈失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
