package app.game;

import javax.microedition.lcdui.Graphics;

public final class ChasingMonster extends AnimatedObject
{
	int stepX = 2;
	public boolean chasing = false;
	//props[7] - item kind: 0 adds gold, 2 restores health
	//ext[14] - value
 	public int targetY;
	public int accelY;
	public int velocityY;

	@Override
	public final void updateFrame() {
		if (props[3] == 1) {
			tickCounter = 0;
			int randX = MathUtil.random(9);
			// velocityY starts between -18 and -10, so the item first rises and then accelerator 2
			// pulls it back down to targetY.
			velocityY = randX - 18;
			accelY = 2;
			int x = MathUtil.random(5);
			// A low roll sends the item one way and a high roll the other, with a speed of 0 to 4.
			stepX = randX <= 4 ? -x : x;
			if (velocityY != 0)
				targetY = (short) props[9];
		}
		if (3 != props[3]) {
			if (chasing)
				setFrame((short) 2);
			else
				setFrame((short) 0);
		}
	}

	@Override
	public final void paint(Graphics g, int x, int y) {
		switch (props[3]) {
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
		ext[14] = (short) props[15];
		props[4] = 0;
		props[3] = 0;
		// Only the last assignment to props[4] takes effect, which leaves it at 100.
		props[4] = 100;
		// A value of 0 becomes 1, so a health item always heals at least 5.
		if (ext[14] == 0)
			ext[14] = 1;
	}

	@Override
	public final boolean update() {
		// Items that are not collected within 400 ticks disappear.
		if (tickCounter >= 400 && props[3] != 2)
			setState((short) 2);
		tickCounter++;
		switch (props[3]) {
			case 1:
				if (props[9] + velocityY >= 0) {
					props[8] -= stepX;
					props[9] += velocityY;
				}
				velocityY += accelY;
				if (props[9] >= targetY) {
					props[9] = (short) targetY;
					setState((short) 0);
				}
				break;
			case 2:
				if (isAnimDone()) {
					clearFlag(16);
					clearFlag(8);
					setFlag(8192);
				}
				break;
			case 0:
				if (GameState.player == null)
					break;
				// The item ignores the player unless the player is within 75 units on at least one
				// axis.
				if (Math.abs(GameState.player.props[9] - props[9]) > 75
						&& Math.abs(GameState.player.props[8] - props[8]) > 75)
					break;
				// The pickup point sits 20 units above the player's y, with 16 units of tolerance
				// on each axis.
				if (Math.abs(GameState.player.props[9] -
						20 -
						props[9]) <= 16
						&& Math.abs(GameState.player.props[8] - props[8]) <= 16) {
					setState((short) 2);
					if (props[7] == 0) {
						GameState.player.ext[4] += 10;
						GameState.events.addElement(new GameEvent(1, 10,
								GameState.player.props[8], GameState.player.props[9]));
						setFrame((short) 1);
					}
					if (props[7] == 2) {
						GameState.player.ext[2] += 5 * ext[14];
						GameState.events.addElement(new GameEvent(0, 5 * ext[14],
								GameState.player.props[8], GameState.player.props[9]));
						setFrame((short) 3);
					}
					GameState.player.refreshStats();
				}

				// While outside that tolerance, the item homes in on the pickup point at 8 units
				// per tick.
				if (Math.abs(GameState.player.props[9] - 20 - props[9]) > 16) {
					if (GameState.player.props[9] - 20 > props[9])
						props[9] += 8;
					else if (GameState.player.props[9] - 20 < props[9])
						props[9] -= 8;

				}
				if (Math.abs(GameState.player.props[8] - props[8]) > 16) {
					if (GameState.player.props[8] > props[8])
						props[8] += 8;
					else if (GameState.player.props[8] < props[8])
						props[8] -= 8;

				}
				break;
		}
		return false;
	}
}
