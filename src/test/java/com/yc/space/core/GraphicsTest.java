/*
 * Checks the MIDP drawing layer under Robolectric's native graphics. A painter on the test canvas
 * draws shapes, text and images, and pixels are then read back both from the screen buffer and
 * from a snapshot of the Android view that shows it. The other tests build images from a resource,
 * from raw bytes, from ARGB arrays, from transformed regions and from mutable images, and check
 * that bad input either degrades to a tiny image or throws.
 */
package com.yc.space.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1200dp-h720dp-land")
public class GraphicsTest {
	/**
	 * Opaque ARGB as Bitmap.getPixel returns it; painter colours are given as 0xRRGGBB and are
	 * expected back with full alpha.
	 */
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF, BLACK = 0xFF000000;

	@Before
	public void start() {
		// Robolectric keeps statics between tests, so each one begins from a reset runtime and a
		// freshly set-up launcher.
		Host.start();
	}

	/** A 4x2 image: left half red, right half blue. */
	private static Image redBlue() throws IOException {
		return Image.createImage("/test/img.png");
	}

	/**
	 * Renders the screen view into a new ARGB bitmap, so a test sees what the view itself shows
	 * rather than the screen buffer behind it.
	 */
	private static Bitmap viewShot() {
		View view = Host.screen();
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	@Test
	public void drawingLandsInTheScreenAndOnTheView() {
		// Swaps TestMidlet in for the game; repaint then runs painter on its canvas.
		TestMidlet.Screen canvas = TestMidlet.show();
		canvas.painter = g -> {
			g.setColor(0);
			g.fillRect(0, 0, 600, 360);
			g.setColor(0xFF0000);
			g.fillRect(10, 10, 40, 20);
			g.setColor(0x00FF00);
			g.drawLine(100, 10, 140, 10);
			g.setColor(0x0000FF);
			g.drawRect(200, 10, 20, 20);
			g.setColor(255, 255, 255);
			g.fillArc(300, 0, 60, 60, 0, 90);
			g.drawString("Hi", 400, 10, Graphics.TOP | Graphics.LEFT);
			Image image = Image.createImage(8, 4);
			Graphics ig = image.getGraphics();
			ig.setColor(0xFF0000);
			ig.fillRect(0, 0, 4, 4);
			// The 8x4 image is red in x 0..3 and keeps a mutable image's white in x 4..7, so at x
			// 10 it gives red at 11,101 and white at 15,101.
			g.drawImage(image, 10, 100, Graphics.TOP | Graphics.LEFT);
			// Transform 5 is MIDP's TRANS_ROT90, so the 8x4 region lands 4 wide and 8 high at x 30
			// with its red half on top: red at 31,101, white at 31,105.
			g.drawRegion(image, 0, 0, 8, 4, 5, 30, 100, Graphics.TOP | Graphics.LEFT);
			// Translate plus clip confine the fill to device pixels 500..509 by 100..109, so
			// 505,105 turns green while 495,95 and 515,105 stay black.
			g.translate(500, 100);
			g.setClip(0, 0, 10, 10);
			g.setColor(0x00FF00);
			g.fillRect(-10, -10, 40, 40);
		};
		canvas.repaint();
		Bitmap screen = DisplayManager.instance.getScreen().getBitmap();
		// Each row is x, y and the colour expected there. The line and the rectangle outline
		// include their end pixels (140,10 and 220,30), and both are one pixel thick (120,11 and
		// the interior at 210,20 stay black). The arc from 0 to 90 degrees fills only the upper
		// right quarter around 330,30.
		int[][] expected = {{20, 20, RED}, {120, 10, GREEN}, {140, 10, GREEN}, {120, 11, BLACK}, {200, 20, BLUE}, {210, 20, BLACK},
				{220, 30, BLUE}, {345, 15, WHITE}, {315, 45, BLACK}, {11, 101, RED}, {15, 101, WHITE}, {31, 101, RED}, {31, 105, WHITE},
				{505, 105, GREEN}, {495, 95, BLACK}, {515, 105, BLACK}};
		for (int[] e : expected) {
			assertEquals(e[0] + "," + e[1], Integer.toHexString(e[2]), Integer.toHexString(screen.getPixel(e[0], e[1])));
		}
		// Text is not compared pixel by pixel, so any font passes: more than 20 non-black pixels
		// in the 40x30 box at the string is enough.
		int text = 0;
		for (int x = 400; x < 440; x++) {
			for (int y = 10; y < 40; y++) {
				text += screen.getPixel(x, y) != BLACK ? 1 : 0;
			}
		}
		assertTrue(text > 20);
		// The 1200dp window makes the view twice the 600x360 buffer, so view pixel 40,40 shows
		// buffer pixel 20,20 inside the red rectangle.
		assertEquals(RED, viewShot().getPixel(40, 40));

		// Drawing through the GameCanvas graphics outside paint shows up only after flushGraphics
		// and a looper run; buffer 300,330 appears at view 600,660.
		Graphics g = canvas.graphics();
		g.setColor(0x0000FF);
		g.fillRect(0, 300, 600, 60);
		canvas.flushGraphics();
		Host.idle();
		assertEquals(BLUE, screen.getPixel(300, 330));
		assertEquals(BLUE, viewShot().getPixel(600, 660));
	}

	@Test
	public void imagesFromAssetsBytesRgbAndRegions() throws IOException {
		Image asset = redBlue();
		assertEquals(4, asset.getWidth());
		assertEquals(RED, asset.getBitmap().getPixel(0, 0));
		assertEquals(BLUE, asset.getBitmap().getPixel(3, 1));

		InputStream in = Host.activity.getAssets().open("test/img.png");
		byte[] bytes = in.readAllBytes();
		assertEquals(BLUE, Image.createImage(bytes, 0, bytes.length).getBitmap().getPixel(2, 0));

		int[] argb = new int[2];
		// With processAlpha false the alpha bytes are ignored, so both pixels come back opaque.
		Image.createRGBImage(new int[] {0x80FF0000, 0x0000FF00}, 2, 1, false).getRGB(argb, 0, 2, 0, 0, 2, 1);
		assertEquals(RED, argb[0]);
		assertEquals(GREEN, argb[1]);
		Image.createRGBImage(new int[] {0x80FF0000, 0}, 2, 1, true).getRGB(argb, 0, 2, 0, 0, 2, 1);
		// With processAlpha true the half alpha survives.
		assertEquals(0x80, argb[0] >>> 24);

		// ROT90 turns the 4x2 image into 2x4; red stays at the top left and blue moves to 1,3.
		Image turned = Image.createImage(asset, 0, 0, 4, 2, 5);
		assertEquals(2, turned.getWidth());
		assertEquals(RED, turned.getBitmap().getPixel(0, 0));
		assertEquals(BLUE, turned.getBitmap().getPixel(1, 3));
		// Transform 2 is TRANS_MIRROR, so the blue right half comes first.
		assertEquals(BLUE, Image.createImage(asset, 0, 0, 4, 2, 2).getBitmap().getPixel(0, 0));

		Image mutable = Image.createImage(3, 3);
		assertTrue(mutable.isMutable());
		assertEquals(WHITE, mutable.getBitmap().getPixel(1, 1));
		Graphics g = mutable.getGraphics();
		g.setColor(0x00FF00);
		g.fillRect(0, 0, 3, 3);
		// Copying a mutable image gives an immutable one with the same pixels, while copying an
		// immutable image returns the very same object.
		Image copy = Image.createImage(mutable);
		assertFalse(copy.isMutable());
		assertEquals(GREEN, copy.getBitmap().getPixel(2, 2));
		assertSame(asset, Image.createImage(asset));
	}

	@Test
	public void harmlessMistakes() throws IOException {
		// Undecodable bytes give a 1x1 image rather than an exception.
		Image junk = Image.createImage(new byte[] {1, 2, 3}, 0, 3);
		assertEquals(1, junk.getWidth());
		assertEquals(1, junk.getHeight());
		try {
			// x 2 plus width 4 runs past the 4-pixel-wide image.
			Image.createImage(redBlue(), 2, 0, 4, 2, 0);
			fail("region outside the image");
		} catch (IllegalArgumentException expected) {
		}
		try {
			Connector.open("gopher://localhost/");
			fail("unknown scheme");
		} catch (IOException expected) {
		}
	}
}
