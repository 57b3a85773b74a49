package app.game;

/** Running game timers in milliseconds, by timer id. */
public final class Clock {
	public static final int[] timers = new int[4];

	public static void advance(byte id, int ms) {
		timers[id] += ms;
	}
}
