package javax.microedition.lcdui.game;

import com.yc.space.core.DisplayManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * MIDP GameCanvas. Its graphics draw straight into the device's screen buffer, which flushGraphics
 * shows; getGraphics and repaint share the device's one Graphics, so draw from one thread. The device sets the key states (bit 1 << game action) as keys go down and up; a key
 * pressed and released between two reads still shows once.
 */
public abstract class GameCanvas extends Canvas {
	public static final int UP_PRESSED = 1 << UP;
	public static final int DOWN_PRESSED = 1 << DOWN;
	public static final int LEFT_PRESSED = 1 << LEFT;
	public static final int RIGHT_PRESSED = 1 << RIGHT;
	public static final int FIRE_PRESSED = 1 << FIRE;
	public static final int GAME_A_PRESSED = 1 << GAME_A;
	public static final int GAME_B_PRESSED = 1 << GAME_B;
	public static final int GAME_C_PRESSED = 1 << GAME_C;
	public static final int GAME_D_PRESSED = 1 << GAME_D;
	private int keyStates;
	private int latchedStates;

	protected GameCanvas(boolean suppressKeyEvents) {
	}

	@Override
	public int getDisplayableType() {
		return 1;
	}

	@Override
	public void paint(Graphics g) {
	}

	public void setKeyStates(int states) {
		keyStates = states;
		latchedStates |= states;
	}

	public int getKeyStates() {
		int states = keyStates | latchedStates;
		latchedStates = 0;
		return states;
	}

	/** The device's one Graphics over the screen buffer, reset to its initial state. */
	protected Graphics getGraphics() {
		Graphics g = DisplayManager.getDevice().getGraphics();
		g.resetGraphics();
		return g;
	}

	public void flushGraphics() {
		DisplayManager.getDevice().flushScreen();
	}

	public void flushGraphics(int x, int y, int width, int height) {
		DisplayManager.getDevice().updateRegion(x, y, width, height);
	}
}
