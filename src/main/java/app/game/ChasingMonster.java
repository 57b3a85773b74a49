/*
 * A pickup that homes in on the player. State 1 arcs under gravity back to its launch height, then
 * state 0 moves it 8 pixels per axis toward a point 20 above the player's y. Within 16 pixels on
 * both axes it grants gold or health according to attrs[7] and enters state 2. There it waits for
 * the animation to end, then sets flag 8192 and clears flags 16 and 8. Any state other than 2 is
 * forced into 2 after 400 ticks.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class ChasingMonster extends AnimatedObject
{
	int stepX = 2;
	public boolean chasing = false;
	//attrs[7] - item kind: 0 adds gold, 2 restores health
	//stats[14] - value
 	public int targetY;
	public int accelY;
	public int velocityY;

	@Override
	public final void updateFrame() {
		if (attrs[3] == 1) {
			tickCounter = 0;
			// velocityY starts 18 below randX and accelY adds 2 per tick. stepX is -x when randX
			// is 4 or less, otherwise x. targetY records the launch y so the arc lands where it
			// began.
			int randX = MathUtil.random(9);
			velocityY = randX - 18;
			accelY = 2;
			int x = MathUtil.random(5);
			stepX = randX <= 4 ? -x : x;
			if (velocityY != 0)
				targetY = attrs[9];
		}
		if (3 != attrs[3]) {
			if (chasing)
				setFrame((short) 2);
			else
				setFrame((short) 0);
		}
	}

	@Override
	public final void paint(Graphics g, int x, int y) {
		// Only states 0 to 2 are drawn.
		switch (attrs[3]) {
			case 0:
				super.paint(g, x, y);
				break;
			case 1:
				super.paint(g, x, y);
				break;
			case 2:
				super.paint(g, x, y);
				break;
		}
	}

	@Override
	public final void onFrameEnd() {
	}

	@Override
	public final void init() {
		setStats(new short[15]);
		// A zero stats[14] becomes 1, so a health pickup then restores 5 * 1 = 5.
		stats[14] = attrs[15];
		attrs[4] = 0;
		attrs[3] = 0;
		// Only the last assignment to attrs[4] takes effect, which leaves it at 100.
		attrs[4] = 100;
		if (stats[14] == 0)
			stats[14] = 1;
	}

	@Override
	public final boolean update() {
		if (tickCounter >= 400 && attrs[3] != 2)
			setState((short) 2);
		tickCounter++;
		switch (attrs[3]) {
			case 1:
				// Position changes only while the new y stays non-negative, but velocity keeps
				// growing. The pickup lands, snapped to targetY, once y reaches it.
				if (attrs[9] + velocityY >= 0) {
					attrs[8] -= stepX;
					attrs[9] += velocityY;
				}
				velocityY += accelY;
				if (attrs[9] >= targetY) {
					attrs[9] = (short) targetY;
					setState((short) 0);
				}
				break;
			case 2:
				if (isAnimationDone()) {
					clearFlag(16);
					clearFlag(8);
					setFlag(8192);
				}
				break;
			case 0:
				if (GameState.player == null)
					break;
				// Homing is skipped only when both axes are over 75 apart. For example, dx 100
				// with dy 50 still proceeds.
				if (Math.abs(GameState.player.attrs[9] - attrs[9]) > 75
						&& Math.abs(GameState.player.attrs[8] - attrs[8]) > 75)
					break;
				if (Math.abs(GameState.player.attrs[9] -
						20 -
						attrs[9]) <= 16
						&& Math.abs(GameState.player.attrs[8] - attrs[8]) <= 16) {
					setState((short) 2);
					if (attrs[7] == 0) {
						GameState.player.stats[4] += 10;
						GameState.events.addElement(new GameEvent(1, 10,
								GameState.player.attrs[8], GameState.player.attrs[9]));
						setFrame((short) 1);
					}
					if (attrs[7] == 2) {
						GameState.player.stats[2] += 5 * stats[14];
						GameState.events.addElement(new GameEvent(0, 5 * stats[14],
								GameState.player.attrs[8], GameState.player.attrs[9]));
						setFrame((short) 3);
					}
					GameState.player.refreshStatus();
				}

				// Each axis moves 8 pixels per tick and stops within 16, so it settles inside the
				// pickup window.
				if (Math.abs(GameState.player.attrs[9] - 20 - attrs[9]) > 16) {
					if (GameState.player.attrs[9] - 20 > attrs[9])
						attrs[9] += 8;
					else if (GameState.player.attrs[9] - 20 < attrs[9])
						attrs[9] -= 8;

				}
				if (Math.abs(GameState.player.attrs[8] - attrs[8]) > 16) {
					if (GameState.player.attrs[8] > attrs[8])
						attrs[8] += 8;
					else if (GameState.player.attrs[8] < attrs[8])
						attrs[8] -= 8;

				}
				break;
		}
		return false;
	}
}
