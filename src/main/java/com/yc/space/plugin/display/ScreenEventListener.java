package com.yc.space.plugin.display;

import com.yc.space.event.EventCallback;

/**
 * Marks the scaler ready once the runtime reports its first event.
 */
public class ScreenEventListener implements EventCallback {
	public ScreenEventListener(ScreenScaler scaler) {
	}

	@Override
	public void onEvent(int type) {
		ScreenScaler.ready = true;
	}
}
