package com.yc.space.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * A test MIDlet that shows a recording game canvas.
 */
public class TestMidlet extends MIDlet {
	public static TestMidlet midlet;
	public static Screen screen;

	/**
	 * Starts a TestMidlet through MidletManager in place of the game and returns its canvas. The
	 * device gives its view only to the first canvas shown (the game's), so the canvas takes it here.
	 */
	public static Screen show() {
		Host.loadMidlet(TestMidlet.class.getName());
		screen.setView(Host.screen());
		return screen;
	}

	@Override
	protected void startApp() {
		midlet = this;
		screen = new Screen();
		Display.getDisplay(this).setCurrent(screen);
	}

	@Override
	protected void pauseApp() {
	}

	@Override
	protected void destroyApp(boolean unconditional) {
	}

	/** Records what reaches it; paint runs the painter, if any. */
	public static class Screen extends GameCanvas {
		public final List<String> events = new ArrayList<>();
		public Consumer<Graphics> painter;

		Screen() {
			super(false);
		}

		@Override
		public void paint(Graphics g) {
			if (painter != null) {
				painter.accept(g);
			}
		}

		public Graphics graphics() {
			return getGraphics();
		}

		@Override
		protected void keyPressed(int code) {
			events.add("pressed " + code);
		}

		@Override
		protected void keyReleased(int code) {
			events.add("released " + code);
		}

		@Override
		protected void pointerPressed(int x, int y) {
			events.add("pointerPressed " + x + "," + y);
		}

		@Override
		protected void pointerDragged(int x, int y) {
			events.add("pointerDragged " + x + "," + y);
		}

		@Override
		protected void pointerReleased(int x, int y) {
			events.add("pointerReleased " + x + "," + y);
		}

		@Override
		protected void showNotify() {
			events.add("showNotify");
		}

		@Override
		protected void hideNotify() {
			events.add("hideNotify");
		}
	}
}
