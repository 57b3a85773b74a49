package com.yc.space.plugin.display;

import android.view.MotionEvent;

import com.yc.space.plugin.KeyListener;

/**
 * Motion (trackball) role; the game takes no trackball input.
 */
public class KeyAdapter implements KeyListener {

	@Override
	public boolean handleMotion(MotionEvent event) {
		return false;
	}
}
