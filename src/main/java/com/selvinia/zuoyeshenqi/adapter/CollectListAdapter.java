/*
 * Adapts subject/content pairs to ListView rows, keeping each row's two text views in a holder
 * stored in the row's tag so recycled rows skip the lookups. The subject is shown as plain text,
 * while the content is parsed as HTML so that markup in stored content renders as styled text.
 */
package com.selvinia.zuoyeshenqi.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvinia.zuoyeshenqi.R;

import java.util.List;

/**
 * 
 * @Description 收藏列表的适配器
 */
public class CollectListAdapter extends ArrayAdapter<CollectListAdapter.CollectListAdapterRow> {

	/**
	 * The ListView argument is not kept, and the zero resource id is never used because getView
	 * inflates its own row layout.
	 */
	public CollectListAdapter(Activity activity, List<CollectListAdapterRow> rows, ListView list) {
		super(activity, 0, rows);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		CollectListViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// text views are looked up once and cached in the holder.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.row_activity_collectlist, null);

			holder = new CollectListViewHolder();
			holder.text_Subject = (TextView) convertView.findViewById(R.id.row_activity_collectlist_TextView_subject);
			holder.text_Content = (TextView) convertView.findViewById(R.id.row_activity_collectlist_TextView_content);
			convertView.setTag(holder);
		} else {
			holder = (CollectListViewHolder) convertView.getTag();
		}

		CollectListAdapterRow row = getItem(position);

		holder.text_Subject.setText(row.getSubject());
		holder.text_Content.setText(Html.fromHtml(row.getContent()));
		return convertView;
	}

	public static class CollectListAdapterRow {
		public CollectListAdapterRow(String subject, String content) {
			this.subject = subject;
			this.content = content;
		}

		private String subject;
		private String content;

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}

	private class CollectListViewHolder {
		private TextView text_Subject;
		private TextView text_Content;
	}
}
