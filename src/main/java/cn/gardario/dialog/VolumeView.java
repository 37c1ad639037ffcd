/*
 * Shows the recording-volume screen: cancel and done buttons each take half the bar, and a central
 * image is swapped by setVolume for the bitmap matching the level. The image's box is sized from
 * the first volume bitmap, scaled toward half the dialog height. This means volume bitmaps must
 * already be loaded when a VolumeView is built, and the listener must be set before the buttons
 * are clicked.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
* 音量显示界面。
*/
public class VolumeView extends RecognizerBaseView {
	private ImageView volumeImage;

	public VolumeView(Context context) {
		super(context);
		addCancelButton();
		addDoneButton();
		addIcon();
		// The speaking icon replaces the stop icon that the base class put behind the message.
		setTextBackground(resources.speakingIcon);
	}

	public void addCancelButton() {
		StateButton cancelButton = new StateButton(context);
		cancelButton.setText("取消");
		resources.buttonStyle.apply(cancelButton);
		cancelButton.setDrawables(resources.leftBar);
		cancelButton.setOnClickListener(new VolumeCancelListener(this));
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				resources.innerWidth >> 1, LinearLayout.LayoutParams.FILL_PARENT);
		buttonBar.addView(cancelButton, cancelParams);
	}

	public void setVolume(int vol) {
		// The level goes through getVolumeBitmap, which clamps anything at or above 100 to the
		// last image.
		volumeImage.setImageBitmap(resources.getVolumeBitmap(vol));
	}

	public void addDoneButton() {
		StateButton doneButton = new StateButton(context);
		doneButton.setText("说完了");
		resources.buttonStyle.apply(doneButton);
		doneButton.setDrawables(resources.rightBar);
		doneButton.setOnClickListener(new VolumeDoneListener(this));
		LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(
				resources.innerWidth >> 1, LinearLayout.LayoutParams.FILL_PARENT);
		buttonBar.addView(doneButton, doneParams);
	}

	public void addIcon() {
		volumeImage = new ImageView(context);
		Rect rect = resources.getFirstBitmapBounds();
		// The target is half of dialogHeight; at density 2.0 that is 430 × 0.5 = 215 px.
		resources.scaleRectToHeight((int) (resources.dialogHeight * 0.5), rect);
		// The box size is fixed here, so every later volume bitmap is drawn into this same area.
		LayoutParams layoutParams = new LayoutParams(rect.width(),
				rect.height());
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		contentLayout.addView(volumeImage, layoutParams);
	}
}
