package app.game;

/** Level bonus added to the stats of every monster as it is set up; 0 unless a mode raises it. */
public final class GameTimer {
	public static int levelBonus;
}
