/*
 * Sends a click on the volume screen's cancel button to that view's RecognizerListener as
 * onCancel, so the listener must be set before any click.
 */
package cn.gardario.dialog;

import android.view.View;

/**
 * 监听取消按钮。
 */
class VolumeCancelListener implements View.OnClickListener {
    final VolumeView volumeView;

    VolumeCancelListener(VolumeView view) {
        volumeView = view;
    }

    @Override
    public void onClick(View view) {
        volumeView.listener.onCancel();
    }
}
