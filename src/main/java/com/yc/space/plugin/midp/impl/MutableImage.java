package com.yc.space.plugin.midp.impl;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A mutable image, filled with the given colour (MIDP: white) at the start.
 */
public final class MutableImage extends Image {
	public MutableImage(int width, int height, boolean alpha, int color) {
		super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		getBitmap().eraseColor(alpha ? color : color | 0xFF000000);
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public Graphics getGraphics() {
		return new BitmapGraphics(getBitmap());
	}
}
