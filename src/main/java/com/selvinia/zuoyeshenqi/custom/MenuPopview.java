/*
 * Shows a small menu dropdown under btn_Menu as soon as it is constructed. It offers three
 * actions: settings opens an OptionPopview over parentView, collect starts CollectList, and logout
 * asks for confirmation first. A confirmed logout shows a progress dialog and runs ReqLogout on a
 * new thread. SignoutHandler receives the result, closes the dialog and reports it. The
 * progressDialog field links signout to the handler.
 */
package com.selvinia.zuoyeshenqi.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.activity.CollectList;
import com.selvinia.zuoyeshenqi.socket.ReqLogout;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

@SuppressLint("InflateParams")
public class MenuPopview {

	private Context context;
	private Button btn_Menu;
	private View parentView;
	/**
	 * When false, both the collect button and its divider line are hidden.
	 */
	private boolean showCollect;
	private ProgressDialog progressDialog;
	/**
	 * Bound to the constructing thread's Looper, so the menu must be created on the UI thread for
	 * the handler to update views.
	 */
	private Handler handler = new SignoutHandler();
	
	public MenuPopview(Context context, Button btn_Menu, View parentView, boolean showCollect) {
		this.context = context;
		this.btn_Menu = btn_Menu;
		this.parentView = parentView;
		this.showCollect = showCollect;
		showPopview();
	}

	private void showPopview() {
		
		View popView = LayoutInflater.from(context).inflate(
				R.layout.popview_homepagemenu_row, null);
		final PopupWindow pop_Group = new PopupWindow(popView,
				UtilHelper.convertDipOrPx(context, 80), LayoutParams.WRAP_CONTENT, true);// popview组合
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup on older platform versions.
		pop_Group.setBackgroundDrawable(new BitmapDrawable());
		pop_Group.setContentView(popView);// 设置视图
		pop_Group.showAsDropDown(btn_Menu);
		
		Button btn_Option = (Button) popView.findViewById(R.id.popview_homepagemenu_Button_option);
		Button btn_Collect = (Button) popView.findViewById(R.id.popview_homepagemenu_Button_collect);
		Button btn_Logout = (Button) popView.findViewById(R.id.popview_homepagemenu_Button_logout);
		ImageView img_Line = (ImageView) popView.findViewById(R.id.popview_homepagemenu_ImageView_line);
		// GONE, not INVISIBLE, so the hidden button and line also give up their space in the menu.
		if(showCollect == true) {
			btn_Collect.setVisibility(View.VISIBLE);
			img_Line.setVisibility(View.VISIBLE);
		}else {
			btn_Collect.setVisibility(View.GONE);
			img_Line.setVisibility(View.GONE);
		}
		
		btn_Option.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_Group.dismiss();
				// The menu is dismissed before the options popup is built, so the two never
				// overlap.
				new OptionPopview(context, parentView);
			}
		});
		
		btn_Collect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_Group.dismiss();
				Intent intent = new Intent(context,CollectList.class);
				context.startActivity(intent);
			}
		});
		
		btn_Logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_Group.dismiss();
				// Logout is not sent directly; it only runs if the user confirms in the dialog.
				showSignoutDialog();
			}
		});
	}

	protected void showSignoutDialog() {
		Builder builder = new Builder(context);
		builder.setMessage("退出后，您将无法使用收藏功能。您确定退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				signout();
			}
		});
		// The empty listener is enough, because AlertDialog closes itself when any button is
		// clicked.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.show();
	}
	
	protected void signout() {
		// The final true lets back cancel the dialog, but the logout thread keeps running either
		// way.
		progressDialog = ProgressDialog.show(context, null,
				"正在发送请求，请稍后...", false, true);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread() {
			public void run() {
				ReqLogout reqLogout = new ReqLogout(handler, context);
				reqLogout.reqLogoutSocket();
			}
		}.start();
	}
	
	/**
	 * 处理信息
	 */
	@SuppressLint("HandlerLeak")
	private class SignoutHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:// 联网失败
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				Toast.makeText(context,
						"联网失败，请检查网络联接后重试", Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:// 成功
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				// The check compares the runtime class name of context, so CollectList is finished
				// only when the menu was opened from it; the Activity cast relies on that match.
				if(context.getClass().getName().equals("com.selvinia.zuoyeshenqi.activity.CollectList")) {
					((Activity) context).finish();
				}
				Toast.makeText(context, 
						"注销成功", Toast.LENGTH_SHORT).show();
				break;
			// Unknown codes close the progress dialog without a toast.
			default:
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				break;
			}
		}
	}
}
