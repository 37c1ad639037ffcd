package com.selvinia.zuoyeshenqi.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 可监听尺寸变化的RelativeLayout, e.g. when the keyboard shrinks the screen
 */
public class ResizeRelativeLayout extends RelativeLayout {

	private OnResizeListener onResizeListener;

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		onResizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onResizeListener != null) {
			// Called once the layout has its new size. On the first layout oldw and oldh are 0.
			onResizeListener.OnResize(w, h, oldw, oldh);
		}
	}

	/**
	 * 尺寸变化回调
	 */
	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}
}
