/*
 * Abstract canvas whose event hooks are all empty, so a subclass overrides only the ones it needs;
 * DisplayAccess calls them while this canvas is current. Size, key mapping and capability queries
 * each go to the device from DisplayManager, so every canvas reports the same screen and keys.
 */
package javax.microedition.lcdui;

import com.yc.space.core.DisplayManager;

/**
 * MIDP Canvas. The device delivers keys and pointer events through DisplayAccess; repaint paints
 * at once into the screen buffer when the canvas is current, so serviceRepaints has nothing left
 * to do.
 */
public abstract class Canvas extends Displayable {
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;
	public static final int GAME_A = 9;
	public static final int GAME_B = 10;
	public static final int GAME_C = 11;
	public static final int GAME_D = 12;
	/**
	 * Key codes are the character codes of the keys: KEY_NUM0 is 48, the code of '0', KEY_STAR is
	 * 42, '*', and KEY_POUND is 35, '#'.
	 */
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	protected Canvas() {
	}

	@Override
	public int getDisplayableType() {
		return 0;
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointer2Pressed(int x, int y) {
	}

	protected void pointer2Released(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	public final void repaint() {
		// A request from a canvas that is not current is dropped, not queued for later.
		if (Display.getCurrentDisplayAccess().getCurrent() == this) {
			Display.getCurrentDisplayAccess().repaint();
		}
	}

	public final void repaint(int x, int y, int width, int height) {
		// The area is not used; the whole canvas is painted.
		repaint();
	}

	public final void serviceRepaints() {
	}

	public void setFullScreenMode(boolean mode) {
	}

	public int getWidth() {
		return DisplayManager.getDevice().getWidth();
	}

	public int getHeight() {
		return DisplayManager.getDevice().getHeight();
	}

	/**
	 * Both directions of the key and game action mapping come from the device.
	 */
	public int getGameAction(int keyCode) {
		return DisplayManager.getDevice().keyToGameAction(keyCode);
	}

	public int getKeyCode(int gameAction) {
		return DisplayManager.getDevice().gameActionToKey(gameAction);
	}

	public String getKeyName(int keyCode) {
		return DisplayManager.getDevice().keyName(keyCode);
	}

	public boolean hasPointerEvents() {
		return DisplayManager.getDevice().isTouchScreen();
	}

	public boolean hasPointerMotionEvents() {
		return DisplayManager.getDevice().isTouchDrag();
	}

	public boolean hasRepeatEvents() {
		return DisplayManager.getDevice().isKeyRepeatEvents();
	}
}
