/*
 * Draws MIDP calls onto a bitmap through one Android Canvas whose save stack stays at two levels:
 * a base level with no clip or translation, and one above it holding the current clip and then the
 * translation. Every clip change rebuilds that upper level through applyClip, while translate only
 * adds to it. Shapes use an unflagged fill paint and a stroke paint left at Android's zero width,
 * which draws a one-pixel hairline, offset by half a pixel so outlines land on pixel centres.
 * drawRegion works through an affine matrix in a temporary third level.
 */
package com.yc.space.plugin.midp.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MIDP Graphics over an Android Canvas on a bitmap. The clip is kept in bitmap coordinates; the
 * canvas carries the clip and the translation. Lines and outlines are one pixel wide and cover
 * both end points, as in MIDP.
 */
public class BitmapGraphics extends Graphics implements DirectGraphics {
	private final Bitmap bitmap;
	private final Canvas canvas;
	/**
	 * No flags, so there is no anti-aliasing and fills and outlines cover whole pixels.
	 */
	private final Paint fill = new Paint(0);
	private final Paint stroke = new Paint(0);
	private final Paint text = new Paint();
	/**
	 * matrix and oval are scratch objects that each call overwrites, not drawing state.
	 */
	private final Matrix matrix = new Matrix();
	private final RectF oval = new RectF();
	private int translateX, translateY;
	/**
	 * The clip in bitmap coordinates, so later translations do not move it; getClipX and getClipY
	 * subtract the translation to report it in caller coordinates.
	 */
	private int clipX, clipY, clipWidth, clipHeight;
	private int color;
	private int strokeStyle;
	private Font font;

	public BitmapGraphics(Bitmap bitmap) {
		this.bitmap = bitmap;
		canvas = new Canvas(bitmap);
		// This save creates the upper level; applyClip pops back to count 1, the base level, and
		// saves again each time.
		canvas.save();
		stroke.setStyle(Paint.Style.STROKE);
		resetGraphics();
	}

	private void applyClip() {
		// Returning to the base level drops the old clip and translation. The clip goes on first,
		// in bitmap coordinates, so the translation after it does not shift it.
		canvas.restoreToCount(1);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
		canvas.translate(translateX, translateY);
	}

