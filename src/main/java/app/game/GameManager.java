package app.game;

/** The game canvas that CMIDlet shows; the core's members are reached under this name too. */
public final class GameManager extends GameState {
}
