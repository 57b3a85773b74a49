package app.game;

import javax.microedition.lcdui.Canvas;

/**
 * Key state of the game as a bit mask: bits 0-3 up, down, left, right; 4-13 the digits 0-9; 14
 * '*'; 15 '#'; 16 left soft key; 17 right soft key; 18 fire. A key stays held from its press to
 * its release; a release takes effect at the end of the tick, so a tap shorter than a tick is
 * still seen once.
 */
public class InputHandler {
	public static int mode;
	private static int held;
	private static int released;
	private static int pressedNow;
	private static int pressedLast;
	private static int seen;

	/** The bit of a key id: 1-4 directions, 5 fire, 6 and 7 the soft keys, 48-57 digits, 42, 35. */
	static int bitOf(int id) {
		if (id >= 1 && id <= 4) return 1 << (id - 1);
		if (id >= Canvas.KEY_NUM0 && id <= Canvas.KEY_NUM9) return 1 << (id - 44);
		switch (id) {
			case Canvas.KEY_STAR: return 1 << 14;
			case Canvas.KEY_POUND: return 1 << 15;
			case 6: return 1 << 16;
			case 7: return 1 << 17;
			case 5: return 1 << 18;
		}
		return 0;
	}

	static synchronized void press(int id) {
		int bit = bitOf(id);
		held |= bit;
		released &= ~bit;
		pressedNow |= bit;
	}

	static synchronized void release(int id) {
		released |= bitOf(id);
	}

	/** Starts a tick: the presses since the last tick become this tick's new presses. */
	static synchronized void beginTick() {
		pressedLast = pressedNow;
		pressedNow = 0;
		seen = held;
	}

	/**
	 * Ends a tick: applies the releases, but those of keys pressed during this tick only at the
	 * next. Outside play the keys the tick saw are used up, so a press acts once on a menu.
	 */
	static synchronized void endTick(boolean play) {
		held &= ~released | pressedNow;
		released &= pressedNow;
		if (!play) held &= ~seen;
	}

	public static synchronized boolean isPressed(int mask) {
		return (held & mask) != 0;
	}

	public static synchronized boolean isAnyPressed() {
		return held != 0;
	}

	public static boolean anyKeyPressed() {
		return isAnyPressed();
	}

	/** True when a key was newly pressed since the last tick. */
	public static synchronized boolean hasInput() {
		return pressedLast != 0;
	}

	public static synchronized void clear() {
		held = 0;
		released = 0;
		pressedNow = 0;
		pressedLast = 0;
	}

	public static void reset() {
		clear();
	}
}
