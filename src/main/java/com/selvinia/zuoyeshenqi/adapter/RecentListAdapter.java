/*
 * Shows recent search keywords as chat-style rows placed left or right by a boolean type, each
 * with a location line and a point image picked by position from a drawable array resource.
 * Tapping a row strips punctuation from its keyword and runs a text search through SearchText on a
 * background thread, which reports back to the inner SearchHandler. That handler dismisses the
 * progress dialog. It then either forwards the result with the keyword, as a what=1 message, to
 * the handler given in the constructor, or shows a failure toast. The keyword field carries the
 * search term from the worker thread to the handler.
 */
package com.selvinia.zuoyeshenqi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.socket.SearchText;

import java.util.List;

/**
 * 
 * @Description 主页聊天的列表的适配器
 * 
 */
public class RecentListAdapter extends ArrayAdapter<RecentListAdapter.RecentListAdapterRow> {

	/**
	 * Same list object that is passed to ArrayAdapter, so getCount and getItem read exactly the
	 * rows the base class holds.
	 */
	private List<RecentListAdapterRow> data;
	private String keyword;
	private Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * Built with the adapter, so it is bound to the looper of the constructing thread, and results
	 * posted from the search thread are handled there.
	 */
	private Handler searchHandler = new SearchHandler();

	public RecentListAdapter(Activity activity, Handler handler, ProgressDialog progressDialog,
			List<RecentListAdapterRow> rows, ListView list) {
		super(activity, 0, rows);
		this.data = rows;
		this.handler = handler;
		this.progressDialog = progressDialog;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public RecentListAdapterRow getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("Recycle")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		final RecentListAdapterRow data = getItem(position);
		boolean type = data.getType();
		RecentListViewHolder holder;
		// The left or right layout is picked only at inflate time, so a recycled view of the
		// other side is not reused.
		if (convertView == null || ((RecentListViewHolder) convertView.getTag()).type != type) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// 根据消息方向使用左侧或右侧布局
			if (type == true) {
				convertView = inflater.inflate(R.layout.row_activity_homepageother_left, null);
			} else {
				convertView = inflater.inflate(R.layout.row_activity_homepageother_right, null);
			}

			holder = new RecentListViewHolder();
			holder.type = type;
			holder.text_Keyword = (TextView) convertView
					.findViewById(R.id.row_activity_homepageother_list_TextView_keyword);
			holder.text_Location = (TextView) convertView
					.findViewById(R.id.row_activity_homepageother_list_TextView_lcoation);
			holder.img_Point = (ImageView) convertView
					.findViewById(R.id.row_activity_homepageother_list_ImageView_point);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.row_activity_homepageother_list_LinearLayout_ll);
			convertView.setTag(holder);
		} else {
			holder = (RecentListViewHolder) convertView.getTag();
		}

		holder.text_Keyword.setText(data.getKeyword());
		holder.text_Location.setText(data.getLocation());

		// The drawable index equals the row position, so the array resource must have at least as
		// many entries as there are rows.
		TypedArray points = getContext().getResources().obtainTypedArray(R.array.point_drawable);
		Drawable bitpoint = points.getDrawable(position);
		holder.img_Point.setBackground(bitpoint);

		holder.ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// \pP matches any Unicode punctuation, and the curly quotes are listed as well;
				// for example, “函数，定义?” becomes 函数定义.
				search(data.getKeyword().replaceAll("[\\pP“”]", ""));
			}
		});
		return convertView;
	}

	protected void search(final String content) {
		// This dialog replaces the one passed to the constructor. It can be cancelled with back
		// but not by a touch outside it.
		progressDialog = ProgressDialog.show(getContext(), null, "正在搜索，请等候....", false, true);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread() {
			public void run() {
				// The keyword is set before the search begins, so SearchHandler can read it when
				// the result message arrives.
				keyword = content;
				SearchText searchText = new SearchText(searchHandler, getContext(), 1, content);
				searchText.searchTextSocket();
			}
		}.start();
	}

	public static class RecentListAdapterRow {
		public RecentListAdapterRow(boolean type, String keyword, String location) {
			this.keyword = keyword;
			this.location = location;
			this.type = type;
		}

		private String keyword;
		private String location;
		private boolean type;

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public boolean getType() {
			return type;
		}

		public void setType(boolean type) {
			this.type = type;
		}
	}

	private class RecentListViewHolder {
		private boolean type;
		private TextView text_Keyword;
		private TextView text_Location;
		private ImageView img_Point;
		private LinearLayout ll;
	}

	/**
	 * @Description 处理问题搜索结果的handler
	 */
	@SuppressLint("HandlerLeak")
	class SearchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1, 0 and -1 each dismiss the dialog first: 1 forwards the "result" string from
			// the data bundle, 0 shows a search-failed toast, and -1 shows a network-failure
			// toast. Any other code is ignored.
			switch (msg.what) {
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				// Marks this adapter as the sender, so the receiving handler can tell it apart
				// from other sources of what=1 messages.
				bundle.putString("from", "RecentListAdapter");
				bundle.putString("keyword", keyword);
				bundle.putString("result", msg.getData().getString("result"));
				message.setData(bundle);
				message.what = 1;
				handler.sendMessage(message);
				break;
			case 0:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getContext(), "搜索失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
