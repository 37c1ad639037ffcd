package cn.gardario.dialog;

/**
 * 对话框交给识别器的回调，与界面的回调相同。
 */
public interface RecognizerDialogListener extends RecognizerListener {
}
