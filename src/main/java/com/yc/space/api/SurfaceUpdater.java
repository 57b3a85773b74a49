package com.yc.space.api;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Pushes the MIDP screen buffer to the Android view.
 */
public interface SurfaceUpdater {
	/** Redraws the view; a null region means the whole screen. */
	void update(DirtyRect region);

	boolean isReady();

	View getView();

	Bitmap getBitmap();
}
