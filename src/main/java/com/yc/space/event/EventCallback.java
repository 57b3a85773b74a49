package com.yc.space.event;

/**
 * Callback of the runtime event hub (EventDispatcher).
 */
public interface EventCallback {
	/** type is EventDispatcher.UPDATE or EventDispatcher.CURRENT_CHANGED. */
	void onEvent(int type);
}
