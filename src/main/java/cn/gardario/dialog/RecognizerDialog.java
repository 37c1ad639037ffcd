/*
 * Hosts the recognition screens in one Dialog and acts as the RecognizerListener of every screen
 * it builds. On each event it switches the content view, then forwards the event to the outer
 * listener passed in. The constructor reads display metrics and initialises the ResourceManager
 * before any view exists, since every view takes its sizes and drawables from it. One WaitingView
 * is built once and reused for recording and processing, while the volume and error views are
 * rebuilt on each show call. Each show method sets the content at the fixed dialog size, then
 * clears the window background.
 */
package cn.gardario.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.RelativeLayout;

/**
* 语音识别的显示对话框。
* 包括音量、正在处理语音以及识别为空（错误）的界面。
*/
public class RecognizerDialog extends Dialog implements RecognizerListener {
    protected ResourceManager resources = ResourceManager.getInstance();
    private RecognizerListener listener;
    protected Context context;

    protected RelativeLayout.LayoutParams layoutParams;
    
    protected VolumeView volumeView;
    protected WaitingView waitingView;
    protected ErrorView errorView;

    public RecognizerDialog(Context context, RecognizerListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;

        DisplayMetrics metrics = new DisplayMetrics();
        // Density from the window's default display decides the asset directory and every pixel
        // size in ResourceManager.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AssetManager assetManager = context.getAssets();
        resources.init(assetManager, metrics);
        // This must come after init, because dialogWidth and dialogHeight keep their placeholder
        // 10 until init computes them.
        createLayoutParams();
        // The no-title feature has to be requested before any setContentView, and all show methods
        // run later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        createWaitingView();
    }
    
    private void createWaitingView()
    {
        waitingView = new WaitingView(context);
        // The dialog is the waiting view's listener, so its cancel button ends up in onCancel
        // here.
        waitingView.setListener(this);        
    }

    private void createLayoutParams() {
        layoutParams = new RelativeLayout.LayoutParams(resources.dialogWidth, resources.dialogHeight);
    }

    private void setTransparentBackground() {
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    public void showVolumeView() {
    	// A new VolumeView is created on each call, and setVolume only reaches the most recent
    	// one.
    	volumeView = new VolumeView(context);
    	volumeView.setListener(this);
    	volumeView.messageView.setText("请说出内容");
        setContentView(volumeView, layoutParams);
        setTransparentBackground();
    }

    public void setVolume(int vol) {
        // Before the first showVolumeView the field is null, so volume updates are silently
        // dropped.
        if (volumeView != null) {
        	volumeView.setVolume(vol);
        }
    }

    public void showWaitingMessage(String message) {
        waitingView.messageView.setText(message);
        setContentView(waitingView, layoutParams);
        waitingView.showSpinner();
        setTransparentBackground();
    }

    /**
     * showSettingsButton picks the right-hand button: true adds network settings, false adds
     * replay.
     */
    public void showErrorMessage(String error, boolean showSettingsButton) {
    	errorView = new ErrorView(context);
    	errorView.setListener(this);
        errorView.messageView.setText(error);
        if (showSettingsButton) {
        	errorView.addNetworkButton();
        } else {
        	errorView.addReplayButton();
        }
        setContentView(errorView, layoutParams);
        setTransparentBackground();
    }

    public void showProcessing() {
        // The processing icon is set before showWaitingMessage, which also starts the spinner.
        waitingView.setTextBackground(resources.waitingIcon);
        showWaitingMessage("正在处理……");
    }

    public void showRecording() {
        // This restores the stop icon, because showProcessing may have left the waiting icon on
        // the same reused view.
        waitingView.setTextBackground(resources.stopIcon);
        waitingView.messageView.setText("准备录音 ……");
        setContentView(waitingView, layoutParams);
        waitingView.showAnimatedFrames();
        setTransparentBackground();
    }

    @Override
    public void cancel() {
        // Animations are stopped before dismissing. Unlike onCancel, this path does not notify the
        // outer listener.
        waitingView.stopAnimations();
        dismiss();
    }

    public void reset() {
        showVolumeView();
    }

    @Override
    public void onBackPressed() {
        // The back key is handled like a cancel: dismiss, then report onCancel outward when a
        // listener exists.
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onCancel() {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onInitRecorder() {
        // The screen switches to the recording animation before the outer listener hears of it.
        showRecording();
        if (listener != null) {
            listener.onInitRecorder();
        }
    }

    @Override
    public void onSayOver() {
        // The processing spinner is shown before forwarding, so the UI changes even when no outer
        // listener is set.
        showProcessing();
        if (listener != null) {
            listener.onSayOver();
        }
    }

    @Override
    public void onSetting() {
        // Only forwarded; the dialog's content stays as it is.
        if (listener != null) {
            listener.onSetting();
        }
    }

    @Override
    public void onStart() {
        // This overrides Dialog's start hook as well as the listener method, so the outer
        // listener's onStart also runs each time the dialog starts.
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing window focus dismisses the dialog and reports a cancel, the same as the back key.
        if (!hasFocus) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }
}
