/*
 * Drives the runtime through the launcher activity the way a device does, checking what reaches
 * TestMidlet's recording canvas, the dialogs shown and the intents started. Each test calls
 * Host.start first to clear the statics Robolectric carries over. Most then load TestMidlet
 * through show, so that keys, touches and notifications end up in the canvas's events list.
 * Covered are key and touch mapping, the back-key exit dialog, platform requests, alert timeouts,
 * activity recreation, callSerially and the gesture detector.
 */
package com.yc.space.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.game.GameState;

import com.yc.space.plugin.midp.MidpDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import yc.game.szly.appyd.JLZGActivuty;

@RunWith(MidpRunner.class)
@Config(qualifiers = "w1200dp-h720dp-land")
public class RuntimeTest {

	@Test
	public void launcherStartsTheDeviceAndTheManifestMidlet() {
		JLZGActivuty activity = Host.start();
		assertSame(activity, JLZGActivuty.instance);
		// The MIDP screen buffer stays 600x360 even though the window is 1200dp wide.
		Bitmap screen = DisplayManager.instance.getScreen().getBitmap();
		assertEquals(600, screen.getWidth());
		assertEquals(360, screen.getHeight());
		assertTrue(GameState.soundOn);
		assertEquals("app.game.CMIDlet", MidletManager.getInstance().currentMidletClass);

		TestMidlet.show();
		View view = Host.screen();
		// The view must be current and focused, because Host.key sends keys to the activity's
		// window and so to the focused view.
		assertSame(view, activity.getCurrentView());
		assertTrue(view.isShown());
		assertTrue(view.isFocused());
	}

	@Test
	public void keysAndTouchesReachTheCanvas() {
		Host.start();
		TestMidlet.Screen canvas = TestMidlet.show();
		// Android key, MIDP code, game action
		int[][] keys = {{KeyEvent.KEYCODE_DPAD_UP, -1, Canvas.UP}, {KeyEvent.KEYCODE_DPAD_DOWN, -2, Canvas.DOWN},
				{KeyEvent.KEYCODE_DPAD_LEFT, -3, Canvas.LEFT}, {KeyEvent.KEYCODE_DPAD_RIGHT, -4, Canvas.RIGHT},
				{KeyEvent.KEYCODE_DPAD_CENTER, -5, Canvas.FIRE}, {KeyEvent.KEYCODE_SOFT_LEFT, -6, Canvas.GAME_A},
				{KeyEvent.KEYCODE_SOFT_RIGHT, -7, Canvas.GAME_B}, {KeyEvent.KEYCODE_ENTER, -6, Canvas.GAME_A},
				{KeyEvent.KEYCODE_5, 53, 0}, {KeyEvent.KEYCODE_STAR, 42, 0}, {KeyEvent.KEYCODE_POUND, 35, 0}};
		// For each row the canvas must log exactly one press and one release with the MIDP code,
		// and getGameAction must map that code back. While the key is held, getKeyStates has bit 1
		// << action set: UP (1) gives 2, and keys without a game action give 0. ENTER shares -6
		// and GAME_A with SOFT_LEFT.
		for (int[] key : keys) {
			canvas.events.clear();
			Host.key(KeyEvent.ACTION_DOWN, key[0]);
			int held = canvas.getKeyStates();
			Host.key(KeyEvent.ACTION_UP, key[0]);
			assertEquals(Arrays.asList("pressed " + key[1], "released " + key[1]), canvas.events);
			assertEquals(key[2], canvas.getGameAction(key[1]));
			assertEquals(key[2] == 0 ? 0 : 1 << key[2], held);
		}

		// the view is twice the screen buffer
		canvas.events.clear();
		// View pixels are halved into canvas pixels: 200,100 becomes 100,50.
		Host.touch(MotionEvent.ACTION_DOWN, 200, 100);
		Host.touch(MotionEvent.ACTION_MOVE, 400, 300);
		Host.touch(MotionEvent.ACTION_UP, 400, 300);
		assertEquals(Arrays.asList("pointerPressed 100,50", "pointerDragged 200,150", "pointerReleased 200,150"), canvas.events);
	}

	@Test
	public void backAsksToExitAndNoResumes() {
		Host.start();
		TestMidlet.Screen canvas = TestMidlet.show();
		// Cleared so that only the notifications caused by the back key and the dialog answer
		// remain.
		canvas.events.clear();
		Host.press(KeyEvent.KEYCODE_BACK);
		// Back pauses the MIDlet while the exit dialog shows; answering no resumes it, and the
		// canvas sees hideNotify then showNotify.
		assertTrue(MidletManager.getInstance().isPaused());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(MidletManager.getInstance().isPaused());
		assertEquals(Arrays.asList("hideNotify", "showNotify"), canvas.events);
	}

