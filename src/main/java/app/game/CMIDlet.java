package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the game canvas and runs its loop from the title on. */
public final class CMIDlet extends MIDlet {
	public static MIDlet midlet;
	public static GameManager display;

	/** A new MIDlet starts a new game: the canvas of an earlier one is not taken over. */
	public CMIDlet() {
		midlet = this;
		display = null;
	}

	protected void startApp() {
		if (display == null) {
			display = new GameManager();
			GameState.soundManager = GameState.soundPlayer = GameState.sound = new SoundManager();
			GameState.setState(2);
		} else {
			SoundManager.replay();
		}
		Display.getDisplay(this).setCurrent(display);
		display.start();
	}

	protected void pauseApp() {
		display.stop();
		SoundManager.stopAll();
	}

	protected void destroyApp(boolean unconditional) {
		display.stop();
		SoundManager.stopAll();
	}
}
