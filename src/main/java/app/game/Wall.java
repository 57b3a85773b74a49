package app.game;

/** An Enemy without hit reactions that every lane reaches. */
public final class Wall extends Enemy {}