	@Test
	public void platformRequestOpensHttpAndTel() throws Exception {
		JLZGActivuty activity = Host.start();
		TestMidlet.show();
		// http opens ACTION_VIEW with the same URI, tel opens ACTION_DIAL, and any other scheme
		// such as mailto throws ConnectionNotFoundException.
		assertTrue(TestMidlet.midlet.platformRequest("http://localhost/more"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/more", intent.getDataString());
		TestMidlet.midlet.platformRequest("tel:10086");
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		try {
			TestMidlet.midlet.platformRequest("mailto:a@b");
			fail("mailto");
		} catch (ConnectionNotFoundException expected) {
		}
	}

	@Test
	public void alertClosesAfterItsTimeout() {
		Host.start();
		TestMidlet.Screen canvas = TestMidlet.show();
		Alert alert = new Alert("Note", "Saved", null, AlertType.INFO);
		alert.setTimeout(1000);
		Display.getDisplay(TestMidlet.midlet).setCurrent(alert);
		Host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Showing the alert leaves the canvas as the current displayable.
		assertSame(canvas, Display.getDisplay(TestMidlet.midlet).getCurrent());
		// the longer of its timeout and the default timeout (2000 ms)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(dialog.isShowing());
		// With a 1000 ms timeout the alert is still open at 1500 ms and closed by 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anActivityCreatedAgainTakesOverTheRuntime() {
		JLZGActivuty first = Host.start();
		TestMidlet.show();
		// A recreated activity must replace the old one both in YCActivity and in the
		// MidletManager host.
		Host.controller.recreate();
		Host.idle();
		JLZGActivuty second = Host.controller.get();
		assertNotSame(first, second);
		assertSame(second, YCActivity.currentActivity);
		assertSame(second, MidletManager.getInstance().getHost().getActivity());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void keysReachTheCanvasWhenTheDeviceHasNoHardSoftKeys() throws Exception {
		Host.start();
		TestMidlet.Screen canvas = TestMidlet.show();
		Field field = MidpDevice.class.getDeclaredField("keyCodes");
		field.setAccessible(true);
		Map<String, Integer> keyCodes = (Map<String, Integer>) field.get(null);
		// Both hard soft-key entries are dropped from the static map, which Host.reset does not
		// rebuild, so the finally block must put them back or later tests would run without them.
		Integer left = keyCodes.remove("KEY_SOFT_HARD_LEFT"), right = keyCodes.remove("KEY_SOFT_HARD_RIGHT");
		try {
			canvas.events.clear();
			Host.press(KeyEvent.KEYCODE_DPAD_UP);
			// ENTER is the hard left soft key: the device has none
			Host.press(KeyEvent.KEYCODE_ENTER);
			// Only DPAD_UP arrives; without the hard left soft key, ENTER reaches the canvas as
			// nothing.
			assertEquals(Arrays.asList("pressed -1", "released -1"), canvas.events);
		} finally {
			keyCodes.put("KEY_SOFT_HARD_LEFT", left);
			keyCodes.put("KEY_SOFT_HARD_RIGHT", right);
		}
	}

	@Test
	public void callSeriallyRunsEachInTurnOnTheEventThread() {
		Host.start();
		TestMidlet.show();
		List<String> ran = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			// An effectively final copy for the lambda.
			int n = i;
			Display.getDisplay(TestMidlet.midlet).callSerially(() -> {
				// The list is locked in case a runnable runs off the main thread; the expected
				// result is all three on the main looper, in the order they were queued.
				synchronized (ran) {
					ran.add(n + (Looper.myLooper() == Looper.getMainLooper() ? " on the event thread" : " elsewhere"));
				}
			});
		}
		Host.idle();
		synchronized (ran) {
			assertEquals(Arrays.asList("1 on the event thread", "2 on the event thread", "3 on the event thread"), ran);
		}
	}

	@Test
	public void touchesOfTheScreenReachTheGestureDetector() throws Exception {
		JLZGActivuty activity = Host.start();
		TestMidlet.show();
		List<String> gestures = new ArrayList<>();
		Field field = VirtualDeviceManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		// The device manager's detector is replaced through reflection, so the test can record
		// which gestures the touches of the screen view produce.
		Host.setField(VirtualDeviceManager.class, field.get(null), "gestureDetector",
				new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						gestures.add("down");
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						gestures.add("scroll");
						return true;
					}
				}));
		Host.touch(MotionEvent.ACTION_DOWN, 200, 100);
		Host.touch(MotionEvent.ACTION_MOVE, 400, 300);
		Host.touch(MotionEvent.ACTION_UP, 400, 300);
		// A move of 200,200 view pixels counts as a scroll after the down.
		assertEquals(Arrays.asList("down", "scroll"), gestures);
	}
}
