package com.yc.space.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.space.plugin.display.ScreenScaler;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.lcdui.Display;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import yc.game.szly.appyd.JLZGActivuty;

/**
 * The host for tests and Play: starts the launcher on Robolectric with the runtime's statics
 * reset, runs the main looper, and sends keys and touches the way Android does (keys to the
 * activity's window and so to the focused view, touches to the screen view).
 */
public final class Host {
	public static ActivityController<JLZGActivuty> controller;
	public static JLZGActivuty activity;

	/** Resets the runtime, gives MediaPlayer its media (the host's part) and starts the launcher. */
	public static JLZGActivuty start() {
		reset();
		// ten minutes long: Robolectric doubles a looping player's events at each loop, flooding the main looper
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		controller = Robolectric.buildActivity(JLZGActivuty.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Robolectric keeps statics between tests: drop the MIDlet, the singletons and the listeners. */
	static void reset() {
		MidletManager.getInstance().destroyApp();
		setField(MidletManager.class, null, "instance", null);
		setField(Display.getCurrentDisplayAccess().getClass(), Display.getCurrentDisplayAccess(), "current", null);
		YCActivity.currentActivity = null;
		EventDispatcher.shutdown();
		VirtualDeviceManager.recycle();
		ScreenScaler.smoothScale = false;
	}

	static void setField(Class<?> type, Object target, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends the running MIDlet (the game), then loads and starts one the way the manifest's MIDlet is. */
	public static void loadMidlet(String className) {
		MidletManager.getInstance().destroyApp();
		MidletManager.getInstance().loadMidlet(className);
		idle();
	}

	public static View screen() {
		return DisplayManager.instance.getScreen().getView();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads run for ms of real time while the main looper keeps pace. */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	public static void key(int action, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
		idle();
	}

	public static void press(int keyCode) {
		key(KeyEvent.ACTION_DOWN, keyCode);
		key(KeyEvent.ACTION_UP, keyCode);
	}

	/** A touch at view pixels of the screen view. */
	public static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		screen().dispatchTouchEvent(event);
		event.recycle();
		idle();
	}
}
