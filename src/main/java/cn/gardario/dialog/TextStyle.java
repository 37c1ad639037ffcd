package cn.gardario.dialog;

import android.util.TypedValue;
import android.widget.TextView;

/**
* 文字样式：字号、颜色与阴影
*/
public class TextStyle {
	final ResourceManager owner;
	int size;
	int color;
	Shadow shadow;

	public TextStyle(ResourceManager owner) {
		this.owner = owner;
	}

	public void apply(TextView textView) {
		// The size is taken as sp, so it follows the user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		textView.setTextColor(color);
		// Without a shadow, any shadow already on the view stays.
		if (shadow != null) {
			textView.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
		}
	}
}
