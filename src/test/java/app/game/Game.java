package app.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.yc.space.core.DisplayManager;
import com.yc.space.core.Host;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The game as the tests drive it: started to its title the way the app starts, then run frame by
 * frame with its loop held between frames (the game's own start and stop), so that the test and
 * the game never run at once; keys and taps are sent the way Android sends them, between frames.
 */
final class Game {
	/** Starts the app afresh and waits for the title. */
	static void start() {
		Host.start();
		until(() -> GameState.mode == 2);
	}

	/** Lets the game run n frames. */
	static void ticks(int n) {
		int[] left = { n };
		until(() -> left[0]-- == 0);
	}

	/**
	 * Runs the game frame by frame until the condition holds, looking after each frame, so that no
	 * sight of a few frames is missed; fails after 1000 frames. Returns the frames run. The loop
	 * stays held afterwards, and the main looper's 10 ms pass after each frame.
	 */
	static int until(BooleanSupplier done) {
		CMIDlet.canvas.stop();
		int n = 0;
		for (; !done.getAsBoolean(); n++) {
			if (n == 1000) throw new AssertionError("the game did not get there");
			GameState.frameDelay = 10;
			// a start may come too late for the loop's first frame: then again
			for (long t = GameState.tickBase; GameState.tickBase == t;) {
				CMIDlet.canvas.start();
				CMIDlet.canvas.stop();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		return n;
	}

	/** The game's own loop runs again, with no help from the test: a tick comes within a few seconds. */
	static void runsByItself() {
		long tick = GameState.tickBase, end = System.currentTimeMillis() + 10000;
		while (GameState.tickBase == tick) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the game's loop does not run");
			Host.run(10);
		}
	}

	/** Presses and releases an Android key, then lets two frames pass. */
	static void key(int keyCode) {
		Host.press(keyCode);
		ticks(2);
	}

	/** Holds an Android key for n frames. */
	static void hold(int keyCode, int n) {
		Host.key(KeyEvent.ACTION_DOWN, keyCode);
		ticks(n);
		Host.key(KeyEvent.ACTION_UP, keyCode);
		ticks(1);
	}

	/** Presses and releases an Android key every two frames until the condition holds, looking after each frame. */
	static void pressUntil(int keyCode, BooleanSupplier done) {
		boolean[] press = { true };
		until(() -> {
			if (done.getAsBoolean()) return true;
			if (press[0]) Host.press(keyCode);
			press[0] = !press[0];
			return false;
		});
	}

	/** The colour of a pixel of the game's 600x360 screen. */
	static int pixel(int x, int y) {
		return DisplayManager.instance.getScreen().getBitmap().getPixel(x, y);
	}

	/** Taps the screen at (x, y), then lets two frames pass. */
	static void tap(int x, int y) {
		Host.touch(MotionEvent.ACTION_DOWN, x, y);
		Host.touch(MotionEvent.ACTION_UP, x, y);
		ticks(2);
	}

	/** The game screen (600x360) as the last frame left it. */
	static Bitmap screen() {
		return DisplayManager.instance.getScreen().getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	/** True when the game's screen shows about the colour argb at (x, y) (it keeps 5-6 bits a channel). */
	static boolean shows(int x, int y, int argb) {
		int p = pixel(x, y);
		for (int s = 0; s < 24; s += 8) {
			if (Math.abs((p >> s & 0xff) - (argb >> s & 0xff)) > 8) return false;
		}
		return true;
	}

	/** Holds an Android key until the condition holds, pressing it afresh as a scene change clears the keys. */
	static void walk(int keyCode, BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 400) throw new AssertionError("the hero did not get there");
			hold(keyCode, 5);
		}
	}

	/** Runs what between two frames, as a change the game makes itself between two ticks. */
	static void held(Runnable what) {
		CMIDlet.canvas.stop();
		what.run();
	}

	/** From a fresh start: a new game in slot 1, its story skipped, up to play in the first level. */
	static void newGame() {
		start();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		until(() -> GameState.mode == 15);
		key(KeyEvent.KEYCODE_0);
		until(() -> GameState.mode == 4);
	}
}
