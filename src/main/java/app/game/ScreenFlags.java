package app.game;

/** Screen-wide drawing requests. */
public final class ScreenFlags {
	/** Set to clear the whole screen before the next frame is drawn; the core resets it. */
	public static boolean redrawAll;
}
