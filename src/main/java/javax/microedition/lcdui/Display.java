package javax.microedition.lcdui;

import com.yc.space.core.DisplayManager;

import javax.microedition.midlet.MIDlet;

/**
 * MIDP Display: one for the MIDlet, delegating to the device.
 */
public class Display {
	private static final Display display = new Display();
	private static final DisplayAccess access = new DisplayAccess();

	private Display() {
	}

	public static Display getDisplay(MIDlet midlet) {
		return display;
	}

	/** The device's way to the current displayable (not MIDP); never null. */
	public static DisplayAccess getCurrentDisplayAccess() {
		return access;
	}

	/** An Alert is shown over the current displayable, which stays current. */
	public void setCurrent(Displayable displayable) {
		if (displayable != null && displayable.getDisplayableType() != 5) {
			access.setCurrent(displayable);
		}
		DisplayManager.getDevice().setCurrent(displayable);
	}

	public Displayable getCurrent() {
		return access.getCurrent();
	}

	public void callSerially(Runnable runnable) {
		DisplayManager.getDevice().callSerially(runnable);
	}

	public boolean vibrate(int duration) {
		return DisplayManager.getDevice().vibrate(duration);
	}

	public boolean isColor() {
		return DisplayManager.getDevice().isColor();
	}

	public int numColors() {
		return DisplayManager.getDevice().getColorCount();
	}

	public int numAlphaLevels() {
		return DisplayManager.getDevice().getAlphaLevelCount();
	}
}
