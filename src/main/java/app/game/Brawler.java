package app.game;

/** An Enemy without hit reactions. */
public final class Brawler extends Enemy {}
