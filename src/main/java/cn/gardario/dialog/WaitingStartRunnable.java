package cn.gardario.dialog;

/**
 * 启动准备录音的帧动画。
 */
class WaitingStartRunnable implements Runnable {
    final WaitingView waitingView;

    WaitingStartRunnable(WaitingView view) {
        waitingView = view;
    }

    @Override
    public void run() {
        // The view is held only so its frames can start when this runs.
        waitingView.waitingFrames.start();
    }
}