	private static int anchorX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			// HCENTER wins over RIGHT: with x 100 and width 41, HCENTER gives 80, RIGHT gives 59,
			// and LEFT or no flag keeps 100.
			return x - width / 2;
		}
		return (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int anchorY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		return (anchor & BOTTOM) != 0 ? y - height : y;
	}

	@Override
	public void resetGraphics() {
		translateX = translateY = 0;
		clipX = clipY = 0;
		clipWidth = bitmap.getWidth();
		clipHeight = bitmap.getHeight();
		setColor(0);
		setFont(null);
		setStrokeStyle(SOLID);
		// Applied last so the canvas also loses any translation left over from earlier drawing.
		applyClip();
	}

	@Override
	public void translate(int x, int y) {
		translateX += x;
		translateY += y;
		// Added to the canvas's current matrix, so calls accumulate: translate(10, 5) then
		// translate(3, 0) leaves 13, 5.
		canvas.translate(x, y);
	}

	@Override
	public int getTranslateX() {
		return translateX;
	}

	@Override
	public int getTranslateY() {
		return translateY;
	}

	@Override
	public void setColor(int rgb) {
		// 0x80FF0000 stores 0xFF0000 and paints with 0xFFFF0000: any alpha passed in is dropped
		// and drawing is opaque.
		color = rgb & 0xFFFFFF;
		fill.setColor(0xFF000000 | color);
		stroke.setColor(0xFF000000 | color);
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public void setFont(Font font) {
		this.font = font != null ? font : Font.getDefaultFont();
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void setStrokeStyle(int style) {
		strokeStyle = style;
		// Only DOTTED gets a dash, one pixel on and one off; every other value draws solid, though
		// getStrokeStyle returns it as given.
		stroke.setPathEffect(style == DOTTED ? new DashPathEffect(new float[] {1, 1}, 0) : null);
	}

	@Override
	public int getStrokeStyle() {
		return strokeStyle;
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		clipX = x + translateX;
		clipY = y + translateY;
		clipWidth = width;
		clipHeight = height;
		applyClip();
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		// Intersects with the current clip: with clip 0,0,100,100 and translation 10,10,
		// clipRect(50,50,100,100) leaves 60,60,40,40. Disjoint rectangles give a width or height
		// of zero, never a negative one.
		int left = Math.max(clipX, x + translateX);
		int top = Math.max(clipY, y + translateY);
		clipWidth = Math.max(0, Math.min(clipX + clipWidth, x + translateX + width) - left);
		clipHeight = Math.max(0, Math.min(clipY + clipHeight, y + translateY + height) - top);
		clipX = left;
		clipY = top;
		applyClip();
	}

	@Override
	public int getClipX() {
		return clipX - translateX;
	}

	@Override
	public int getClipY() {
		return clipY - translateY;
	}

	@Override
	public int getClipWidth() {
		return clipWidth;
	}

	@Override
	public int getClipHeight() {
		return clipHeight;
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		// The half-pixel offset centres the hairline on pixels; the extra point makes sure the end
		// pixel is drawn too.
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke);
		canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, stroke);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		// No offset here, so a fill covers exactly width by height pixels, one fewer each way than
		// drawRect's outline.
		canvas.drawRect(x, y, x + width, y + height, fill);
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, stroke);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		oval.set(x, y, x + width, y + height);
		// MIDP arc sizes are diameters while Android takes radii, so arcWidth 10 becomes radius 5.
		canvas.drawRoundRect(oval, arcWidth / 2f, arcHeight / 2f, fill);
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		oval.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
		canvas.drawRoundRect(oval, arcWidth / 2f, arcHeight / 2f, stroke);
	}

	/** MIDP angles run counter-clockwise from 3 o'clock, Android's clockwise. */
	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		oval.set(x, y, x + width, y + height);
		// Negating maps MIDP's angles onto Android's: a start of 90, 12 o'clock in MIDP, becomes
		// -90, also 12 o'clock on Android. useCenter true fills a pie slice.
		canvas.drawArc(oval, -startAngle, -arcAngle, true, fill);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		oval.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
		canvas.drawArc(oval, -startAngle, -arcAngle, false, stroke);
	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		// Passes the current colour as opaque ARGB because fillPolygon takes its colour only from
		// its argument.
		fillPolygon(new int[] {x1, x2, x3}, 0, new int[] {y1, y2, y3}, 0, 3, 0xFF000000 | color);
	}

	@Override
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		Path path = new Path();
		path.moveTo(xPoints[xOffset], yPoints[yOffset]);
		for (int i = 1; i < nPoints; i++) {
			path.lineTo(xPoints[xOffset + i], yPoints[yOffset + i]);
		}
		path.close();
		Paint paint = new Paint(0);
		paint.setColor(argbColor);
		canvas.drawPath(path, paint);
	}

	@Override
	public void drawString(String str, int x, int y, int anchor) {
		// Copied on every call so that setting the colour does not change the font's own paint.
		text.set(font.getPaint());
		text.setColor(0xFF000000 | color);
		x = anchorX(x, font.stringWidth(str), anchor);
		// Text anchors: TOP (or none) puts the top of the font at y, BOTTOM its bottom, BASELINE
		// the baseline; VCENTER is accepted as the middle of the font.
		if ((anchor & BASELINE) == 0) {
			// Android draws text at its baseline, so a top or bottom edge is turned into a
			// baseline: with y 10, height 21 and baseline 17, TOP draws at 27 and BOTTOM at 6.
			y = anchorY(y, font.getHeight(), anchor) + font.getBaselinePosition();
		}
		canvas.drawText(str, x, y, text);
	}

	@Override
	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(img.getBitmap(), anchorX(x, img.getWidth(), anchor), anchorY(y, img.getHeight(), anchor), null);
	}

	/**
	 * Transforms (Sprite.TRANS_*): 0 none, 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270,
	 * 5 rot90, 6 rot270, 7 mirror+rot90; rotations are clockwise.
	 */
	@Override
	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
		if (xSrc < 0 || ySrc < 0 || width < 0 || height < 0 || xSrc + width > src.getWidth() || ySrc + height > src.getHeight()) {
			throw new IllegalArgumentException("Area out of Image");
		}
		// x' = a*u + b*v + c, y' = d*u + e*v + f for a point (u, v) of the region
		int a = 1, b = 0, d = 0, e = 1;
		switch (transform) {
			case 0:
				break;
			case 1:
				e = -1;
				break;
			case 2:
				a = -1;
				break;
			case 3:
				a = e = -1;
				break;
			case 4:
				a = e = 0;
				b = d = 1;
				break;
			case 5:
				a = e = 0;
				b = -1;
				d = 1;
				break;
			case 6:
				a = e = 0;
				b = 1;
				d = -1;
				break;
			case 7:
				a = e = 0;
				b = d = -1;
				break;
			default:
				throw new IllegalArgumentException("Bad transform");
		}
		// the offsets keep the transformed region at 0,0
		float c = (a < 0 ? width : 0) + (b < 0 ? height : 0);
		float f = (d < 0 ? width : 0) + (e < 0 ? height : 0);
		// From transform 4 on, the axes swap, so a 30 by 20 region covers 20 by 30 at the
		// destination, and the anchor uses those sizes.
		int destWidth = transform >= 4 ? height : width;
		int destHeight = transform >= 4 ? width : height;
		matrix.setValues(new float[] {a, b, c, d, e, f, 0, 0, 1});
		canvas.save();
		canvas.translate(anchorX(xDest, destWidth, anchor), anchorY(yDest, destHeight, anchor));
		canvas.concat(matrix);
		// Coming after concat, this clip is in region coordinates and keeps the rest of the source
		// image off the destination.
		canvas.clipRect(0, 0, width, height);
		// Shifting by the region's origin puts its top-left corner at 0,0 of the transformed
		// space.
		canvas.drawBitmap(src.getBitmap(), -xSrc, -ySrc, null);
		canvas.restore();
	}

	@Override
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		if (width <= 0 || height <= 0) {
			return;
		}
		// Packs rows read with a scanlength stride: with offset 0, scanlength 10 and width 4, row
		// 1 is read from entries 10 to 13.
		int[] pixels = new int[width * height];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int argb = rgbData[offset + j * scanlength + i];
				pixels[j * width + i] = processAlpha ? argb : argb | 0xFF000000;
			}
		}
		Bitmap rgb = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		canvas.drawBitmap(rgb, x, y, null);
		rgb.recycle();
	}
}
