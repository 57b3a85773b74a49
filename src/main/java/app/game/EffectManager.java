package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Effects on the play screen. Slots 0-8 are kept for effects that are tested by number (0 level
 * up, 2 flash, 5 critical hit, 8 status hit); the rest take hit sparks and digits as they come.
 * An effect sits at a screen point, a world point, or on an actor.
 */
public final class EffectManager {
	public static final EffectManager[] slots = new EffectManager[24];
	/** 5 stuns the hero while it plays in slot 8. */
	public int kind;
	final Caption caption;
	private final GameObject follow;
	private final boolean world;

	private EffectManager(short res, short anim, int x, int y, GameObject follow, boolean world, int loops, int kind) {
		caption = new Caption(res, anim, x, y, loops);
		this.follow = follow;
		this.world = world;
		this.kind = kind;
	}

	public boolean isDone() {
		return caption.isDone();
	}

	public boolean isFinished() {
		return isDone();
	}

	private static void put(int slot, EffectManager e) {
		if (slot < 0) {
			for (slot = 9; slot < slots.length - 1 && slots[slot] != null && !slots[slot].isDone(); slot++) {
			}
		}
		slots[slot] = e;
	}

	/** An effect in a numbered slot, played loops times at a screen point or on an actor. */
	public static void attachToActor(byte slot, short res, short anim, int sx, int sy, GameObject follow, byte loops) {
		put(slot, new EffectManager(res, anim, sx, sy, follow, false, loops, 0));
	}

	public static void playOn(byte slot, short res, short anim, int sx, int sy, GameObject follow, byte loops) {
		attachToActor(slot, res, anim, sx, sy, follow, loops);
	}

	public static void spawnAttached(byte slot, short res, short anim, int sx, int sy, GameObject follow, byte loops) {
		attachToActor(slot, res, anim, sx, sy, follow, loops);
	}

	/** A status effect in slot 8 at a screen point, played duration times, of the given kind. */
	public static void playTimed(short res, short anim, int sx, int sy, byte duration, byte kind) {
		put(8, new EffectManager(res, anim, sx, sy, null, false, duration, kind));
	}

	public static void playAt(short res, short anim, int sx, int sy, byte duration, byte kind) {
		playTimed(res, anim, sx, sy, duration, kind);
	}

	/** A hit spark at a world point, played once. */
	public static void playWorld(short res, short anim, int wx, int wy) {
		put(-1, new EffectManager(res, anim, wx, wy, null, true, 1, 0));
	}

	public static void spawnHit(short res, short anim, int wx, int wy) {
		playWorld(res, anim, wx, wy);
	}

	/** An effect fixed to the screen, played once. */
	public static void playScreen(short res, short anim, int sx, int sy) {
		put(-1, new EffectManager(res, anim, sx, sy, null, false, 1, 0));
	}

	public static void spawnScreen(short res, short anim, int sx, int sy) {
		playScreen(res, anim, sx, sy);
	}

	public static void spawnDigit(short res, short glyph, int sx, int sy) {
		playScreen(res, glyph, sx, sy);
	}

	public static void showNumber(short res, short glyph, int sx, int sy) {
		playScreen(res, glyph, sx, sy);
	}

	/** The critical-hit effect in slot 5 at a world point. */
	public static void spawnCritical(short res, short anim, int wx, int wy) {
		put(5, new EffectManager(res, anim, wx, wy, null, true, 1, 0));
	}

	/** Draws and steps every effect; finished ones are dropped. */
	static void drawAll(Graphics g) {
		for (int i = 0; i < slots.length; i++) {
			EffectManager e = slots[i];
			if (e == null) continue;
			int x = e.caption.x, y = e.caption.y;
			if (e.follow != null) {
				x = e.follow.attrs[8] - GameState.cameraX;
				y = e.follow.attrs[9] - GameState.cameraY;
			} else if (e.world) {
				x -= GameState.cameraX;
				y -= GameState.cameraY;
			}
			e.caption.draw(g, x, y);
			if (e.isDone()) slots[i] = null;
		}
	}
}
