package com.yc.space.plugin.display;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.yc.space.plugin.OrientationListener;

/**
 * Draw role: draws the whole screen buffer into the destination rectangle, filtered when scaled.
 */
public class GameManager implements OrientationListener {

	@Override
	public void draw(Canvas canvas, Rect dest) {
		canvas.drawBitmap(ScreenScaler.screenBitmap, null, dest, ScreenScaler.smoothScale ? ScreenScaler.bitmapPaint : null);
	}
}
