/*
 * Holds shared fonts and text metrics taken from the bold large system font, plus anchor and
 * colour tables used when drawing.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Fonts {
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font proportionalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final int fontHeight = boldFont.getHeight();
    /**
     * Width of the one-character sample in boldFont. Dialogue multiplies it by the character count
     * to decide when a line must scroll.
     */
    public static final int wideCharWidth = boldFont.stringWidth("\u5bbd");
    private static final int baseline = Fonts.boldFont.getBaselinePosition();
    /**
     * Offset from the baseline to half the font height; with baseline 20 and height 24 it is 8.
     */
    public static final int textY = Fonts.baseline - (Fonts.fontHeight >> 1);
    public static final int[] anchors = { Graphics.TOP | Graphics.LEFT, Graphics.BOTTOM | Graphics.HCENTER, Graphics.TOP | Graphics.HCENTER };
    public static final int[] palette = {
            // Color
            0xffff, 0, 0xff, 0xff00ff, 0x808080, 0x8000, 0xff00, 0x800000, 0x80, 0x808000, 0x800080, 0xff0000, 0xc0c0c0, 0x8080, 0xffffff, 0xffff00
    };

    public static final String[] labels = {
    };
}
