/*
 * Turns view touches into device pointer calls. Each touch position is shifted by ScreenScaler's
 * offset and divided by its scale, then the masked action picks the call. When the device reports
 * no touch screen, touches are left unconsumed.
 */
package com.yc.space.plugin.display;

import android.view.MotionEvent;

import com.yc.space.api.DeviceApi;
import com.yc.space.core.DisplayManager;
import com.yc.space.plugin.GestureListener;

/**
 * Touch role: scales the touches of the screen view back to the screen buffer and passes them
 * to the device as pointer events.
 */
public class Avatar implements GestureListener {

	@Override
	public boolean handleTouch(MotionEvent event) {
		DeviceApi device = DisplayManager.getDevice();
		if (!device.isTouchScreen()) {
			return false;
		}
		int index = event.getActionIndex();
		// With offsetX 40 and scaleX 2, a touch at view x 240 maps to buffer x (240 - 40) / 2 =
		// 100; the cast truncates toward zero.
		int x = (int) ((event.getX(index) - ScreenScaler.offsetX) / ScreenScaler.scaleX);
		int y = (int) ((event.getY(index) - ScreenScaler.offsetY) / ScreenScaler.scaleY);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				device.pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (device.isTouchDrag()) {
					device.pointerDragged(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture is sent as a release, so the device still sees the press end.
			case MotionEvent.ACTION_CANCEL:
				device.pointerReleased(x, y);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger is forwarded; a third or later finger, or the first
				// finger lifting while another stays down, is dropped.
				if (index == 1) {
					device.pointer2Pressed(x, y);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (index == 1) {
					device.pointer2Released(x, y);
				}
				break;
		}
		return true;
	}
}
