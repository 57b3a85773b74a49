package com.yc.space.core;

import com.yc.space.event.EventCallback;

import java.util.ArrayList;

/**
 * The runtime event hub: tells the registered callbacks of state updates and of a new current
 * displayable.
 */
public class EventDispatcher {
	public static final int UPDATE = 0;
	public static final int CURRENT_CHANGED = 1;
	private static final ArrayList callbacks = new ArrayList();

	public static synchronized void register(EventCallback callback) {
		callbacks.add(callback);
	}

	public static void update() {
		dispatch(UPDATE);
	}

	public static void notifyCurrentChanged() {
		dispatch(CURRENT_CHANGED);
	}

	public static synchronized void shutdown() {
		callbacks.clear();
	}

	private static void dispatch(int type) {
		Object[] list;
		synchronized (EventDispatcher.class) {
			list = callbacks.toArray();
		}
		for (int i = 0; i < list.length; i++) {
			((EventCallback) list[i]).onEvent(type);
		}
	}
}
