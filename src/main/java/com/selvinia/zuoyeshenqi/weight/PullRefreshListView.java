package com.selvinia.zuoyeshenqi.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvinia.zuoyeshenqi.R;

/**
 * 下拉刷新的ListView
 * <p>
 * Pulling the first row down shows the header; pulled past the header's height, letting go
 * starts the refresh, which lasts until onRefreshComplete.
 */
public class PullRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部移动距离之比 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private ImageView img_Arrow;
	private ProgressBar progressBar;
	private TextView text_Tips;
	private int headHeight;
	private int state = DONE;
	private int startY;
	private boolean isRecorded = false;
	private OnRefreshListener onRefreshListener;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pullrefreshlistview_head, null);
		img_Arrow = (ImageView) headView.findViewById(R.id.pullrefreshlistview_head_ImageView_arrow);
		progressBar = (ProgressBar) headView.findViewById(R.id.pullrefreshlistview_head_ProgressBar_progressBar);
		text_Tips = (TextView) headView.findViewById(R.id.pullrefreshlistview_head_TextView_tips);
		// measure(0, 0) means unspecified size, giving the header's natural height before any
		// layout.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// Negative top padding of the full height hides the header above the first row.
		headView.setPadding(0, -headHeight, 0, 0);
		// Not selectable, so tapping the header does nothing.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * 按钮刷新: shows the header refreshing while the caller loads
	 */
	public void setonBtnRefreshListener(boolean isRefresh) {
		// Passing false ends the refresh the same way onRefreshComplete does.
		setState(isRefresh ? REFRESHING : DONE);
	}

	/**
	 * 刷新完成
	 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only when it starts with the top row showing.
			if (getFirstVisiblePosition() == 0) {
				startY = (int) ev.getY();
				isRecorded = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches the top during a drag, measuring starts from this point.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				startY = (int) ev.getY();
				isRecorded = true;
			}
			// During a refresh, dragging doesn't move the header.
			if (isRecorded && state != REFRESHING) {
				// Halved, e.g. a 60 px drag moves the header 30 px, so releasing to refresh needs
				// a drag of twice headHeight.
				int offset = ((int) ev.getY() - startY) / RATIO;
				if (offset > 0) {
					setState(offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					// Padding of offset minus headHeight reveals offset px of the header, all of
					// it once offset reaches headHeight.
					headView.setPadding(0, offset - headHeight, 0, 0);
				} else {
					// Dragging back above the start point hides the header again.
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel counts as lifting, so a cancelled drag past the header still starts a
			// refresh.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			isRecorded = false;
			break;
		}
		// The list still gets the event, so it scrolls as usual.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case DONE:
			// Entering DONE resets padding, spinner and arrow, so the next pull starts clean.
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			img_Arrow.setVisibility(View.VISIBLE);
			img_Arrow.setRotation(0);
			text_Tips.setText(R.string.pull_refresh);
			break;
		case PULL_TO_REFRESH:
			img_Arrow.setRotation(0);
			text_Tips.setText(R.string.pull_refresh);
			break;
		case RELEASE_TO_REFRESH:
			img_Arrow.setRotation(180);
			text_Tips.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			img_Arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			text_Tips.setText("正在刷新...");
			break;
		}
	}

	/**
	 * 刷新回调
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
