package com.yc.space.plugin;

import android.view.MotionEvent;

/**
 * Touch role: gets the touch events of the screen view.
 */
public interface GestureListener {
	boolean handleTouch(MotionEvent event);
}
