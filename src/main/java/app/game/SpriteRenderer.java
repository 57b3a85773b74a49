package app.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import yc.billing.ResourcePaths;

/**
 * The UI forms: each form is a list of elements, each a box {x, y, w, h} on the 600x360 screen
 * with a fill colour for its normal state, one for its active (selected or pressed) state, and an
 * optional word, wrapped to the box ('&' breaks a line). A colour with no alpha is not drawn.
 */
public final class SpriteRenderer {
	/** layouts[form][element] = {x, y, w, h} */
	public static short[][][] layouts, layers;
	/** colors[form][element] = {normal ARGB, active ARGB} */
	private static int[][][] colors;
	private static String[][] words;
	/** The form of the last element drawn, for drawOverlay(g, element). */
	private static int currentForm;
	/** Screen position of the layout origin: 0, since the game draws at 600x360. */
	public static final int viewX = 0, viewY = 0, offsetX = viewX, offsetY = viewY;

	/** Reads the form file once: u8 forms, u8 elements each, 4 x i16 box, 2 x i32 ARGB, UTF word. */
	public static void reset() {
		if (layouts != null) return;
		try {
			DataInputStream in = GameState.openStream(ResourcePaths.uiform);
			short[][][] forms = new short[in.readUnsignedByte()][][];
			colors = new int[forms.length][][];
			words = new String[forms.length][];
			for (int f = 0; f < forms.length; f++) {
				forms[f] = new short[in.readUnsignedByte()][4];
				colors[f] = new int[forms[f].length][2];
				words[f] = new String[forms[f].length];
				for (int e = 0; e < forms[f].length; e++) {
					for (int i = 0; i < 4; i++) forms[f][e][i] = in.readShort();
					colors[f][e][0] = in.readInt();
					colors[f][e][1] = in.readInt();
					words[f][e] = in.readUTF();
				}
			}
			in.close();
			layouts = layers = forms;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void beginFrame() {
		reset();
	}

	/** {x, y, w, h} of an element. */
	public static short[] getRegion(int form, int elem) {
		reset();
		return layouts[form][elem];
	}

	public static short[] getBounds(int form, int elem) {
		return getRegion(form, elem);
	}

	public static short[] getElementBounds(int form, int elem) {
		return getRegion(form, elem);
	}

	public static short[] getElementRect(int form, int elem) {
		return getRegion(form, elem);
	}

	private static void draw(Graphics g, int form, int elem, int state) {
		reset();
		currentForm = form;
		short[] b = layouts[form][elem];
		int argb = colors[form][elem][state];
		// an element coloured only in its active state is hidden, word and all, in its normal one
		if (argb >>> 24 == 0 && colors[form][elem][1] >>> 24 != 0) return;
		MathUtil.fillTranslucentRect(g, b[0] - viewX, b[1] - viewY, b[2], b[3], argb);
		if (words[form][elem].length() > 0) {
			int textColor = (argb >>> 24) != 0 && (argb >> 16 & 0xff) + (argb >> 8 & 0xff) + (argb & 0xff) > 384 ? 0 : 0xffffff;
			int lines = MathUtil.wrapText(words[form][elem], b[2]).length;
			TextPainter.drawBoxText(g, words[form][elem], Math.max(2, (b[3] - lines * Fonts.boldFont.getHeight()) / 2), b[0] - viewX, b[1] - viewY, b[2], b[3], Graphics.TOP | Graphics.HCENTER, textColor, -1);
		}
	}

	/** The element in its normal state. */
	public static void drawElement(Graphics g, int form, int elem) {
		draw(g, form, elem, 0);
	}

	/** The element in its selected or pressed state. */
	public static void drawHighlight(Graphics g, int form, int elem) {
		draw(g, form, elem, 1);
	}

	public static void drawActiveElement(Graphics g, int form, int elem) {
		drawHighlight(g, form, elem);
	}

	public static void drawOverlay(Graphics g, int form, int elem) {
		drawHighlight(g, form, elem);
	}

	/** An element of the form drawn last, in its active state. */
	public static void drawOverlay(Graphics g, int elem) {
		drawHighlight(g, currentForm, elem);
	}

	/** Text wrapped inside an element ('&' breaks a line), outlined unless outline is -1. */
	public static void drawText(Graphics g, String text, int form, int elem, int anchor, int rgb, int outline, int style) {
		short[] b = getRegion(form, elem);
		TextPainter.drawBoxText(g, text, 2, b[0] - viewX, b[1] - viewY, b[2], b[3], anchor, rgb, outline);
	}

	public static void drawElementText(Graphics g, String text, int form, int elem, int anchor, int rgb, int outline, int style) {
		drawText(g, text, form, elem, anchor, rgb, outline, style);
	}
}
