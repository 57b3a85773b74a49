package com.yc.space.plugin.display;

import android.view.KeyEvent;

import com.yc.space.api.DeviceApi;
import com.yc.space.core.DisplayManager;
import com.yc.space.plugin.DisplayListener;

import javax.microedition.lcdui.Canvas;

/**
 * Key role: turns the Android keys of the screen view into MIDP key codes for the device.
 * BACK is left to the activity, which asks whether to exit.
 */
public class TouchEventHandler implements DisplayListener {

	@Override
	public boolean handleKey(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		DeviceApi device = DisplayManager.getDevice();
		int code;
		// The soft keys have no Android mapping in the device; their codes are the ones the
		// device gives for GAME_A (KEY_SOFT_LEFT) and GAME_B (KEY_SOFT_RIGHT).
		if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT) {
			code = device.gameActionToKey(Canvas.GAME_A);
		} else if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
			code = device.gameActionToKey(Canvas.GAME_B);
		} else {
			code = device.androidKeyToKey(keyCode);
		}
		if (code == 0) {
			return false;
		}
		int action = event.getAction();
		ScreenScaler.lastKeyAction = action;
		// keyFlags remembers which keys are down, so a release without a press is not passed on.
		boolean tracked = keyCode < ScreenScaler.keyFlags.length;
		if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			if (tracked) {
				ScreenScaler.keyFlags[keyCode] = true;
			}
			device.pressKey(code);
		} else if (action == KeyEvent.ACTION_DOWN) {
			if (device.isKeyRepeatEvents()) {
				device.repeatKey(code);
			}
		} else if (action == KeyEvent.ACTION_UP && (!tracked || ScreenScaler.keyFlags[keyCode])) {
			if (tracked) {
				ScreenScaler.keyFlags[keyCode] = false;
			}
			device.releaseKey(code);
		}
		return true;
	}
}
