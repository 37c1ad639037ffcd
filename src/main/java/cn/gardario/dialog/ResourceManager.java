/*
 * Loads and holds the images, text styles and sizes that the dialog views use, as one lazily
 * created singleton. init picks a density bucket from the display metrics and sets text sizes and
 * pixel dimensions. loadAll then reads masked asset files once, guarded by the loaded flag. Each
 * asset passes through readMaskedStream before decoding, and the results land in fields that the
 * views read directly. The scale helpers resize a Rect in place toward a target size while keeping
 * its aspect ratio.
 */
package cn.gardario.dialog;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import cn.gardario.asr.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 进行语音识别时，用户界面的资源抽象。即图片、颜色等都由本地文件提供，而不是编写代码生成。
 */
public class ResourceManager {
	/**
	 * getInstance creates this without locking, so all access should come from one thread.
	 */
	public static ResourceManager instance;

	private static final String fileSuffix = ".usc";
	/**
	 * These static defaults apply only until init overwrites them for the display's density
	 * bucket.
	 */
	static float titleTextSize = 19;
	static float buttonTextSize = 16;
	static float logoTextSize = 12;
	float density;

	protected Drawable stopIcon;
	protected Drawable waitingIcon;

	protected Drawable stopIconAlt;
	protected Drawable speakingIcon;

	BitmapDrawable spinnerBackground;
	BitmapDrawable spinnerDrawable;
	Bitmap alertBitmap;
	Bitmap placeholderBitmap;

	Drawable backgroundDrawable;
	protected TextStyle titleStyle = new TextStyle(this);
	protected TextStyle buttonStyle = new TextStyle(this);
	protected TextStyle logoStyle = new TextStyle(this);
	protected TextStyle logoBkStyle = new TextStyle(this);

	/**
	 * Volume images are kept in the order the asset listing returns them; getVolumeBitmap maps a
	 * 0–100 level onto that order.
	 */
	private List<Bitmap> volumeBitmaps = new ArrayList<Bitmap>();
	List<Drawable> initDrawables = new ArrayList<Drawable>();

	DrawablePair rightBar = new DrawablePair(this);
	DrawablePair leftBar = new DrawablePair(this);
	DrawablePair centerBar = new DrawablePair(this);
	DrawablePair secondaryBar = new DrawablePair(this);

	/**
	 * Set only after every file in loadAll has loaded, so a failed load lets a later init try
	 * again.
	 */
	boolean loaded = false;
	/**
	 * These placeholder values hold until init computes the real pixel sizes from the density.
	 */
	int padding = 10;
	int textHeight = 10;
	int contentHeight = 10;
	int buttonBarHeight = 10;
	int dialogHeight = 10;
	int dialogWidth = 10;
	int innerHeight = 10;
	int innerWidth = 10;

