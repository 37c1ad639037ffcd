/*
 * Lays out the frame shared by every recognition screen as a RelativeLayout. A full-width message
 * TextView sits on top, a fixed-height content area below it, a button bar pinned to the bottom,
 * and a credit line just above the bar. Sizes, styles and drawables all come from the
 * ResourceManager singleton, so ResourceManager.init must run before any view is built. Subclasses
 * add their own buttons and images to contentLayout and buttonBar after the super constructor
 * returns. They send clicks to the RecognizerListener given through setListener.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardario.asr.LogUtil;

/**
 * 整个语音识别对话框父类，界面的框架。
 * 顶部为识别提示信息，其下为内容区，底部为按钮栏，按钮栏上方显示技术提供方。
 */
public class RecognizerBaseView extends RelativeLayout {
    protected Context context;
    /**
     * This is the shared singleton; its values are only meaningful after RecognizerDialog has
     * called init.
     */
    protected ResourceManager resources = ResourceManager.getInstance();

    protected RelativeLayout contentLayout;
    protected LinearLayout buttonBar;
    protected TextView messageView;
    protected RecognizerListener listener;
    /**
     * Source of ids for the children that others anchor to. Pre-increment gives messageView id 1
     * and buttonBar id 2, and these ids only need to be unique within this layout.
     */
    protected int idCounter = 0;

    public RecognizerBaseView(Context context) {
        super(context);

        this.context = context;
        this.setBackgroundDrawable(resources.backgroundDrawable);
        this.setPadding(resources.padding, resources.padding, resources.padding, resources.padding);

        // Order matters: addContentLayout reads messageView's id and addFooter reads buttonBar's
        // id, so each anchor view must be created and given its id first.
        addTextView();
        addContentLayout();
        addButtonBar();
        addFooter();
    }

    private void addContentLayout() {
        contentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, resources.contentHeight);
        // The content area hangs directly under the message view with fixed height contentHeight
        // (110 dp).
        layoutParams.addRule(BELOW, messageView.getId());
        addView(contentLayout, layoutParams);
    }

    public void setTextBackground(Drawable drawable) {
        messageView.setBackgroundDrawable(drawable);
    }

    public void setListener(RecognizerListener listener) {
        this.listener = listener;
    }

    /**
     * Debug helper that logs the top, left and right padding; VolumeDoneListener calls it after
     * each done click.
     */
    protected void logPadding() {
        LogUtil.debug("PaddingTop=" + this.getPaddingTop() + ",left=" + this.getPaddingLeft() + ",right=" + this.getPaddingRight());
    }

    public void addTextView() {
        messageView = new TextView(context);
        // Setting the id before any layout rule refers to it is what lets BELOW and ABOVE resolve.
        messageView.setId(++idCounter);
        resources.titleStyle.apply(messageView);
        messageView.setBackgroundDrawable(resources.stopIcon);
        messageView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, resources.textHeight);
        layoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(messageView, layoutParams);
    }

    public void addButtonBar() {
        buttonBar = new LinearLayout(context);
        buttonBar.setId(++idCounter);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, resources.buttonBarHeight);
        // The bar is pinned to the bottom edge, inside the padding, at buttonBarHeight (40 dp).
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(buttonBar, layoutParams);
    }

    public void addFooter() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.RIGHT);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The credit line sits right above the button bar and is right-aligned by its gravity.
        layoutParams.addRule(ABOVE, buttonBar.getId());
        // The 5 dp bottom gap is converted to pixels by density, for example 10 px at density 2.0.
        layoutParams.setMargins(0, 0, 0, (int) (5 * resources.density));

        TextView providedByTxt = new TextView(context);
        // The credit is three TextViews in one row, with the provider name styled differently from
        // the text around it.
        providedByTxt.setText("语音识别技术由 ");
        resources.logoBkStyle.apply(providedByTxt);
        linearLayout.addView(providedByTxt);

        TextView companyTxt = new TextView(context);
        companyTxt.setText("灵语科技");
        resources.logoStyle.apply(companyTxt);
        linearLayout.addView(companyTxt);

        TextView providerTxt = new TextView(context);
        providerTxt.setText(" 提供    ");
        resources.logoBkStyle.apply(providerTxt);
        linearLayout.addView(providerTxt);

        addView(linearLayout, layoutParams);
    }
}
