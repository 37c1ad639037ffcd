/*
 * Shows two waiting states on one view: a frame animation of the init drawables while recording
 * starts, and a spinner rotating over a background image while processing. The spinner and its
 * background sit directly in the outer frame, both centred with the same size. showAnimatedFrames
 * and showSpinner each call stopAnimations first, which hides both animated images, then reveal
 * only their own. A single full-width cancel button sends onCancel to the listener.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 等待界面：录音准备时显示帧动画，处理中时显示旋转动画。
 */
public class WaitingView extends RecognizerBaseView {
	private ImageView spinnerImage;
	private ImageView backgroundImage;
	private ImageView animatedImage;
	private StateButton cancelButton;
	private Animation rotation;
	AnimationDrawable waitingFrames;
	/**
	 * Handler() binds to the looper of the thread that builds the view, so construction should
	 * happen on the UI thread.
	 */
	private Handler handler = new Handler();

	public WaitingView(Context context) {
		super(context);
		// Frames must exist before addAnimatedImage, which hands waitingFrames to the image view.
		loadFrames();
		addSpinnerViews();
		addAnimatedImage();
		addCancelButton();
	}

	private void addAnimatedImage() {
		animatedImage = new ImageView(context);
		animatedImage.setImageDrawable(waitingFrames);

		LayoutParams animParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		animParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		contentLayout.addView(animatedImage, animParams);
	}

	private void loadFrames() {
		waitingFrames = new AnimationDrawable();
		for (Drawable initDrawable : resources.initDrawables) {
			// Every frame lasts 500 ms; with 4 init images one cycle takes 2 s.
			waitingFrames.addFrame(initDrawable, 500);
		}
		// Not one-shot, so the frames loop until stop is called.
		waitingFrames.setOneShot(false);
	}

	public void addCancelButton() {
		cancelButton = new StateButton(context);
		cancelButton.setText("取消");
		resources.buttonStyle.apply(cancelButton);
		cancelButton.setDrawables(resources.centerBar);
		cancelButton.setOnClickListener(new WaitingCancelListener(this));
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		buttonBar.addView(cancelButton, cancelParams);
	}

	public void addSpinnerViews() {
		backgroundImage = new ImageView(context);
		backgroundImage
				.setBackgroundDrawable(resources.spinnerBackground);
		// The size comes from the spinner background bitmap, and the spinner reuses these params,
		// so both are drawn at the same size.
		Rect rect = resources.getBitmapBounds(resources.spinnerBackground
				.getBitmap());
		// The target is 30% of dialogHeight, for example 129 px when dialogHeight is 430.
		resources.scaleRectToHeight((int) (resources.dialogHeight * 0.3), rect);
		RelativeLayout.LayoutParams bkParams = new RelativeLayout.LayoutParams(
				rect.width(), rect.height());
		bkParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(backgroundImage, bkParams);

		spinnerImage = new ImageView(context);
		spinnerImage.setBackgroundDrawable(resources.spinnerDrawable);
		addView(spinnerImage, bkParams);

		rotation = new RotateAnimation(0.0f, 360.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(800);
		// The 800 ms rotation repeats without end; stopAnimations clears it.
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setInterpolator(new LinearInterpolator());
	}

	public void showAnimatedFrames() {
		stopAnimations();
		backgroundImage.setVisibility(View.INVISIBLE);
		animatedImage.setVisibility(View.VISIBLE);
		// Clearing the background before setDrawables resets the button to its normal drawable
		// even if a highlight was left from an earlier press.
		cancelButton.setBackgroundDrawable(null);
		cancelButton.setDrawables(resources.centerBar);

		// A runnable holding this view is posted to run 50 ms later.
		handler.postDelayed(new WaitingStartRunnable(this), 50);
	}

	public void showSpinner() {
		stopAnimations();
		cancelButton.setBackgroundDrawable(null);
		cancelButton.setDrawables(resources.centerBar);
		backgroundImage.setVisibility(View.VISIBLE);
		spinnerImage.setVisibility(View.VISIBLE);
		// The rotation is started and then attached, so it runs on spinnerImage until
		// stopAnimations clears it.
		rotation.start();
		spinnerImage.setAnimation(rotation);
	}

	public void stopAnimations() {
		// The frames are stopped before the image is hidden, so the loop does not keep running
		// unseen.
		if (waitingFrames != null)
			waitingFrames.stop();

		animatedImage.setVisibility(View.INVISIBLE);
		spinnerImage.setVisibility(View.INVISIBLE);
		spinnerImage.clearAnimation();
	}
}
