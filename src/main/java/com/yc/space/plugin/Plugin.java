package com.yc.space.plugin;

/**
 * A virtual-device plugin, started and stopped by VirtualDeviceManager.
 */
public interface Plugin {
	void onStart();

	void onStop();
}
