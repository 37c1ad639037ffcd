package cn.gardario.dialog;

/**
* 文字阴影
*/
public class Shadow {
	final ResourceManager owner;
	/**
	 * These fields match TextView.setShadowLayer's arguments, and TextStyle passes them unchanged.
	 */
	int color;
	float radius;
	float dx;
	float dy;

	public Shadow(ResourceManager owner) {
		this.owner = owner;
	}
}
