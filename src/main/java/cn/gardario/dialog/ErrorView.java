/*
 * Builds the error screen on the shared frame. It adds a left cancel button, an alert image
 * centred in the content area and a message area backed by the alternate stop drawable.
 * RecognizerDialog then adds one right-hand button, either replay or network settings, so the bar
 * ends with two half-width buttons. Each button's click listener is built around this view.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
* 语音识别错误界面。
*/
public class ErrorView extends RecognizerBaseView {
    public ErrorView(Context context)
    {
        super(context);
        // These calls must follow super, because the base constructor creates buttonBar,
        // contentLayout and messageView, which they write into.
        addCancelButton();
        addIcon();
        setTextBackground(resources.stopIconAlt);
    }

    public void addCancelButton()
    {
        StateButton cancelButton = new StateButton(context);
        cancelButton.setText("取消");
        resources.buttonStyle.apply(cancelButton);
        cancelButton.setDrawables(resources.leftBar);
        cancelButton.setOnClickListener(new ErrorCancelListener(this));
        // Each button gets half of innerWidth (a shift right by one), so cancel plus one
        // right-hand button fill the bar. At density 2.0, innerWidth is 560 - 20 = 540, so each
        // button is 270 px wide.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(resources.innerWidth>>1, LinearLayout.LayoutParams.FILL_PARENT);
        buttonBar.addView(cancelButton, cancelParams);
    }

    /**
     * RecognizerDialog calls this or addNetworkButton, never both, so the bar holds exactly two
     * buttons.
     */
    public void addReplayButton()
    {
        StateButton replayButton = new StateButton(context);
        replayButton.setText("再说一遍");
        resources.buttonStyle.apply(replayButton);
        replayButton.setDrawables(resources.rightBar);
        replayButton.setOnClickListener(new ErrorReplayListener(this));
        LinearLayout.LayoutParams replayParams = new LinearLayout.LayoutParams(resources.innerWidth>>1, LinearLayout.LayoutParams.FILL_PARENT);
        buttonBar.addView(replayButton, replayParams);
    }

    public void addNetworkButton()
    {
        StateButton networkButton = new StateButton(context);
        networkButton.setText("网络设置");
        resources.buttonStyle.apply(networkButton);
        networkButton.setDrawables(resources.rightBar);
        networkButton.setOnClickListener(new ErrorNetworkListener(this));
        LinearLayout.LayoutParams networkParams = new LinearLayout.LayoutParams(resources.innerWidth>>1, LinearLayout.LayoutParams.FILL_PARENT);
        buttonBar.addView(networkButton, networkParams);
    }

    public void addIcon()
    {
        ImageView iconImage = new ImageView(context);
        iconImage.setImageBitmap(resources.alertBitmap);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centring in contentLayout places the alert between the message area and the credit line,
        // not in the middle of the whole dialog.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentLayout.addView(iconImage, layoutParams);
    }
}
