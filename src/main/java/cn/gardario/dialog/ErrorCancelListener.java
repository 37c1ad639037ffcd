package cn.gardario.dialog;

import android.view.View;

/**
 * 监听取消按钮。
 */
class ErrorCancelListener implements View.OnClickListener {
    final ErrorView errorView;

    ErrorCancelListener(ErrorView view) {
        errorView = view;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is not used; every click cancels.
        errorView.listener.onCancel();
    }
}
