package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.yc.space.plugin.midp.impl.FontSizes;

/**
 * MIDP Font, measured with an Android Paint. It needs no device, so fonts can be made in static
 * initializers; the pixel sizes come from FontSizes.
 */
public final class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;
	private static Font defaultFont;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int height;
	private final int baseline;

	private Font(int face, int style, int size) {
		Typeface base = face == FACE_MONOSPACE ? Typeface.MONOSPACE : face == FACE_PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT;
		// STYLE_BOLD and STYLE_ITALIC have the values of Typeface.BOLD and Typeface.ITALIC.
		paint.setTypeface(Typeface.create(base, style & 3));
		paint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
		paint.setTextSize(size == SIZE_LARGE ? FontSizes.large : size == SIZE_SMALL ? FontSizes.small : FontSizes.medium);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		height = metrics.descent - metrics.ascent;
		baseline = -metrics.ascent;
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public static Font getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
		}
		return defaultFont;
	}

	/** The paint that draws this font (not MIDP). */
	public Paint getPaint() {
		return paint;
	}

	public int getHeight() {
		return height;
	}

	public int getBaselinePosition() {
		return baseline;
	}

	public int stringWidth(String str) {
		return (int) Math.ceil(paint.measureText(str));
	}

	public int substringWidth(String str, int offset, int len) {
		return stringWidth(str.substring(offset, offset + len));
	}

	public int charWidth(char ch) {
		return stringWidth(String.valueOf(ch));
	}
}
