package cn.gardario.dialog;

import android.view.View;

/**
 * 监听网络设置按钮。
 */
class ErrorNetworkListener implements View.OnClickListener {
    final ErrorView errorView;

    ErrorNetworkListener(ErrorView view) {
        errorView = view;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is not used; every click reaches onSetting.
        errorView.listener.onSetting();
    }
}
