package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * A floating combat text in GameState.events: 0 hp gained, 1 stamina gained, 9 too little
 * stamina, 13 skill not learned, 14 damage taken, 15 miss, 16 a message. Type 16 stands at a
 * screen point, the others at a world point; each rises for a short while and goes.
 */
public final class GameEvent {
	private static final int LIFE = 20;
	final int type;
	final String text;
	private final int x;
	private int y;
	private int age;

	public GameEvent(int type, int value, int x, int y) {
		this(type, label(type, value), x, y);
	}

	public GameEvent(int type, String text, int x, int y) {
		this.type = type;
		this.text = text;
		this.x = x;
		this.y = y;
	}

	private static String label(int type, int value) {
		switch (type) {
			case 0:
			case 1:
				return "+" + value;
			case 9:
				return "体力不足";
			case 13:
				return "技能未学习";
			case 14:
				return "-" + value;
			case 15:
				return "Miss";
		}
		return String.valueOf(value);
	}

	/** Draws and ages the event; returns false once it is gone. */
	boolean draw(Graphics g) {
		// kept on screen, as at the map's edges
		int sx = Math.max(50, Math.min(550, type == 16 ? x : x - GameState.cameraX));
		int sy = type == 16 ? y : y - GameState.cameraY - 60;
		int color = type == 0 ? 0x33ff33 : type == 1 ? 0x33ccff : type == 14 ? 0xff3333 : 0xffff66;
		TextDraw.drawOutlinedText(g, text, sx, sy - age * 2, Graphics.TOP | Graphics.HCENTER, color, 0);
		return ++age < LIFE;
	}
}
