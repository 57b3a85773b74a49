package app.game;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectUtils;
import com.yc.space.core.DisplayManager;

/**
 * Static helpers: random rolls, box tests, angles, resource loading and text layout.
 */
public final class MathUtil {
	private static final Random rnd = new Random();
	/**
	 * Lines of the last text wrapped by drawScrollingText; cleared when that text changes.
	 */
	public static Object cachedText;

	/** A value in [0, n), or 0 when n is not positive. */
	public static int random(int n) {
		return n > 0 ? rnd.nextInt(n) : 0;
	}

	/** A value in [lo, hi], both ends included. */
	public static int random(int lo, int hi) {
		return lo + random(hi - lo + 1);
	}

	public static int randomInt(int n) {
		return random(n);
	}

	/** True with p percent. */
	public static boolean chance(int p) {
		return random(100) < p;
	}

	public static boolean percentChance(int p) {
		return chance(p);
	}

	public static boolean roll(int p) {
		return chance(p);
	}

	/** True n times out of d. */
	public static boolean chance(int n, int d) {
		return random(d) < n;
	}

	public static boolean chanceOf(int n, int d) {
		return chance(n, d);
	}

	/** Boxes are {left, top, right, bottom}. */
	public static boolean intersects(short[] a, short[] b) {
		return a != null && b != null && a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	public static boolean rectsOverlap(short[] a, short[] b) {
		return intersects(a, b);
	}

	/** The box is {left, top, right, bottom}. */
	public static boolean contains(int x, int y, short[] r) {
		return r != null && containsPoint(x, y, r[0], r[1], r[2], r[3]);
	}

	public static boolean pointInRect(int x, int y, short[] r) {
		return contains(x, y, r);
	}

	public static boolean containsPoint(int x, int y, int l, int t, int r, int b) {
		return x >= l && x <= r && y >= t && y <= b;
	}

	/** The box is {x, y, width, height}. */
	public static boolean containsPointInBox(int x, int y, short[] box) {
		return containsPoint(x, y, box[0], box[1], box[0] + box[2], box[1] + box[3]);
	}

	/** Direction of (dx, dy) in 1/256 of a turn: 0 is +x, 64 is down. */
	public static int angle(int dx, int dy) {
		return (int) Math.round(Math.atan2(dy, dx) * 128 / Math.PI) & 0xff;
	}

	public static int projectX(int len, int angle) {
		return (int) Math.round(len * Math.cos(angle * Math.PI / 128));
	}

	public static int projectY(int len, int angle) {
		return (int) Math.round(len * Math.sin(angle * Math.PI / 128));
	}

	public static int sqrt(int n) {
		return n <= 0 ? 0 : (int) Math.sqrt(n);
	}

	/** An image of the game's art by name, or null when it cannot be read. */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/bin/" + name + ".png");
		} catch (Exception e) {
			return null;
		}
	}

	public static Image loadImageOnce(String name, Image current) {
		return current != null ? current : loadImage(name);
	}

	/** A resource of the game by path, such as "/bin/ui.mid"; null when it is missing. */
	public static InputStream openResource(String path) {
		try {
			return DisplayManager.getDevice().openResource(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** Fills a rectangle in an ARGB colour; a fully transparent colour draws nothing. */
	public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
		if ((argb >>> 24) == 0xff) {
			g.setColor(argb);
			g.fillRect(x, y, w, h);
		} else if ((argb >>> 24) != 0) {
			DirectUtils.getDirectGraphics(g).fillPolygon(new int[] { x, x + w, x + w, x }, 0, new int[] { y, y, y + h, y + h }, 0, 4, argb);
		}
	}

	/** Breaks text into lines no wider than maxWidth in the bold font; '&' forces a break. */
	public static String[] wrapText(String text, int maxWidth) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '&' && Fonts.boldFont.stringWidth(line.toString() + c) > maxWidth && line.length() > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if (c == '&') {
				lines.addElement(line.toString());
				line.setLength(0);
			} else {
				line.append(c);
			}
		}
		lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws text wrapped to box {-, x, y, w, h}, its first line yOffset below the box top, clipped
	 * to the box, and returns the scroll length: the text height plus the box height.
	 */
	public static int drawScrollingText(Graphics g, String text, int yOffset, short[] box, int rgb) {
		if (!(cachedText instanceof String[])) {
			cachedText = wrapText(text, box[3]);
		}
		String[] lines = (String[]) cachedText;
		int lineHeight = Fonts.boldFont.getHeight();
		g.setFont(Fonts.boldFont);
		g.setColor(rgb);
		g.setClip(box[1], box[2], box[3], box[4]);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], box[1], box[2] + yOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(0, 0, 600, 360);
		return lines.length * lineHeight + box[4];
	}
}
