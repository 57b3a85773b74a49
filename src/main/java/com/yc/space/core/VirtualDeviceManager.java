/*
 * Keeps static lists of key, touch, motion, gesture and draw listeners and feeds Android input and
 * draw calls to them. initVirtualDevice builds the plugin named by virtualdevice.class in
 * device.properties, or a ScreenScaler, starts it, and binds the shared instance as key and touch
 * listener of the screen view. Every add method except addDrawListener inserts at the front, so
 * the newest listener is asked first; key and touch dispatch stop at the first listener that
 * returns true. recycle empties all lists and unbinds the view.
 */
package com.yc.space.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.space.plugin.DisplayListener;
import com.yc.space.plugin.GestureListener;
import com.yc.space.plugin.KeyListener;
import com.yc.space.plugin.OrientationListener;
import com.yc.space.plugin.Plugin;
import com.yc.space.plugin.TouchListener;
import com.yc.space.plugin.display.ScreenScaler;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * VirtualDeviceManager creates the VirtualDevice plugin, binds key and touch
 * listeners to the display view and dispatches key, touch, motion and draw
 * events to the registered listeners.
 */
public final class VirtualDeviceManager implements View.OnKeyListener, View.OnTouchListener {
	public static String defaultDeviceName = "DefaultVirtualDevice";
	/**
	 * Stays null when creation fails, and key, motion and draw dispatch then do nothing.
	 */
	public static Plugin virtualDevice;
	private static final ArrayList keyListeners = new ArrayList();
	private static final ArrayList touchListeners = new ArrayList();
	private static final ArrayList motionListeners = new ArrayList();
	static final ArrayList gestureListeners = new ArrayList();
	private static final ArrayList drawListeners = new ArrayList();
	private static final VirtualDeviceManager instance = new VirtualDeviceManager();
	private View targetView;
	private GestureDetector gestureDetector;
	private DeviceGestureListener gestureListener;
	private SensorManager sensorManager;

	public static Plugin initVirtualDevice(Activity activity) {
		 
		Properties props = new Properties();
		if (activity != null) {
			try {
				// If resBase is null the path begins with the text null, the open fails and the
				// properties stay empty, which selects ScreenScaler.
				FileInputStream fis = new FileInputStream(YCActivity.resBase + "/res/raw/device.properties");
				props.load(fis);
			    fis.close();
			} catch (IOException e) {
				// a missing device file leaves the properties empty
			}
		} else {
			Log.w("VDManager", "Activity is null.");
		}

		try {
			if (false) {
				// nothing here declares IOException; this keeps the catch below legal
				throw new IOException();
			}

			// The named class needs a public no-arg constructor; one that is not a Plugin raises
			// ClassCastException, which none of the catches below handle.
			if (!props.isEmpty() && props.containsKey("virtualdevice.class")) {
				String className = props.getProperty("virtualdevice.class");
				virtualDevice = (Plugin)Class.forName(className).newInstance();
				Log.d("VDManager", "VirtualDevice " + className + " created.");
			} else {
				virtualDevice = ScreenScaler.class.newInstance();
				Log.d("VDManager", "Default VirtualDevice created.");
			}

			virtualDevice.onStart();
			Log.d("VDManager", "VirtualDevice initilized complete .");
		} catch (Resources.NotFoundException e) {
			Log.w("VDManager", e.toString());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.w("VDManager", e.toString());
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			Log.w("VDManager", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.w("VDManager", e.toString());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.w("VDManager", e.toString());
			e.printStackTrace();
		}

		// DisplayManager.init must have run so the screen exists; with no view nothing is bound
		// and the gesture detector stays null.
		instance.targetView = DisplayManager.instance.getScreen().getView();
		if (instance.targetView != null) {
			instance.targetView.setOnKeyListener(instance);
			Log.d("VDManager", "OnKeyListener is binded .");
			instance.targetView.setOnTouchListener(instance);
			Log.d("VDManager", "OnTouchListener is binded .");
			instance.gestureListener = new DeviceGestureListener();
			instance.gestureDetector = new GestureDetector(activity,
					instance.gestureListener);
			instance.gestureDetector.setIsLongpressEnabled(false);
			Log.d("VDManager", "GestureDetector is binded .");
			instance.sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		}

		return virtualDevice;
	}

	/**
	 * virtualDevice and the gesture detector are kept, so only a new initVirtualDevice rebinds the
	 * view.
	 */
	public static final void recycle() {
		drawListeners.clear();
		gestureListeners.clear();
		touchListeners.clear();
		motionListeners.clear();
		keyListeners.clear();
		if (instance.targetView != null) {
			instance.targetView.setOnKeyListener(null);
			instance.targetView
					.setOnTouchListener(null);
		}

		Log.d("VDManager", "VD Manager is recycled.");
	}

	/**
	 * Every draw listener runs, in registration order; none can stop the rest.
	 */
	public static void draw(Canvas canvas, Rect dest) {
		if (!drawListeners.isEmpty() && virtualDevice != null) {
			Iterator iterator = drawListeners.iterator();

			while (iterator.hasNext()) {
				OrientationListener listener = (OrientationListener)iterator.next();
				listener.draw(canvas, dest);
			}
		}

	}

	public static final void addKeyListener(DisplayListener listener) {
		// Example: adding A then B gives [B, A], so B sees each key first.
		keyListeners.add(0, listener);
	}

	public static final void addDrawListener(OrientationListener listener) {
		drawListeners.add(listener);
	}

	public static final void addTouchListener(GestureListener listener) {
		touchListeners.add(0, listener);
	}

	public static final void addGestureListener(TouchListener listener) {
		gestureListeners.add(0, listener);
	}

	public static final void addMotionListener(KeyListener listener) {
		motionListeners.add(0, listener);
	}

	/**
	 * Each motion listener gets the event, and the result is always false whatever they do.
	 */
	public static boolean dispatchMotion(MotionEvent event) {
		if (!motionListeners.isEmpty() && virtualDevice != null) {
			Iterator iterator = motionListeners.iterator();

			while (iterator.hasNext()) {
				KeyListener listener = (KeyListener) iterator.next();
				listener.handleMotion(event);
			}
		}

		return false;
	}

	/**
	 * Null entries are skipped; returns false when there are no listeners or no device, so the
	 * view falls back to its default key handling.
	 */
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		boolean handled = false;
		if (!keyListeners.isEmpty() && virtualDevice != null) {
			Iterator iterator = keyListeners.iterator();

			while (iterator.hasNext()) {
				DisplayListener listener = (DisplayListener) iterator.next();
				if (listener != null && listener.handleKey(keyEvent)) {
					handled = true;
					break;
				}
			}

			return handled;
		} else {
			return false;
		}
	}

	/**
	 * The gesture detector sees every event first, even when no touch listener is registered, and
	 * unlike key dispatch this path does not check virtualDevice.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		boolean handled = false;
		gestureDetector.onTouchEvent(motionEvent);
		if (!touchListeners.isEmpty()) {
			Iterator iterator = touchListeners.iterator();

			while (iterator.hasNext()) {
				GestureListener listener = (GestureListener) iterator.next();
				if (listener.handleTouch(motionEvent)) {
					handled = true;
					break;
				}
			}
		}

		return handled;
	}
}
