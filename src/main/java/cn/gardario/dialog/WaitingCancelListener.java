/*
 * Sends a click on the waiting screen's cancel button to that view's RecognizerListener as
 * onCancel.
 */
package cn.gardario.dialog;

import android.view.View;

/**
 * 监听取消按钮。
 */
class WaitingCancelListener implements View.OnClickListener {
    final WaitingView waitingView;

    WaitingCancelListener(WaitingView view) {
        waitingView = view;
    }

    @Override
    public void onClick(View view) {
        waitingView.listener.onCancel();
    }
}
