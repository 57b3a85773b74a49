package app.game;

/** The fee-point unlocks (double experience, level cap break, ...), as saved by GameData2. */
public final class Flags {
	public static final boolean[] unlocked = GameData2.savedUnlocks;
}
