/*
 * Abstract MIDP drawing surface. Drawing, clipping, translation and colour state are left to
 * subclasses. The few concrete methods here only reduce to abstract ones: three colour components
 * are packed into one 0xRRGGBB int for setColor(int), and substrings and single characters become
 * a String passed to drawString with the same position and anchor. The anchor constants are
 * separate bits, so a horizontal and a vertical one are ORed into one anchor value.
 */
package javax.microedition.lcdui;

/**
 * MIDP 2.0 Graphics; the device's BitmapGraphics draws into a bitmap.
 */
public abstract class Graphics {
	/**
	 * The anchor values are distinct powers of two, so combinations stay decodable: LEFT | TOP =
	 * 20, HCENTER | BASELINE = 65.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;
	/**
	 * Stroke styles for setStrokeStyle are plain values, not bits.
	 */
	public static final int SOLID = 0;
	public static final int DOTTED = 1;

	/** Resets the clip to the whole target, the translation to 0, the colour to black and the font to the default. */
	public abstract void resetGraphics();

	public abstract void translate(int x, int y);

	public abstract int getTranslateX();

	public abstract int getTranslateY();

	public abstract void setColor(int rgb);

	/**
	 * Each component is masked to 8 bits before shifting, so an out-of-range value wraps instead
	 * of spilling into its neighbour. For example, setColor(255, 128, 300) gives 0xFF802C, because
	 * 300 & 0xFF = 44 = 0x2C.
	 */
	public void setColor(int red, int green, int blue) {
		setColor((red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF);
	}

	public abstract int getColor();

	public abstract void setFont(Font font);

	public abstract Font getFont();

	public abstract void setStrokeStyle(int style);

	public abstract int getStrokeStyle();

	public abstract void setClip(int x, int y, int width, int height);

	public abstract void clipRect(int x, int y, int width, int height);

	public abstract int getClipX();

	public abstract int getClipY();

	public abstract int getClipWidth();

	public abstract int getClipHeight();

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void fillRect(int x, int y, int width, int height);

	public abstract void drawRect(int x, int y, int width, int height);

	public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	public abstract void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public abstract void drawString(String str, int x, int y, int anchor);

	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		// String.substring(offset, offset + len) throws IndexOutOfBoundsException for a range
		// outside the string, before anything is drawn. For example, ("Score: 120", 7, 3, ...)
		// draws "120".
		drawString(str.substring(offset, offset + len), x, y, anchor);
	}

	public void drawChar(char character, int x, int y, int anchor) {
		// A one-character string, anchored exactly as drawString anchors it.
		drawString(String.valueOf(character), x, y, anchor);
	}

	public abstract void drawImage(Image img, int x, int y, int anchor);

	public abstract void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor);

	public abstract void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha);
}
