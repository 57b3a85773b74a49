package com.yc.space.plugin.midp.impl;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Image;

/**
 * An immutable image.
 */
public final class BitmapImage extends Image {
	public BitmapImage(Bitmap bitmap) {
		super(bitmap);
	}

	/** An immutable copy of a mutable image. */
	public BitmapImage(MutableImage image) {
		super(image.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
	}
}
