package app.game;

import javax.microedition.lcdui.Graphics;

/** Draws a line of text in the bold font, with a one-pixel outline when style is 1. */
public class TextRenderer {
	public static void draw(Graphics g, String text, int x, int y, int anchor, int rgb, int outlineRgb, byte style) {
		g.setFont(Fonts.boldFont);
		if (style == 1 && outlineRgb != -1) {
			g.setColor(outlineRgb);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x, y + 1, anchor);
			g.drawString(text, x, y - 1, anchor);
		}
		g.setColor(rgb);
		g.drawString(text, x, y, anchor);
	}
}
