package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Object that walks to a target point and spawns a missile group when its
 * current tile is of kind 7.
 */
public final class WanderingMonster extends GameObject
{
	/** Animation index for each state. */
	public static final short[][] STATE_SPRITES = {
		/* state 0: */ { 0 },
		/* state 1: */ { 1 },
		/* state 2: */ { 0 },
		/* state 3: */ { 3 },
		/* state 4: */ { 4 },
		/* state 5: */ { 5 },
		/* state 6: */ { 6 },
		/* state 7: */ { 7 },
		/* state 8: */ { 8 },
		/* state 9: */ { 10 },
		/* state 10: */ { 11 },
		/* state 11: */ { 12 },
		/* state 12: */ { 13 },
		/* state 13: */ { 14 },
		/* state 14: */ { 15 },
	};

	byte walkDirection = 0;

	@Override
	public final void updateFrame() {
		if(attrs[3] == 100)
		{
			// State 100 (walking) reuses the sprite for state 1.
			super.setFrame(STATE_SPRITES[1][0]);
		} else {
			// Any state other than 100 must be below 15, or this index is out of bounds.
			super.setFrame(STATE_SPRITES[attrs[3]][0]);
		}
	}

	@Override
	public final void paint(Graphics g, int sx, int sy) {
		Animation anim = getAnimation();
		if (anim == null)
			return;
		boolean hFlip;
		// An attrs array of 16 or fewer entries has no facing slot, so flag 1 decides the flip
		// instead.
		if (attrs.length > 16)
			hFlip = attrs[16] == 0;
		else
			hFlip = hasFlag(1);
		anim.draw(g, attrs[7], frameState[0], sx, sy, hFlip);
		if (!hasFlag(8192))
			drawHud(g, sx, sy - 50);
	}

	@Override
	public final boolean takeDamage(GameObject projectile, int damage) {
		return false;
	}

	@Override
	public final void init() {
		setStats(new short[14]);
		stats[1] = (short) getSpeed();

		// attrs[16] is kept as the opposite of flag 1, which matches the flag-based flip used in
		// paint.
		if (attrs.length > 16) {
			if(hasFlag(1))
				attrs[16] = 0;
			else
				attrs[16] = 1;
		}
	}

	@Override
	public final byte[][] getFrames() {
		return null;
	}

	@Override
	public final boolean isSolid() {
		return false;
	}

	@Override
	public final boolean update() {
		
		if (isNewFrame()) {
			if (getFrameSpeed() != 0)
				stats[1] = (short) getFrameSpeed();
			// A tile of kind 7 spawns missile group 32 plus that tile's index, once per turn
			// start.
			if (GameState.levels[attrs[6]].lookup(attrs[7], frameState[0]) == 7) {
				int tIdx = GameState.levels[attrs[6]].indexOf(attrs[7], frameState[0]);
				Missile.spawnGroup((short) (tIdx + 32), this);
			}
		}
		if (!isPaused()) {
			switch (attrs[3]) {
			// Only state 100 moves; the fall-through into default has no effect.
			case 100:
				walkToTarget();
			default:
				break;
		}
			
		}
		return false;
	}

	@Override
	public final void walkToTarget() {
		walkDirection = 1;
		if (attrs[8] < targetX)
			walkDirection = 1;
		else if (attrs[8] > targetX)
			walkDirection = 0;
		else if (attrs[9] < targetY)
			walkDirection = 3;
		else if (attrs[9] > targetY)
			walkDirection = 2;
		if (walkDirection != attrs[15]) {
			setDirection(walkDirection);
		}
		facing = facingFor(walkDirection);
		resetAnimation();
		// The movement step is fixed at 8 each tick while walking.
		stats[1] = 8;
		if (!move(attrs[15], 0, 0))
			++stuckCount;
		switch (attrs[15]) {
			case 0:
				if (lastX < targetX)
					attrs[8] = (short) targetX;
				break;
			case 1:
				if (lastX > targetX)
					attrs[8] = (short) targetX;
				break;
			case 2:
				if (lastY < targetY)
					attrs[9] = (short) targetY;
				break;
			case 3:
				if (lastY > targetY)
					attrs[9] = (short) targetY;
				break;
		}
		// The walk ends after four failed moves or on arrival; either way the object goes idle
		// facing nextState.
		if (stuckCount >= 4 || (attrs[8] == targetX && attrs[9] == targetY)) {
			setState((short) 0);
			setDirection(nextState);
			facing = facingFor(nextState);
			resetAnimation();
			if (hasFlag(2048)) {
				clearFlag(2048);
				--pendingCount;
			}
		}
	}
}
