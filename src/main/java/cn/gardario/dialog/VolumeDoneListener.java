/*
 * Reports a click on the volume screen's done button as onSayOver to the view's listener, then
 * logs the view's padding.
 */
package cn.gardario.dialog;

import android.view.View;

/**
 * 监听说完了按钮
 */
class VolumeDoneListener implements View.OnClickListener {
    final VolumeView volumeView;

    VolumeDoneListener(VolumeView view) {
        volumeView = view;
    }

    @Override
    public void onClick(View view) {

    	volumeView.listener.onSayOver();
        volumeView.logPadding();
    }
}
