package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * An effect animation drawn where it is told: action animId of pack res. repeat -1 loops, a
 * positive repeat plays that many times and then stops drawing, 0 loops and counts as done.
 */
public final class Caption {
	public short res;
	public short animId;
	public int x;
	public int y;
	public boolean mirrored;
	public int repeat;
	private final short[] cursor = new short[2];
	private boolean done;

	public Caption(short res, short animId, int x, int y, int repeat) {
		this.res = res;
		this.animId = animId;
		this.x = x;
		this.y = y;
		this.repeat = repeat;
	}

	/** Draws the current frame at (x, y) on screen and steps it. */
	public void draw(Graphics g, int x, int y) {
		Animation a = res >= 0 && res < GameState.animations.length ? GameState.animations[res] : null;
		if (done || a == null) return;
		a.draw(g, animId, cursor[0], x, y, mirrored);
		if (a.advanceFrame(animId, cursor) && repeat > 0 && --repeat == 0) {
			done = true;
		}
	}

	public boolean isDone() {
		return done || repeat == 0;
	}

	public void reset() {
		cursor[0] = 0;
		cursor[1] = 0;
		done = false;
	}
}
