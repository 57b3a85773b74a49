package com.yc.space.core.screen;

import com.yc.space.api.SurfaceUpdater;
import com.yc.space.core.DisplayManager;

/**
 * The screen of the DisplayManager, for the virtual device.
 */
public final class ScreenManager {
	public static SurfaceUpdater getScreen() {
		return DisplayManager.instance.getScreen();
	}

	/** Touch input is on when the device has a touch screen. */
	public static boolean isGestureEnabled() {
		return DisplayManager.getDevice().isTouchScreen();
	}
}
