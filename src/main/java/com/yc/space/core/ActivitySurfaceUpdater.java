package com.yc.space.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.yc.space.api.DirtyRect;
import com.yc.space.api.SurfaceUpdater;
import com.yc.space.plugin.display.ScreenScaler;

/**
 * The view that shows the screen buffer; the virtual device draws the buffer into it and gets
 * its key and touch events.
 */
public class ActivitySurfaceUpdater extends View implements SurfaceUpdater {
	public static Bitmap screenBitmap;

	public ActivitySurfaceUpdater(Activity activity) {
		super(activity);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public void update(DirtyRect region) {
		// The view shows the buffer scaled, so the whole view is redrawn for any region.
		postInvalidate();
	}

	@Override
	public boolean isReady() {
		return screenBitmap != null;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public Bitmap getBitmap() {
		return screenBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		VirtualDeviceManager.draw(canvas, ScreenScaler.destRect);
	}
}
