package cn.gardario.dialog;

/**
 * 语音识别对话框各界面的操作回调。
 */
public interface RecognizerListener {
    /**
     * One method for each action the user takes on the dialog's screens.
     */
    void onStart();

    void onInitRecorder();

    void onSayOver();

    void onCancel();

    void onSetting();
}
