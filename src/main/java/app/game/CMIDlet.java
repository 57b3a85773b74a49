package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the game canvas and runs its loop from the title on. */
public final class CMIDlet extends MIDlet {
	public static MIDlet midlet;
	public static GameManager canvas;

	/** A new MIDlet starts a new game: the canvas of an earlier one is not taken over. */
	public CMIDlet() {
		midlet = this;
		canvas = null;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameManager();
			GameState.soundManager = GameState.soundPlayer = GameState.sound = new SoundManager();
			GameState.setState(2);
		} else {
			SoundManager.replay();
		}
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();
	}

	protected void pauseApp() {
		canvas.stop();
		SoundManager.stopAll();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.stop();
		SoundManager.stopAll();
	}
}
