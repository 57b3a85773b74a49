/*
 * Keeps the displayable that Display made current and routes device input to it only when it is a
 * Canvas; with any other displayable, or none, events are dropped. Only repaint is synchronized,
 * so two repaints never paint into the device graphics at the same time.
 */
package javax.microedition.lcdui;

import com.yc.space.api.DeviceApi;
import com.yc.space.core.DisplayManager;

/**
 * The device's way into the current displayable: passes keys and pointer events to the current
 * Canvas and paints it.
 */
public final class DisplayAccess {
	/**
	 * Null until the first setCurrent; Display.setCurrent passes neither null nor an Alert here.
	 */
	private Displayable current;

	DisplayAccess() {
	}

	private Canvas canvas() {
		Displayable d = current;
		// instanceof is false for null, so with no current displayable this returns null.
		return d instanceof Canvas ? (Canvas) d : null;
	}

	void setCurrent(Displayable displayable) {
		// Setting the same displayable again sends no notices; otherwise the old canvas gets
		// hideNotify before current changes and the new one gets showNotify after.
		if (displayable != current) {
			hideNotify();
			current = displayable;
			showNotify();
		}
	}

	public Displayable getCurrent() {
		return current;
	}

	public void keyPressed(int keyCode) {
		if (canvas() != null) {
			canvas().keyPressed(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		if (canvas() != null) {
			canvas().keyReleased(keyCode);
		}
	}

	public void keyRepeated(int keyCode) {
		if (canvas() != null) {
			canvas().keyRepeated(keyCode);
		}
	}

	public void pointerPressed(int x, int y) {
		if (canvas() != null) {
			canvas().pointerPressed(x, y);
		}
	}

	public void pointerReleased(int x, int y) {
		if (canvas() != null) {
			canvas().pointerReleased(x, y);
		}
	}

	public void pointerDragged(int x, int y) {
		if (canvas() != null) {
			canvas().pointerDragged(x, y);
		}
	}

	public void pointer2Pressed(int x, int y) {
		if (canvas() != null) {
			canvas().pointer2Pressed(x, y);
		}
	}

	public void pointer2Released(int x, int y) {
		if (canvas() != null) {
			canvas().pointer2Released(x, y);
		}
	}

	public void showNotify() {
		if (canvas() != null) {
			canvas().showNotify();
		}
	}

	public void hideNotify() {
		if (canvas() != null) {
			canvas().hideNotify();
		}
	}

	/** Paints the current canvas into the screen buffer, with reset graphics, and shows it. */
	public synchronized void repaint() {
		Canvas canvas = canvas();
		if (canvas != null) {
			DeviceApi device = DisplayManager.getDevice();
			Graphics g = device.getGraphics();
			// Clears the clip, translation, colour and font left by the previous paint.
			g.resetGraphics();
			canvas.paint(g);
			device.flush();
		}
	}
}
