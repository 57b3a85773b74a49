/*
 * Draws strings either through TextRenderer, when enabled is set, or directly with MIDP Graphics
 * calls. Both methods check the flag on every call, so a change takes effect at the next draw.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class TextDraw
{
	public static boolean enabled = false;
	/** The width of a wide character, and the height of a line. */
	public static final byte charWidth = (byte) Fonts.wideCharWidth,
							  lineHeight = (byte) Fonts.fontHeight;

	public static void drawText(Graphics g, String text, int x, int y, int align, int color) {
		if (enabled)
			TextRenderer.draw(g, text, x, y, align, color, -1, (byte) 0);

		else {
			g.setColor(color);
			// vertically centred anchors are mapped to top anchors shifted up by half a line
			switch (align) {
				// MIDP drawString rejects VCENTER anchors, so each is replaced; other anchors pass
				// through unchanged.
				case Graphics.HCENTER | Graphics.VCENTER:
					y -= Fonts.fontHeight / 2; align = Graphics.TOP | Graphics.HCENTER; break;
				case Graphics.VCENTER | Graphics.LEFT:
					y -= Fonts.fontHeight / 2; align = Graphics.TOP | Graphics.LEFT; break;
				case Graphics.VCENTER | Graphics.RIGHT:
					y -= Fonts.fontHeight / 2; align = Graphics.TOP | Graphics.RIGHT; break;
			}
			g.drawString(text, x, y, align);
		}
	}

	public static void drawOutlinedText(Graphics g, String text, int x, int y, int align, int fillColor, int outlineColor) {
		if (enabled)
			TextRenderer.draw(g, text, x, y, align, fillColor, outlineColor, (byte) (outlineColor == -1 ? 0 : 1));

		else {
			// Any negative outline color skips the outline here, while the renderer path skips it
			// only for -1. The four one-pixel offset copies come first so the fill drawn last
			// covers the centre.
			if(outlineColor >= 0) {
				g.setColor(outlineColor);
				g.drawString(text, x + 1, y, align);
				g.drawString(text, x - 1, y, align);
				g.drawString(text, x, y + 1, align);
				g.drawString(text, x, y - 1, align);
			}
			g.setColor(fillColor);
			g.drawString(text, x, y, align);
		}
	}
}
