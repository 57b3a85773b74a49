package com.yc.space.plugin;

import java.util.Properties;

/**
 * The device's lifecycle, driven by DisplayManager.
 */
public interface PluginDevice {
	void initialize(Properties properties);

	void pause();
}
