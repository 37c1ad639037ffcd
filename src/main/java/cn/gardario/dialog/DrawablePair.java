/*
 * Holds the normal and pressed drawables for one button; ResourceManager fills both fields.
 */
package cn.gardario.dialog;

import android.graphics.drawable.Drawable;

/**
* 绑定按钮状态
*/
public class DrawablePair {
	final ResourceManager owner;
	Drawable normalDrawable;
	Drawable highlightDrawable;

	public DrawablePair(ResourceManager owner) {
		this.owner = owner;
	}
}
