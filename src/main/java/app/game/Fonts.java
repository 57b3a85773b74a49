package app.game;

import javax.microedition.lcdui.Font;

public final class Fonts {
    public static final Font boldFont = Font.getFont(0, 1, 16);
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font plainFont = Font.getFont(0, 1, 0);
    public static final Font monoFont = Font.getFont(64, 1, 16);
    public static final int fontHeight = boldFont.getHeight();
    /**
     * Width of one wide character, used to measure text length for scrolling.
     */
    public static final int wideCharWidth = boldFont.stringWidth("\u5bbd");
    private static final int baseline = Fonts.boldFont.getBaselinePosition();
    /**
     * Offset from the baseline that centres bold text vertically on a given y.
     */
    public static final int textY = Fonts.baseline - (Fonts.fontHeight >> 1);
    public static final int[] offsets = { 20, 33, 17 };
    /**
     * Colours are 24-bit RGB values indexed by palette number.
     */
    public static final int[] palette = {
            // Color
            0xffff, 0, 0xff, 0xff00ff, 0x808080, 0x8000, 0xff00, 0x800000, 0x80, 0x808000, 0x800080, 0xff0000, 0xc0c0c0, 0x8080, 0xffffff, 0xffff00
    };

    public static final String[] labels = {
    };
}