	/**
	 * A non-numeric line yields defaultValue; for example, "abc" gives 0.0f for a shadow radius.
	 */
	private static float parseFloatOrDefault(String data, float defaultValue) {
		try {
			return Float.parseFloat(data);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	public static ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	// 资源文件的每个字节都与 (下标 + 1) 异或存储，读取时还原
	private InputStream readMaskedStream(InputStream stream) throws IOException {
		// A null stream gives null instead of throwing.
		if (stream != null) {
			ByteArrayOutputStream readStream = new ByteArrayOutputStream();
			// The whole file is read into memory in 10 KB chunks before unmasking, since the mask
			// depends on each byte's absolute position.
			byte[] buf = new byte[10240];
			while (true) {
				int bytesRead = stream.read(buf, 0, buf.length);
				if (bytesRead < 0) {
					break;
				}
				readStream.write(buf, 0, bytesRead);
			}

			byte[] bytes = readStream.toByteArray();

			for (int i = 0; i < bytes.length; i++) {
				// Because the result is cast to byte, only the low 8 bits of i + 1 affect each
				// byte.
				bytes[i] = (byte) (bytes[i] ^ (i + 1));
			}
			return new ByteArrayInputStream(bytes);
		}

		return null;
	}

	private void loadTextStyles(AssetManager assetManager, String baseDirectory)
			throws IOException {
		// Defaults are set first, so a style file with fewer lines keeps the defaults for the
		// fields it omits.
		titleStyle.size = (int) titleTextSize;
		buttonStyle.size = (int) buttonTextSize;
		logoStyle.size = (int) logoTextSize;
		// The logo background text is always two points smaller than the logo text.
		logoBkStyle.size = logoStyle.size - 2;
		titleStyle.color = Color.LTGRAY;
		titleStyle.shadow = null;
		buttonStyle.color = Color.LTGRAY;
		buttonStyle.shadow = null;
		logoStyle.color = Color.GRAY;
		logoStyle.shadow = null;
		logoBkStyle.color = Color.rgb(0, 153, 204);
		logoBkStyle.shadow = null;

		// Each style file lives under the given directory and is named after its role.
		loadTextStyle(assetManager, titleStyle, baseDirectory + "/title_text");
		loadTextStyle(assetManager, buttonStyle, baseDirectory + "/button_text");
		loadTextStyle(assetManager, logoStyle, baseDirectory + "/logo_text");
		loadTextStyle(assetManager, logoBkStyle, baseDirectory
				+ "/logo_bk_text");
	}

	private void loadBitmaps(AssetManager assetManager, String baseDirectory,
			List<Bitmap> bitmaps) throws IOException {
		String[] files = assetManager.list(baseDirectory);
		if (files != null) {
			for (String file : files) {
				String fullPath = baseDirectory + "/" + file;
				InputStream stream = assetManager.open(fullPath);
				// A file that does not decode gives a null bitmap and is skipped instead of added.
				Bitmap bitmap = BitmapFactory
						.decodeStream(readMaskedStream(stream));
				stream.close();
				if (bitmap != null) {
					bitmaps.add(bitmap);
				}
			}
		}
	}

	/**
	 * The file is read line by line: text color, shadow color, shadow radius, dx, dy. Each later
	 * line is read only if the one before it exists. Color lines go through Color.parseColor, and
	 * a numeric line that does not parse falls back to 0.
	 */
	private boolean loadTextStyle(AssetManager assetManager, TextStyle style,
			String baseDirectory) throws IOException {
		InputStream styleStream = assetManager.open(baseDirectory);
		InputStream readStream = readMaskedStream(styleStream);
		styleStream.close();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				readStream));
		String color = reader.readLine();
		if (color != null) {
			style.color = Color.parseColor(color);
			String shadow = reader.readLine();
			if (shadow != null) {
				style.shadow = new Shadow(this);
				style.shadow.color = Color.parseColor(shadow);
				String radius = reader.readLine();
				if (radius != null) {
					style.shadow.radius = parseFloatOrDefault(radius, 0.0f);
					String dx = reader.readLine();
					if (dx != null) {
						style.shadow.dx = parseFloatOrDefault(dx, 0.0f);
						String dy = reader.readLine();
						if (dy != null) {
							style.shadow.dy = parseFloatOrDefault(dy, 0.0f);
						}
					}
				}
			}
		}
		reader.close();
		readStream.close();
		// This always returns true; failure surfaces only as a thrown exception.
		return true;
	}

	private Bitmap loadBitmap(AssetManager assetManager, String filename)
			throws IOException {
		InputStream stream = assetManager.open(filename);
		InputStream readStream = readMaskedStream(stream);
		stream.close();
		// This returns null if the bytes are not a decodable image.
		return BitmapFactory.decodeStream(readStream);
	}

	private void loadDrawables(AssetManager assetManager, String baseDirectory,
			List<Drawable> drawables) throws IOException {
		String[] files = assetManager.list(baseDirectory);
		if (files != null) {
			// Unlike loadBitmaps, a file that does not decode still yields a BitmapDrawable, so
			// every listed file adds a frame.
			for (String file : files) {
				BitmapDrawable drawable = loadDrawable(assetManager, baseDirectory + "/"
						+ file);
				if (drawable != null) {
					drawables.add(drawable);
				}
			}
		}
	}

	private BitmapDrawable loadDrawable(final AssetManager assetManager,
			final String filename) throws IOException {
		InputStream stream = assetManager.open(filename);
		InputStream readStream = readMaskedStream(stream);
		stream.close();
		return new BitmapDrawable(BitmapFactory
				.decodeStream(readStream));
	}

	private boolean loadAll(AssetManager assetManager, String baseDirectory) {
		if (!loaded) {
			try {
				// Text styles come from the fixed color directory, while images come from the
				// density directory passed in.
				loadTextStyles(assetManager, "color");
				String volumeDirectory = baseDirectory + "/volume";
				loadBitmaps(assetManager, volumeDirectory, volumeBitmaps);
				loadDrawables(assetManager, baseDirectory + "/init",
						initDrawables);
				alertBitmap = loadBitmap(assetManager, baseDirectory
						+ "/alert.usc");
				backgroundDrawable = loadDrawable(assetManager, baseDirectory
						+ "/bk.usc");
				rightBar.highlightDrawable = loadDrawable(assetManager,
						baseDirectory + "/bar_right_hl.usc");
				rightBar.normalDrawable = loadDrawable(assetManager,
						baseDirectory + "/bar_right.usc");
				leftBar.highlightDrawable = loadDrawable(assetManager,
						baseDirectory + "/bar_left_hl.usc");
				leftBar.normalDrawable = loadDrawable(assetManager,
						baseDirectory + "/bar_left.usc");
				centerBar.highlightDrawable = loadDrawable(assetManager,
						baseDirectory + "/bar_hl.usc");
				centerBar.normalDrawable = loadDrawable(assetManager,
						baseDirectory + "/bar.usc");
				spinnerDrawable = loadDrawable(assetManager, baseDirectory
						+ "/spinner.usc");
				spinnerBackground = loadDrawable(assetManager, baseDirectory
						+ "/spinner_bk.usc");
				stopIcon = loadDrawable(assetManager, baseDirectory + "/stop.usc");
				waitingIcon = loadDrawable(assetManager, baseDirectory + "/waiting.usc");

				stopIconAlt = loadDrawable(assetManager, baseDirectory + "/stop.usc");
				speakingIcon = loadDrawable(assetManager, baseDirectory + "/speaking.usc");

				// This is reached only when every load above succeeded; any IOException logs the
				// error, leaves the flag false and returns false.
				loaded = true;
			} catch (IOException e) {
				LogUtil.error(e.toString());
				return false;
			}
		}
		return true;
	}

