/*
 * Builds the one device at startup and exposes it. init must run before getDevice or any instance
 * method, since they read the static instance that init sets. The instance methods pass screen
 * queries and lifecycle calls straight to that device.
 */
package com.yc.space.core;

import android.app.Activity;
import android.util.Log;

import com.yc.space.api.DeviceApi;
import com.yc.space.api.SurfaceUpdater;
import com.yc.space.plugin.midp.MidpDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.microedition.lcdui.Displayable;

/**
 * Loads the device: reads the asset device.properties, initializes the MidpDevice with it and
 * hands the device to the MIDP layer.
 */
public final class DisplayManager {
	public static DisplayManager instance;
	private final MidpDevice device;

	private DisplayManager(MidpDevice device) {
		this.device = device;
	}

	public static void init(Activity activity) {
		Properties properties = new Properties();
		try {
			InputStream in = activity.getAssets().open("device.properties");
			properties.load(in);
			in.close();
		} catch (IOException e) {
			// A missing or unreadable file is only logged; the device is still initialized with
			// whatever properties were loaded, possibly none.
			Log.w("DroidLib", "device.properties: " + e);
		}
		MidpDevice device = new MidpDevice();
		device.initialize(properties);
		instance = new DisplayManager(device);
	}

	public static DeviceApi getDevice() {
		return instance.device;
	}

	public SurfaceUpdater getScreen() {
		return device.getSurfaceUpdater();
	}

	public Displayable getCurrentDisplayable() {
		return device.getCurrentDisplayable();
	}

	/**
	 * Hides the screen and then pauses the device; resume undoes this with showScreen and then
	 * flushScreen.
	 */
	public void pause() {
		device.hideScreen();
		device.pause();
	}

	public void resume() {
		device.showScreen();
		device.flushScreen();
	}

	/**
	 * Only pauses the device; unlike pause it does not hide the screen.
	 */
	public void release() {
		device.pause();
	}
}
