package app.game;

/**
 * The game core; the game's own issue gives it the rest. YCActivity sets musicEnabled.
 */
public class GameState {
	public static boolean musicEnabled;
}
