/*
 * Declares the trackball hook; KeyAdapter declines every motion event.
 */
package com.yc.space.plugin;

import android.view.MotionEvent;

/**
 * Motion (trackball) role.
 */
public interface KeyListener {
	boolean handleMotion(MotionEvent event);
}