	/**
	 * vol is treated as a 0–100 level. With 8 bitmaps, vol 50 gives 400/100 = 4, and vol 100 gives
	 * 8, which is clamped to index 7.
	 */
	Bitmap getVolumeBitmap(int vol) {
		int size = volumeBitmaps.size();
		if (size == 0) {
			return null;
		}

		int index = (vol * size) / 100;
		if (index >= size) {
			index = size - 1;
		}
		return volumeBitmaps.get(index);
	}

	public Rect getBitmapBounds(Bitmap bitmap) {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * If the size is already within 20% of the target on both axes, it is left unchanged.
	 * Otherwise it is scaled to the target width, or to the target height if that width would make
	 * it too tall. For example, with a 200×100 target and 100×100 bounds, the width is off by 100
	 * (at least 40), so scale is 2, but the height 200 exceeds 100, so scale becomes 1.0. Only
	 * right and bottom are scaled, so bounds are expected to start at 0,0 as getBitmapBounds
	 * returns.
	 */
	public void scaleRectToFit(int width, int height, Rect bounds) {
		if (Math.abs(height - bounds.height()) < height * 0.2
				&& Math.abs(width - bounds.width()) < width * 0.2) {
			return;
		}

		float scale = ((float) width) / bounds.width();
		if ((int) (scale * bounds.height()) > height) {
			scale = ((float) height) / bounds.height();
		}
		bounds.right = (int) (scale * bounds.right);
		bounds.bottom = (int) (scale * bounds.bottom);
	}

	/**
	 * Width follows the same factor, keeping the aspect ratio. For a target of 215 and 100×100
	 * bounds, the difference 115 is at least 43, so scale is 2.15 and the result is 215×215.
	 */
	public void scaleRectToHeight(int height, Rect bounds) {
		if (Math.abs(height - bounds.height()) < height * 0.2) {
			return;
		}

		float scale = ((float) height) / bounds.height();
		bounds.right = (int) (scale * bounds.right);
		bounds.bottom = (int) (scale * bounds.bottom);
	}

	/**
	 * This works the same way as scaleRectToFit, taking the target size from targetRect.
	 */
	public void scaleRectTo(Rect targetRect, Rect rectToScale) {
		if (Math.abs(targetRect.height() - rectToScale.height()) < targetRect
				.height() * 0.2
				&& Math.abs(targetRect.width() - rectToScale.width()) < targetRect
						.width() * 0.2) {
			return;
		}

		float scale = ((float) targetRect.width()) / rectToScale.width();
		if ((int) (scale * rectToScale.height()) > targetRect.height()) {
			scale = ((float) targetRect.height()) / rectToScale.height();
		}
		rectToScale.right = (int) (scale * rectToScale.right);
		rectToScale.bottom = (int) (scale * rectToScale.bottom);
	}

	public boolean init(AssetManager assetManager, DisplayMetrics metrics) {
		density = metrics.density;

		String prefix = "mdpi";
		// Only exactly 1.0 selects mdpi and only above 1.5 selects xhdpi; every other density,
		// including 0.75 and 1.5, falls to hdpi.
		if (density == 1.0) {
			titleTextSize = 18;
			buttonTextSize = 14;
			logoTextSize = 11;
		} else if (density > 1.5) {
			prefix = "xhdpi";
			titleTextSize = 24;
			buttonTextSize = 18;
			logoTextSize = 13;
		} else {
			prefix = "hdpi";
			titleTextSize = 24;
			buttonTextSize = 18;
			logoTextSize = 13;
		}

		// The sizes are dp values converted to pixels. At density 1.5 they give text 67, content
		// 165, bar 60 and a 420×322 dialog, with inner size 405×307.
		textHeight = (int) (density * 45);
		contentHeight = (int) (density * 110);
		buttonBarHeight = (int) (density * 40);
		dialogHeight = (int) (density * 215);
		dialogWidth = (int) (density * 280);
		innerHeight = dialogHeight - (int) (density * 10);
		innerWidth = dialogWidth - (int) (density * 10);
		return loadAll(assetManager, prefix);
	}

	/**
	 * Gives the size of the first volume bitmap, or null when no volume bitmap was loaded.
	 */
	public Rect getFirstBitmapBounds() {
		Iterator<Bitmap> iterator = volumeBitmaps.iterator();
		if (iterator.hasNext()) {
			return getBitmapBounds(iterator.next());
		}
		return null;
	}
}
