package cn.gardario.dialog;

import android.view.View;

/**
 * 监听再说一遍按钮，重新开始录音。
 */
class ErrorReplayListener implements View.OnClickListener {
    final ErrorView errorView;

    ErrorReplayListener(ErrorView view) {
        errorView = view;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is not used; each click calls onStart again.
        errorView.listener.onStart();
    }
}
