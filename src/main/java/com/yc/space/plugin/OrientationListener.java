package com.yc.space.plugin;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draw role: draws the screen buffer into the view.
 */
public interface OrientationListener {
	void draw(Canvas canvas, Rect dest);
}
