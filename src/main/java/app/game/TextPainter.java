package app.game;

import javax.microedition.lcdui.Graphics;

/** Text laid out inside a box. */
public final class TextPainter extends TextRenderer {
	/**
	 * Wraps text to the box {x, y, w, h} and draws its lines from margin below the top, placed
	 * across the box by the anchor's horizontal part; lines past the box bottom are left out.
	 */
	public static void drawBoxText(Graphics g, String text, int margin, int x, int y, int w, int h, int anchor, int rgb, int outlineRgb) {
		if (text == null) return;
		String[] lines = MathUtil.wrapText(text, w);
		int lineX = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : (anchor & Graphics.RIGHT) != 0 ? x + w : x;
		int lineHeight = Fonts.boldFont.getHeight();
		for (int i = 0; i < lines.length && margin + (i + 1) * lineHeight <= h + lineHeight / 2; i++) {
			draw(g, lines[i], lineX, y + margin + i * lineHeight, (anchor & ~(Graphics.VCENTER | Graphics.BOTTOM | Graphics.BASELINE)) | Graphics.TOP, rgb, outlineRgb, (byte) (outlineRgb == -1 ? 0 : 1));
		}
	}
}
