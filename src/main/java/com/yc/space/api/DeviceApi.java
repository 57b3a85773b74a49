/*
 * Declares every device operation the MIDP layer calls: connections, image creation and release,
 * media players, screen flushing and repainting, key and pointer input, resources, display facts
 * and volume. MidpDevice implements it, and DisplayManager.getDevice hands out that device, to
 * which the touch handler sends pointer events already scaled to the screen buffer and the key
 * handler sends MIDP key codes.
 */
package com.yc.space.api;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The device as the MIDP layer sees it: Connector, Image, Manager, Display, Canvas and
 * GameCanvas delegate here.
 */
public interface DeviceApi {
	Connection openConnection(String url, int mode, boolean timeouts) throws IOException;

	Image createMutableImage(int width, int height, boolean alpha, int color);

	Image createImageFromStream(InputStream stream) throws IOException;

	Image createImageFromName(String name) throws IOException;

	Image toImmutableImage(Image image);

	Image createImagePart(Image image, int x, int y, int width, int height, int transform);

	Image createImageFromBytes(byte[] data, int offset, int length);

	Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha);

	void releaseImage(Image image);

	Player createPlayerFromStream(InputStream stream, String type) throws IOException, MediaException;

	Player createAssetPlayer(String name) throws MediaException;

	void flushScreen();

	void flush();

	void updateRegion(int x, int y, int width, int height);

	void repaintRegion(int x, int y, int width, int height);

	void callSerially(Runnable runnable);

	void setCurrent(Displayable displayable);

	Displayable getCurrentDisplayable();

	boolean vibrate(int duration);

	int keyToGameAction(int keyCode);

	/**
	 * The key handler gives the left and right soft keys the codes returned here for GAME_A and
	 * GAME_B.
	 */
	int gameActionToKey(int gameAction);

	String keyName(int keyCode);

	/**
	 * Maps an Android key code to a MIDP key code; the key handler treats a result of 0 as
	 * unmapped and leaves the event unconsumed.
	 */
	int androidKeyToKey(int keyCode);

	/**
	 * The key handler calls this only for a first press (repeat count 0); later held-down events
	 * go to repeatKey, and only when isKeyRepeatEvents is true.
	 */
	void pressKey(int keyCode);

	void releaseKey(int keyCode);

	void repeatKey(int keyCode);

	void pointerPressed(int x, int y);

	void pointerReleased(int x, int y);

	void pointerDragged(int x, int y);

	/**
	 * The touch handler sends second-pointer events only for the pointer at action index 1.
	 */
	void pointer2Pressed(int x, int y);

	void pointer2Released(int x, int y);

	InputStream openResource(String name) throws IOException;

	SurfaceUpdater getSurfaceUpdater();

	Graphics getGraphics();

	int getAlphaLevelCount();

	int getColorCount();

	boolean isColor();

	int getWidth();

	int getHeight();

	/**
	 * When this is false, the touch handler consumes no touch events at all.
	 */
	boolean isTouchScreen();

	boolean isTouchDrag();

	boolean isKeyRepeatEvents();

	void setVolume(int level);

	int getVolume();

	void mute();

	void unmute();

	/**
	 * DisplayManager.pause calls this before pause, and resume calls showScreen before
	 * flushScreen.
	 */
	void hideScreen();

	void showScreen();
}
