package app.game;

import javax.microedition.lcdui.Graphics;

public final class MainScreen extends GameObject {
	boolean active;

	public MainScreen() {
		this.active = false;
	}

	public MainScreen(boolean active) {
		this.active = false;
		this.active = active;
	}

	@Override
	public final void updateFrame() {
		// Only type 16 objects compare their own value in attrs[15] with global value 8. This
		// stores 1 if they are equal, 2 if the global value is higher, and 0 if it is lower.
		if(GameManager.objectTypes[attrs[0]] == 16) {
			short globalValue = GameManager.globalValues[8];
			short ownValue = attrs[15];
			if(globalValue == ownValue) attrs[7] = 1;
			else if(globalValue > ownValue) attrs[7] = 2;
			else attrs[7] = 0;
		}
	}

	@Override
	public final void init() {}

	@Override
	public final void paint(Graphics g, int x, int y) {
		// Type 12 objects are hidden while the game state is 8 or 9.
		if(GameManager.objectTypes[attrs[0]] == 12 && (GameManager.mode == 8 || GameManager.mode == 9)) return;
		Animation a = getAnimation();
		if(a == null) return;
		// attrs[7] selects the animation row, so the value set in updateFrame decides what is
		// drawn.
		a.draw(g, attrs[7], this.frameState[0], x, y, this.hasFlag(1));
		if(!this.hasFlag(8192)) drawHud(g, x, y - 50);
		// Flags 8 and 4 freeze the current frame by skipping the advance.
		if(this.hasFlag(8) || this.hasFlag(4)) return;
		advanceFrame();
	}

	@Override
	public final boolean isSolid() {
		return false;
	}

	@Override
	public final void onExit() {}

	@Override
	public final void onEvent(short value) {}

	@Override
	public final byte[][] getFrames() {
		return null;
	}

	@Override
	public final boolean tryActivate() {
		// The state is reset on every key, and the key is never reported as consumed.
		release(); return false;
	}
}
