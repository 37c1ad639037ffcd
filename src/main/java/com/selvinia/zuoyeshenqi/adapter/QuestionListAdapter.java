/*
 * Adapts question rows to a ListView, where each row holds question text, a category and a favour
 * string. A holder stored in each row's tag caches the three text views, so recycled rows skip the
 * lookups. The question is rendered from HTML and the other two fields are set as plain text. Each
 * row's background alternates by position.
 */
package com.selvinia.zuoyeshenqi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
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
 * @Description 问题列表适配器
 * 
 */
public class QuestionListAdapter extends ArrayAdapter<QuestionListAdapter.QuestionListAdapterRow> {

	/**
	 * The ListView argument is not kept, and the zero resource id goes unused because getView
	 * inflates the row layout itself.
	 */
	public QuestionListAdapter(Activity activity, List<QuestionListAdapterRow> rows, ListView list) {
		super(activity, 0, rows);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context is the Activity given to the constructor, so the cast holds and provides the
		// layout inflater.
		Activity activity = (Activity) getContext();
		QuestionListViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.row_activity_questionslist, null);

			holder = new QuestionListViewHolder();
			holder.text_Question = (TextView) convertView
					.findViewById(R.id.row_activity_questionslist_TextView_question);
			holder.text_Classify = (TextView) convertView
					.findViewById(R.id.row_activity_questionslist_TextView_classify);
			holder.text_Favour = (TextView) convertView.findViewById(R.id.row_activity_questionslist_TextView_favour);
			convertView.setTag(holder);
		} else {
			holder = (QuestionListViewHolder) convertView.getTag();
		}

		QuestionListAdapterRow row = getItem(position);
		holder.text_Question.setText(Html.fromHtml(row.getQuestion()));
		holder.text_Classify.setText(row.getClassify());
		holder.text_Favour.setText(row.getFavour());

		// 奇偶行交替背景
		Resources resource = getContext().getResources();
		// Position 0 gets white, 1 gray, 2 white, and so on. The background is set on every call
		// rather than only at inflate time, because a recycled view may come from a row of the
		// other parity.
		if (position % 2 == 0) {
			convertView.setBackground(resource.getDrawable(R.drawable.list_white_bg));
		} else {
			convertView.setBackground(resource.getDrawable(R.drawable.list_gray_bg));
		}

		return convertView;
	}

	public static class QuestionListAdapterRow {
		public QuestionListAdapterRow(String question, String classify, String favour) {
			this.question = question;
			this.classify = classify;
			this.favour = favour;
		}

		private String question;
		private String classify;
		private String favour;

		public String getQuestion() {
			return question;
		}

		public void setQuestion(String question) {
			this.question = question;
		}

		public String getClassify() {
			return classify;
		}

		public void setClassify(String classify) {
			this.classify = classify;
		}

		public String getFavour() {
			return favour;
		}

		public void setFavour(String favour) {
			this.favour = favour;
		}

	}

	private class QuestionListViewHolder {
		private TextView text_Question;
		private TextView text_Classify;
		private TextView text_Favour;
	}
}
