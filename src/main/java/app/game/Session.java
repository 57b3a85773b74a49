package app.game;

/** The key state under the name the play and save screens use. */
public final class Session extends InputHandler {
}
