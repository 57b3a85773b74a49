/*
 * A monster driven by a state number in attrs[3], with every transition going through setState.
 * init loads stats from attrs and starts in chase (2) or idle (0). update advances stateTicks each
 * tick and dispatches on the state. takeDamage and chaseTarget switch states, and hitTargets
 * delivers this monster's stats[6] damage to the player and to active objects on attack frames.
 * After dying (6) it leaves (7), walking off until it is past the level bounds and flagged 8192.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class ChaserMonster extends GameObject
{
	/**
	 * Row n holds the frame that updateFrame passes to setFrame for state n; state 100 has no row
	 * and is handled on its own.
	 */
	public static final short[][] STATE_FRAMES = {
			// state 0: idle
			{ 0 },
			// state 1: woken
			{ 1 },
			// state 2: chase
			{ 2 },
			// state 3: attack
			{ 3 },
			// state 4: hurt
			{ 4 },
			// state 5: hurt
			{ 5 },
			// state 6: dying
			{ 1 },
			// state 7: leaving
			{ 6 },
			// state 8: hit reaction
			{ 7 }
	};

	// stats[1] = movement step
	// stats[2] = hp
	// stats[3] = max hp
	// stats[6] = damage dealt to targets
	// stats[13] = chance of hit reaction state 8
	// stats[14] = 0 to start in chase state
	boolean hasTarget = false;

	@Override
	public final void updateFrame() {
		// State 100 uses frame 2, and any other state at or beyond the table length leaves the
		// current frame unchanged.
		if (attrs[3] == 100) {
			super.setFrame((short) 2);
		} else if (attrs[3] < STATE_FRAMES.length) {
			super.setFrame(STATE_FRAMES[attrs[3]][0]);
		}
	}

	@Override
	public final void paint(Graphics g, int sx, int sy) {
		Animation anim = getAnimation();
		if (anim == null) return;
		// A attrs[16] value of 0 means the sprite is drawn flipped horizontally.
		boolean hFlip = (attrs[16] == 0);
		anim.draw(g, attrs[7], frameState[0], sx, sy, hFlip);
		// The HUD is skipped once flag 8192 is set, which is the flag update sets when the leaving
		// monster passes the bounds.
		if (!hasFlag(8192))
			drawHud(g, sx, sy - 50);
	}

	@Override
	public final void setState(short st) {
		previousState = attrs[3];
		attrs[3] = st;
		stateTicks = 0;
		resetAnimation();
		updateDirection();
		updateFrame();
		// Every state change reloads the movement step from getSpeed(), so any step value set
		// before the change is lost.
		stats[1] = (short) getSpeed();
	}

	@Override
	public final void applyPath(short[] tiles) {
		super.applyPath(tiles);
	}

	@Override
	public final boolean takeDamage(GameObject attacker, int rawDamage) {
		boolean consumed = true;
		// A flagged object returns false and takes no damage; otherwise the hit counts as consumed
		// even when stats[2] is already negative and nothing is subtracted.
		if (hasFlag(8192))
			consumed = false;
		else if (stats[2] >= 0) {
			// Damage comes from the attacker's stats[6], not from rawDamage, which is never read.
			stats[2] -= attacker.stats[6];
			if (stats[2] <= 0)
				setState((short) 6);
			else {
				// A hit while idle only wakes the monster; in other states it first turns toward
				// the attacker's x, then picks state 8, 4 or 5.
				if (attrs[3] == 0)
					setState((short) 1);
				else {
					direction = directionTo(attrs[8], attacker.attrs[8]);
					updateDirection();
					// stats[13] is a percentage: a value of 25 gives a one-in-four chance of the
					// hit-reaction state.
					if (MathUtil.chance(stats[13], 100))
						setState((short) 8);
					else if (attacker.hitType() < 2)
						setState((short) 4);
					else
						setState((short) 5);
				}
			}
		}
		return consumed;
	}

	@Override
	public final void init() {
		setStats(new short[15]);
		direction = attrs[15];
		facing = attrs[16];
		stats[6] = attrs[22];
		stats[2] = attrs[21];
		stats[3] = stats[2];
		stats[13] = attrs[23];
		stats[14] = attrs[24];
		// setState runs last because it reads the state fields and sets stats[1].
		if (stats[14] == 0)
			setState((short) 2);
		else
			setState((short) 0);
	}

	@Override
	public final byte[][] getFrames() {
		return null;
	}

	@Override
	public final boolean isSolid() {
		// Hurt states 4 and 5 stay solid only for their first 3 ticks: with currentTick() -
		// startTick() at 2 the object is solid, and at 3 it is not.
		if (((stats != null && stats[2] == -1)
				|| !hasFlag(16)
				|| !hasFlag(8)
				|| hasFlag(8192)
				|| attrs[3] == 7
				|| attrs[3] == 1
				|| attrs[3] == 6
				|| ((attrs[3] == 4)
						&& currentTick() - startTick() >= 3) ||
				((attrs[3] == 5)
						&& (currentTick() - startTick()) >= 3)))
			return false;
		return true;
	}

	private void idleTurn() {
		if (isAnimationDone())
			setState((short) 2);
		// Hurt states keep sliding along attrs[15] by stats[1] until the animation ends, then
		// resume chasing.
		move(attrs[15], stats[1], stats[1]);
	}

	// Hits the player and other targets that overlap this object's attack box.
	private boolean hitTargets() {
		// hasTarget is cleared first and set by any landed hit; update reads it on the next new
		// frame to hold frameState[1].
		hasTarget = false;
		short[] myBox = getAttackBox();
		if (GameState.player != null) {
			if (!GameState.player.hasFlag(8192)
					&& GameState.player.isSolid()
					&& canAttack(GameState.player)) {
				short[] hBox = GameState.player.getBodyBox();
				if (MathUtil.intersects(myBox, hBox)) {
					GameState.player.direction = directionTo(GameState.player.attrs[8], attrs[8]);
					// The player is put into state 26 before the hit is applied, so takeDamage sees the
					// new state.
					GameState.player.setState((short) 26);
					GameState.player.takeDamage(this, 0);
					hasTarget = true;
				}
			}
		}
		// Every active object is tested, but only Enemy and Brawler instances are hit, and only
		// Enemy is also put into state 12.
		for (int i = 0; i < GameState.activeCount; ++i) {
			GameObject e = GameState.findObject(GameState.objectIds[i]);
			if (e == null)
				continue;
			if (!e.hasFlag(8192)
					&& e.isSolid()
					&& canAttack(e)) {
				short[] hBox = e.getBodyBox();
				if (MathUtil.intersects(myBox, hBox)) {
					if (e instanceof Enemy) {
						e.direction = directionTo(e.attrs[8], attrs[8]);
						e.setState((short) 12);
						e.takeDamage(this, 200);
						hasTarget = true;
					}
					if (e instanceof Brawler) {
						e.direction = directionTo(e.attrs[8], attrs[8]);
						e.takeDamage(this, 200);
						hasTarget = true;
					}
				}
			}
		}
		return hasTarget;

	}

	@Override
	public final boolean update() {
		if (!isPaused()) {
			// stateTicks restarts at 0 on every setState, so chaseTarget's stateTicks > 3 check
			// delays movement after each state change.
			++stateTicks;
			if (isNewFrame())
				updateFrameOffset();
			switch (attrs[3]) {
				case 1:
					if (isAnimationDone())
						setState((short) 2);
					break;
				case 2:
					chaseTarget();
					break;
				case 3:
					if (isNewFrame() && isAttackFrame()) {
						// Effect 2 with 1200 fires only when the level lookup for this animation
						// frame is greater than 1.
						if (GameState.levels[attrs[6]].lookup(attrs[7], frameState[0]) > 1) {
							GameState.triggerEffect(2, 1200);
						}
						hitTargets();
					}
					if (isAnimationDone())
						setState((short) 2);
					move(attrs[15], stats[1], stats[1]);
					break;
				case 5:
					idleTurn();
					break;
				case 4:
					idleTurn();
					break;
				case 6:
					if (isAnimationDone())
						setState((short) 7);
					break;
				case 100:
					walkToTarget();
					break;
				case 7:
					facing = 0;
					direction = 0;
					resetAnimation();
					updateDirection();
					move(attrs[15], stats[1], stats[1]);
					// Each tick in state 7 forces direction 0. Once x is more than 40 beyond
					// either bound, flag 8192 is set and flags 16 and 8 are cleared, which makes
					// isSolid false.
					if (attrs[8] < GameState.bounds[0] - 40
							|| attrs[8] > GameState.bounds[2] + 40) {
						setFlag(8192);
						clearFlag(16);
						clearFlag(8);
					}
					break;
				case 8:
					if (isAnimationDone())
						setState((short) 2);
					break;
			}
			// frameState[1] advances only on new frames with no landed hit, so a hit holds the
			// frame offset for one frame.
			if (isNewFrame()) {
				if (!hasTarget)
					frameState[1] += frameStep();
				hasTarget = false;
			}
		}
		return false;
	}

	@Override
	public final void chaseTarget() {
		if (isNewFrame() && isAttackFrame())
			hitTargets();
		if (stateTicks>3)
			move(attrs[15], stats[1], stats[1]);

		// playerBox is 10 wide and 20 tall above the player's y, and burstBox is 30 by 20 around
		// the monster. Because && binds tighter than ||, overlap gives a 10% chance of attack,
		// plus a separate 1% chance every tick regardless of distance.
		final short[] playerBox = new short[] {
				(short) (GameState.player.attrs[8] -
						5),
				(short) (GameState.player.attrs[9] - 20),
				(short) (GameState.player.attrs[8] + 5),
				GameState.player.attrs[9] };
		final short[] burstBox = new short[] {
				(short) (attrs[8] - 15),
				(short) (attrs[9] - 10),
				(short) (attrs[8] + 15),
				(short) (attrs[9] + 10) };
		if (MathUtil.intersects(playerBox, burstBox) && MathUtil.chance(10, 100)
				|| MathUtil.chance(1, 100)) {
			setState((short) 3);
		}
		// Past 20 beyond the left bound it turns to direction 1, and past 20 beyond the right
		// bound to direction 0, snapping y to the player's y.
		if (stats[1] > 0) {
			if (attrs[8] < GameState.bounds[0] - 20) {
				facing = 1;
				direction = 1;
				resetAnimation();
				updateDirection();
				attrs[9] = GameState.player.attrs[9];
			} else if (attrs[8] > GameState.bounds[2] + 20) {
				facing = 0;
				direction = 0;
				resetAnimation();
				updateDirection();
				attrs[9] = GameState.player.attrs[9];
			}
		}
	}

	@Override
	public final void walkToTarget() {
		short newDir = 1;
		// Direction is chosen on x before y: 1 when x is below targetX, 0 above, then 3 or 2 for
		// y, and 1 when already on target.
		if (attrs[8] < targetX)
			newDir = 1;
		else if (attrs[8] > targetX)
			newDir = 0;
		else if (attrs[9] < targetY)
			newDir = 3;
		else if (attrs[9] > targetY)
			newDir = 2;
		if (newDir != attrs[15]) {
			setDirection(newDir);
			facing = facingFor(newDir);
			resetAnimation();
		}
		if (!move(attrs[15], 0, 0))
			++stuckCount;
		// When the last position has passed the target in the direction of travel, the coordinate
		// is snapped onto the target. For example, in direction 0 with lastX below targetX, x is
		// set to targetX.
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
		// After 4 failed moves or on arrival it goes idle and faces nextState; flag 2048, if set,
		// is cleared and pendingCount drops once.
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
