/*
 * Implements the Android side of a MIDP device: it reads configuration properties into screen
 * size, key codes and display options, and it creates images, audio players and connections. It
 * draws into a shared RGB_565 screen bitmap and pushes that bitmap to the surface updater, then
 * routes key and pointer input to the current Displayable. initialize must run before the other
 * methods, because it sets midletManager, surfaceUpdater, screenBitmap, bufferGraphics and the
 * static keyCodes map that most other methods read. Key input flows from androidKeyToKey into
 * pressKey or releaseKey, then through keyToGameAction into two bitmasks, and finally to the
 * GameCanvas and to Display. When forceRepaint is set, run becomes a background thread that
 * redraws the screen if no flush has reset repaintTicks for about a second.
 */
package com.yc.space.plugin.midp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.yc.space.api.DeviceApi;
import com.yc.space.api.DirtyRect;
import com.yc.space.api.DisplayHost;
import com.yc.space.api.SurfaceUpdater;
import com.yc.space.core.ActivitySurfaceUpdater;
import com.yc.space.core.EventDispatcher;
import com.yc.space.core.MidletManager;
import com.yc.space.plugin.PluginDevice;
import com.yc.space.plugin.midp.impl.BitmapGraphics;
import com.yc.space.plugin.midp.impl.BitmapImage;
import com.yc.space.plugin.midp.impl.FontSizes;
import com.yc.space.plugin.midp.impl.MediaPlayerWrapper;
import com.yc.space.plugin.midp.impl.MutableImage;
import com.yc.space.plugin.midp.impl.SilentPlayer;
import com.yc.space.plugin.gcf.AndroidMessageConnection;
import com.yc.space.plugin.gcf.FileConnectionImpl;
import com.yc.space.plugin.gcf.HttpConnectionImpl;
import com.yc.space.plugin.gcf.SocketConnectionImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MidpDevice implements DeviceApi, PluginDevice, Runnable {

	/**
	 * Lookup order matters elsewhere. keyToGameAction, gameActionToKey, keyName and
	 * androidKeyToKey read entries 0 to 8 by index. getActionKeyCode and androidKeyToKey treat
	 * entries 9 and 10 as the two hard soft keys.
	 */
	private static final String keyNames[] = {"KEY_LEFT", "KEY_RIGHT", "KEY_UP", "KEY_DOWN", "KEY_SELECT", "KEY_SOFT_LEFT",
			"KEY_SOFT_RIGHT", "KEY_FIRE", "KEY_SHIFT_LEFT", "KEY_SOFT_HARD_LEFT", "KEY_SOFT_HARD_RIGHT",
			"KEY_MENU", "KEY_BACK"
	};
	/**
	 * These names are only read in initialize, which stores each configured "key.<name>" entry
	 * under the bare name in keyCodes.
	 */
	private static final String gameKeyNames[] = {"GAME_A", "GAME_B", "GAME_C", "GAME_D", "GAME_SOFT_LEFT",
			"GAME_SOFT_RIGHT", "GAME_SOFT_HARD_LEFT", "GAME_SOFT_HARD_RIGHT"
	};
	/**
	 * Static and public, so every instance and any other class sees the size chosen by the most
	 * recent initialize.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * The screen buffer is also handed to ActivitySurfaceUpdater.screenBitmap in initialize, so
	 * both classes draw and display the same bitmap.
	 */
	public static Bitmap screenBitmap;
	public static Graphics bufferGraphics;
	/**
	 * Shared mutable rectangle. Each partial updateRegion overwrites it, and the repaint thread in
	 * run redraws whatever region it last held.
	 */
	private static final DirtyRect dirtyRect = new DirtyRect();
	/**
	 * Bit i is set while game action i is held, which gives the same layout as the GameCanvas
	 * key-state masks. For example, FIRE (8) holds bit 8, value 0x100.
	 */
	private int gameKeyStates;
	/**
	 * Bit positions are chosen by updateKeyState, which packs digits, star, pound, five game
	 * actions and the two hard soft keys into bits 0 to 18.
	 */
	private int keyStates;
	private MidletManager midletManager;
	/**
	 * Suffix for the temporary audio files written by createPlayerFromStream. It cycles through 0
	 * to 19, so after 20 players the older files are overwritten.
	 */
	private int tempFileIndex = 0;
	private int spareCounter = 0;
	private boolean touchScreen = false;
	public boolean isColor = true;
	public int alphaLevelCount = 256;
	public int colorCount = 256;
	private boolean keyRepeatEvents = false;
	private boolean muted;
	/**
	 * Stream volume captured in initialize. pause puts the system volume back to this value.
	 */
	private int savedVolume;
	/**
	 * Last level chosen through setVolume. unmute restores it, and getVolume reports it even while
	 * muted.
	 */
	private int volume;
	/**
	 * Maps key names (KEY_*, GAME_*, NUM_0 to NUM_9) to device key codes as Integer values. It is
	 * filled only from properties in initialize, and because it is static it is shared by all
	 * instances.
	 */
	private static final HashMap keyCodes = new HashMap(keyNames.length);
	private SurfaceUpdater surfaceUpdater;
	private boolean fullscreen = true;
	private boolean touchDrag = true;
	public int keyInterval = 200;
	private boolean volumeControl = true;
	/**
	 * Volatile because initialize and pause write it on the calling thread while run reads it on
	 * the repaint thread. Clearing it ends that thread's loop.
	 */
	private volatile boolean forceRepaint = false;
	/**
	 * Counts 100 ms sleeps in run since the last flush. flushScreen and updateRegion reset it so
	 * the thread does not redraw a screen that was just pushed.
	 */
	private volatile int repaintTicks = 0;

	/**
	 * Press (keyStatus 0) ORs the key's bit into keyStates. Any other status XORs it, which clears
	 * a bit that a press had set. The hard soft keys are matched by key code first, and everything
	 * else is chosen by the gameCode argument. Example: gameCode 8 (FIRE) gives keyValue 16, so a
	 * press makes keyStates |= 0x10000.
	 */
	private final void updateKeyState(int keyCode, int keyStatus, int gameCode) {
		int keyValue = 0;
		// getActionKeyCode returns 0 when a hard soft key is not configured, so a keyCode of 0
		// would also land in this branch.
		if (keyCode == getActionKeyCode(1)) {
			keyValue = 17;
		} else if (keyCode == getActionKeyCode(2)) {
			keyValue = 18;
		} else {
				// Game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8 take bits 12 to 16. Codes
				// 35 and 42 ('#' and '*') take bits 11 and 10. Codes 48 to 57 ('0' to '9') take
				// bits 0 to 9.
				switch (gameCode) {
					case 1:
						keyValue = 12;
						break;
					case 2:
						keyValue = 13;
						break;
					case 5:
						keyValue = 14;
						break;
					case 6:
						keyValue = 15;
						break;
					case 8:
						keyValue = 16;
						break;
					case 35:
						keyValue = 11;
						break;
					case 42:
						keyValue = 10;
						break;
					case 48:
						keyValue = 0;
						break;
					case 49:
						keyValue = 1;
						break;
					case 50:
						keyValue = 2;
						break;
					case 51:
						keyValue = 3;
						break;
					case 52:
						keyValue = 4;
						break;
					case 53:
						keyValue = 5;
						break;
					case 54:
						keyValue = 6;
						break;
					case 55:
						keyValue = 7;
						break;
					case 56:
						keyValue = 8;
						break;
					case 57:
						keyValue = 9;
						break;
					default:
						// -1 marks a code with no bit, and the test below then leaves keyStates
						// unchanged.
						keyValue = -1;
						break;
				}

		}
		if (keyValue != -1)
			if (keyStatus == 0) {
				this.keyStates = 1 << keyValue | this.keyStates;
			} else {
				this.keyStates = 1 << keyValue ^ this.keyStates;
			}
	}

	/**
	 * Only UP, LEFT, RIGHT, DOWN, FIRE and GAME_A to GAME_D change the mask, each at bit position
	 * equal to its action value. Status 0 sets the bit, status 1 toggles it off, and any other
	 * status leaves the mask unchanged. The whole accumulated mask is returned so pressKey and
	 * releaseKey can hand it straight to GameCanvas.setKeyStates.
	 */
	private int updateGameKeyState(int gameCode, int keyStatus) {
		if (keyStatus == 0) {
			if ((gameCode == 6) || (gameCode == 1)
				|| (gameCode == 2)
				|| (gameCode == 5)
				|| (gameCode == 8)
				|| (gameCode == 9)
				|| (gameCode == 10)
				|| (gameCode == 11)
				|| (gameCode == 12)) {
				this.gameKeyStates |= 1 << gameCode;
			}
		} else if (keyStatus == 1)
			if ((gameCode == 6) || (gameCode == 1)
				|| (gameCode == 2)
				|| (gameCode == 5)
				|| (gameCode == 8)
				|| (gameCode == 9)
				|| (gameCode == 10)
				|| (gameCode == 11)
				|| (gameCode == 12)) {
				this.gameKeyStates ^= 1 << gameCode;
			}
		return this.gameKeyStates;
	}

	/**
	 * Returns the device code configured for KEY_SOFT_HARD_LEFT (which 1) or KEY_SOFT_HARD_RIGHT
	 * (which 2), and 0 for any other argument or a key that initialize did not put into keyCodes.
	 */
	private static int getActionKeyCode(int which) {
		if (which == 1 && keyCodes.containsKey(keyNames[9]))
			return ((Integer) keyCodes.get(keyNames[9])).intValue();
		if (which == 2 && keyCodes.containsKey(keyNames[10]))
			return ((Integer) keyCodes.get(keyNames[10])).intValue();
		return 0;
	}

	private static void setSystemVolume(int volume) {
		Log.d("MIDPDevice", "Set volume to " + volume);
		// STREAM_MUSIC is the same stream the media players here are set to.
		MidletManager.getInstance().getHost().getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_VIBRATE);
	}

	@Override
	public final Connection openConnection(String url, int mode, boolean timeouts) throws IOException {
		Log.d("MIDPDevice", "Connector open " + url + ".");
		url = url.trim();
		if (url.startsWith("http://")) {
			return new HttpConnectionImpl(url, mode, timeouts);
		}
		if (url.startsWith("sms:")) {
			return new AndroidMessageConnection(url);
		}
		if (url.startsWith("socket://")) {
			return new SocketConnectionImpl(url, mode);
		}
		if (url.startsWith("file:")) {
			return new FileConnectionImpl(url);
		}
		throw new IOException("Unkown protocol:" + url);
	}

	@Override
	public final Image createMutableImage(int width, int height, boolean alpha, int color) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}
		return new MutableImage(width, height, alpha, color);
	}

	@Override
	public final Image createImageFromStream(InputStream inputstream) throws IOException {
		Image image;
		if (inputstream == null) {
			image = Image.createImage(1, 1);
		} else {
			Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
			if (bitmap == null) {
				throw new IOException();
			}
			image = new BitmapImage(bitmap);
		}
		return image;
	}

	@Override
	public final Image createImageFromName(String name) throws IOException {
		if (name == null) {
			throw new NullPointerException();
		}
		return createImageFromStream(openResource(name));
	}

	@Override
	public final Image toImmutableImage(Image image) {
		if (image.isMutable()) return new BitmapImage((MutableImage) image);
		return image;
	}

	@Override
	public final Image createImagePart(Image image, int x, int y, int width, int height, int transform) {
		Bitmap result;
		Bitmap bm;
		Matrix m;
		Log.d("MIDPDevice", "createImage part");
		if (image == null) {
			throw new NullPointerException();
		}
		if (x + width > image.getWidth() || y + height > image.getHeight() || width <= 0 || height <= 0 || x < 0 || y < 0) {
			throw new IllegalArgumentException("Area out of Image");
		}
		// Picks the backing bitmap by mutability, so the image must be a MutableImage or a
		// BitmapImage for the cast to succeed.
		if (image.isMutable()) {
			bm = ((MutableImage) image).getBitmap();
		} else {
			bm = ((BitmapImage) image).getBitmap();
		}
		m = new Matrix();
		m.setTranslate(x, y);
		switch (transform) {
			case 0:
				break;
			case 1:
				m.preScale(-1, 1);
				m.preRotate(-180);
				break;
			case 2:
				m.preScale(-1, 1);
				break;
			case 3:
				m.preRotate(180);
				break;
			case 4:
				m.preScale(-1, 1);
				m.preRotate(-270);
				break;
			case 5:
				m.preRotate(90);
				break;
			case 6:
				m.preRotate(270);
				break;
			case 7:
				m.preScale(-1, 1);
				m.preRotate(-90);
				break;
			default:
				throw new IllegalArgumentException("Bad transform");

		}
		// Cuts the width x height region at (x, y) out of the source with the matrix applied. The
		// last argument turns on filtering for the transformed pixels.
		result = Bitmap.createBitmap(bm, x, y, width, height, m, true);
		if (result == null) {
			throw new NullPointerException();
		}
		return new BitmapImage(result);
	}

	@Override
	public final Image createImageFromBytes(byte[] data, int offset, int length) {
		Bitmap bitmap;
		if (data == null) {
			throw new NullPointerException();
		}
		if (offset < 0 || length < 0 || data.length < 0) {
			throw new IllegalArgumentException();
		}
		// offset plus length must not run past the end of the array. For example, offset 10 and
		// length 5 on a 12-byte array throws.
		if (offset + length > data.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		// Data that cannot be decoded gives a 1x1 opaque black bitmap instead of an exception.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.BLACK);
		}
		return new BitmapImage(bitmap);
	}

	@Override
	public final Image createRGBImage(int rgb[], int width, int height, boolean processAlpha) {
		Bitmap bitmap;
		Log.d("MIDPDevice", "createRGBImage." + width + " " + height);
		if (rgb == null) {
			throw new NullPointerException();
		}
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}
		// Without alpha processing, each pixel keeps its RGB and gets full opacity on a copy, so
		// the caller's array is not changed. Example: 0x12345678 becomes 0xFF345678.
		if(!processAlpha){
			int[] t = new int[rgb.length];
			for(int i = 0; i < rgb.length; i++){
				t[i] = (rgb[i]&0xffffff)|0xff000000;
			}
			rgb = t;
		}
		bitmap = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			throw new NullPointerException();
		}
		return new BitmapImage(bitmap);
	}

	@Override
	public final Player createPlayerFromStream(InputStream stream, String type) throws IOException, MediaException {
		Activity activity = MidletManager.getInstance().getHost().getActivity();
		Player player;
		FileOutputStream os;
		Log.d("MIDPDevice", "Create a player " + type + ".");
		if (stream == null) {
			throw new IOException();
		}
		String ext = "";
		// Substring checks run in order. "audio/midi" gives .mid, "audio/mpeg" gives .mp3, and a
		// type containing "wav" gives .wav.
		if (type.indexOf("mid") != -1) {
			ext = ".mid";
		} else if (type.indexOf("mpeg") != -1) {
			ext = ".mp3";
		} else if (type.indexOf("amr") != -1) {
			ext = ".amr";
		} else if (type.indexOf("wav") != -1) {
			ext = ".wav";
		} else {
			return new SilentPlayer();
		}
		os = activity.openFileOutput("temp" + tempFileIndex + ext, Context.MODE_PRIVATE);
		byte[] buffer = new byte[256];
		int count = 0;
		try {
			// Copies in 256-byte chunks until read returns 0 or -1. The finally block closes the
			// file even when a read or write fails.
			for (; (count = stream.read(buffer)) > 0;) {
				os.write(buffer, 0, count);
			}

			os.flush();
		} finally {
			os.close();
		}

		// Any failure while setting up the MediaPlayer becomes a MediaException. In that case
		// tempFileIndex is not advanced, so the next call reuses the same file name.
		try {
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource((new StringBuilder(String
							.valueOf(activity.getApplication().getFilesDir().getAbsolutePath()))).append(File.separator).append("temp").append(tempFileIndex).append(ext).toString());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The index only advances after setDataSource succeeds, and it wraps from 19 back to
			// 0.
			tempFileIndex++;
			if (tempFileIndex >= 20) {
				tempFileIndex = 0;
			}
			MediaPlayerWrapper wrapper = new MediaPlayerWrapper(mediaPlayer);
			wrapper.setContentType(type);
			player = wrapper;
		}
		catch (Exception ex) {
			throw new MediaException();
		}
		return player;
	}

	@Override
	public final void flushScreen() {
		if (midletManager.isDestroyed() || midletManager.isPaused()) {
			return;
		} else {
			surfaceUpdater.update(null);
			repaintTicks = 0;
			return;
		}
	}

	@Override
	public final void pointerPressed(int x, int y) {
		if (getCurrentDisplayable() != null)
			if ((getCurrentDisplayable().getDisplayableType() == 1) || (getCurrentDisplayable().getDisplayableType() == 0)) {
				Display.getCurrentDisplayAccess().pointerPressed(x, y);
			}
	}

	@Override
	public final void updateRegion(int x, int y, int width, int height) {
		if (!midletManager.isDestroyed() && !midletManager.isPaused()) {
			if (x == 0 && y == 0 && width == screenBitmap.getWidth() && height == screenBitmap.getHeight()) {
				surfaceUpdater.update(null);
			} else {
				dirtyRect.left = x;
				dirtyRect.top = y;
				dirtyRect.right = x + width;
				dirtyRect.bottom = y + height;
				surfaceUpdater.update(dirtyRect);
			}
			repaintTicks = 0;
		}
		repaintTicks = 0;
	}

	@Override
	public final void callSerially(Runnable runnable) {
		Log.d("MIDPDevice", "callSerially");
		do
			if (surfaceUpdater.isReady()) {
				MidletManager.getInstance().getHost().getHandler().post(runnable);
				return;
			}
		while (true);
	}

	@Override
	public final void initialize(Properties properties) {
		midletManager = MidletManager.getInstance();
		savedVolume = midletManager.getHost().getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
		volume = savedVolume;
		surfaceUpdater = new ActivitySurfaceUpdater(MidletManager.getInstance().getHost().getActivity());
		Log.d("MIDPDevice", "SurfaceUpdater is created .");
		// All property parsing shares one try block. A value that fails to parse stops the
		// remaining keys and is only logged, and the screen bitmap below is still created with
		// whatever values were set up to that point.
		try {
			if (properties.containsKey("screen.fullscreen")) {
				fullscreen = Boolean.parseBoolean(properties.getProperty("screen.fullscreen"));
				Log.d("MIDPDevice", (new StringBuilder("Set fullscreen ")).append(fullscreen).toString());
			}
			if (properties.containsKey("screen.width")) {
				screenWidth = Integer.parseInt(properties.getProperty("screen.width"));
				Log.d("MIDPDevice", "Set screen width " + screenWidth);
			}
			else
				screenWidth = MidletManager.getInstance().getHost().getActivity().getWindowManager().getDefaultDisplay().getWidth();
			if (properties.containsKey("screen.height")) {
				screenHeight = Integer.parseInt(properties.getProperty("screen.height"));
				Log.d("MIDPDevice", "Set screen height " + screenHeight);
			}
			else
				screenHeight = MidletManager.getInstance().getHost().getActivity().getWindowManager().getDefaultDisplay().getHeight();
			if (properties.containsKey("colorCount")) {
				colorCount = Integer.parseInt(properties.getProperty("colorCount"));
				Log.d("MIDPDevice", "Set colorCount " + colorCount);
			}
			if (properties.containsKey("isColor")) {
				isColor = Boolean.parseBoolean(properties.getProperty("isColor"));
				Log.d("MIDPDevice", "Set isColor " + isColor);
			}
			if (properties.containsKey("touch_screen")) {
				touchScreen = Boolean.parseBoolean(properties.getProperty("touch_screen"));
				Log.d("MIDPDevice", "Set touch_screen " + touchScreen);
				// touch_screen.drag is read only when touch_screen is present. Otherwise touchDrag
				// keeps its default of true.
				if (properties.containsKey("touch_screen.drag")) {
					touchDrag = Boolean.parseBoolean(properties.getProperty("touch_screen.drag"));
					Log.d("MIDPDevice", "Set touch_screen drag" + touchDrag);
				}
			}
			if (properties.containsKey("keyRepeatEvents")) {
				keyRepeatEvents = Boolean.parseBoolean(properties.getProperty("keyRepeatEvents"));
				Log.d("MIDPDevice", "Set keyRepeatEvents " + keyRepeatEvents);
			}
			if (properties.containsKey("alphaLevelCount")) {
				alphaLevelCount = Integer.parseInt(properties.getProperty("alphaLevelCount"));
				Log.d("MIDPDevice", "Set alphaLevelCount " + alphaLevelCount);
			}
			if (properties.containsKey("key.interval")) {
				keyInterval = Integer.parseInt(properties.getProperty("key.interval"));
				Log.d("MIDPDevice", "Set key.interval " + keyInterval);
			}
			if (properties.containsKey("forceRepaint")) {
				forceRepaint = Boolean.parseBoolean(properties.getProperty("forceRepaint"));
				Log.d("MIDPDevice", "Set forceRepaint " + forceRepaint);
			}
			if (properties.containsKey("font.size.large")) {
				FontSizes.large = Integer.parseInt(properties.getProperty("font.size.large"));
				Log.d("MIDPDevice", (new StringBuilder("Set font.size.large ")).append(FontSizes.large).toString());
			}
			if (properties.containsKey("font.size.medium")) {
				FontSizes.medium = Integer.parseInt(properties.getProperty("font.size.medium"));
				Log.d("MIDPDevice", (new StringBuilder("Set font.size.medium ")).append(FontSizes.medium).toString());
			}
			if (properties.containsKey("font.size.small")) {
				FontSizes.small = Integer.parseInt(properties.getProperty("font.size.small"));
				Log.d("MIDPDevice", (new StringBuilder("Set font.size.small ")).append(FontSizes.small).toString());
			}
			if (properties.containsKey("volumecontrol.enable")) {
				volumeControl = Boolean.parseBoolean(properties.getProperty("volumecontrol.enable"));
				Log.d("MIDPDevice", (new StringBuilder("Set volumecontrol.enable ")).append(volumeControl).toString());
			}
			// Every property, known or not, is also copied into the Java system properties.
			for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext();) {
				String name = (String) iterator.next();
				String value = properties.getProperty(name);
				System.setProperty(name, value);
			}
			// key.0 to key.9 are stored under NUM_0 to NUM_9. Values are trimmed before parsing,
			// so " 48" is accepted.
			for (int n = 0; n < 10; n++) {
				if (properties.containsKey((new StringBuilder("key.")).append(n).toString())) {
					int keyCode =
						Integer.parseInt(properties.getProperty((new StringBuilder("key.")).append(n).toString())
							.trim());
					keyCodes.put((new StringBuilder("NUM_")).append(n).toString(), Integer.valueOf(keyCode));
				}
			}
			for (int k = 0; k < keyNames.length; k++) {
				if (properties.containsKey((new StringBuilder("key.")).append(keyNames[k]).toString())) {
					String name =
						(new StringBuilder("key.")).append(keyNames[k]).toString();
					int keyCode = Integer.parseInt(properties.getProperty(name).trim());
					keyCodes.put(keyNames[k], Integer.valueOf(keyCode));
				}
			}

			for (int l = 0; l < gameKeyNames.length; l++) {
				if (properties.containsKey((new StringBuilder("key.")).append(gameKeyNames[l]).toString())) {
					String name =
						(new StringBuilder("key.")).append(gameKeyNames[l]).toString();
					int keyCode = Integer.parseInt(properties.getProperty(name).trim());
					keyCodes.put(gameKeyNames[l], Integer.valueOf(keyCode));
				}
			}
		}
		catch (Exception ex) {
			Log.w("MIDPDevice", "Device property exception. " + ex.getMessage());
		}
		// RGB_565 has no alpha channel, so what is drawn to the screen buffer is opaque.
		screenBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);

		Log.d("MIDPDevice", "Screen buffer created .");

		bufferGraphics = new BitmapGraphics(screenBitmap);

		Log.d("MIDPDevice", "Buffer graphics created .");

		if (MidletManager.getInstance().getHost().getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_READY) {
			Log.d("MIDPDevice", "Sim state ready.");
		}

		// Publishing the bitmap here lets the surface updater draw the same buffer that
		// bufferGraphics writes into.
		ActivitySurfaceUpdater.screenBitmap = screenBitmap;

		// The repaint thread is started only when forceRepaint was read as true. It ends once
		// pause clears the flag.
		if (forceRepaint) {
			new Thread(this).start();
		}
		System.gc();
		return;
	}

	@Override
	public final void setCurrent(Displayable displayable) {
		if(displayable != null){
			DisplayHost displayHost;
			displayHost = MidletManager.getInstance().getHost();
			switch (displayable.getDisplayableType()) {
				case 0:
					if (displayHost.getCurrentView() != surfaceUpdater) {
						displayable.setView(surfaceUpdater.getView());
						displayHost.showView(surfaceUpdater.getView());
					}
					// Graphics state is reset each time a Canvas becomes current, so clip or
					// translation left over from the previous canvas does not carry over.
					bufferGraphics.resetGraphics();
					// A plain Canvas asks Display to repaint it, while the GameCanvas branch below
					// flushes the existing buffer directly.
					Display.getCurrentDisplayAccess().repaint();
					Log.d("MIDPDevice", (new StringBuilder(String.valueOf(displayable.getClass().getName()))).append(
						":Canvas is set current.").toString());

					break;
				case 1:
					if (displayHost.getCurrentView() != surfaceUpdater) {
						displayable.setView(surfaceUpdater.getView());
						displayHost.showView(surfaceUpdater.getView());
					}
					bufferGraphics.resetGraphics();
					flushScreen();
					Log.d("MIDPDevice", (new StringBuilder(String.valueOf(displayable.getClass().getName()))).append(
						":GameCanvas is set current.").toString());
					break;
				case 2:
				case 3:
				case 4:
					displayHost.showView(((Screen) displayable).getView());
					Log.d("MIDPDevice", (new StringBuilder(String.valueOf(displayable.getClass().getName()))).append(" is set current.").toString());
					break;
				case 5:
					AlertDefaultDismiss dismissThread;
					Alert alert = (Alert) displayable;
					View view = alert.getView();
					String title = alert.getTitle();
					AlertType type = alert.getType();
					int timeout = alert.getTimeout();
					AlertDialog alertDialog = (new android.app.AlertDialog.Builder(displayHost.getActivity())).create();

					// Dialog setup is posted to the host Handler instead of being run on the
					// calling thread. Dismissal tasks are posted to the same Handler afterwards.
					displayHost.getHandler().post(new AlertSetupTask(this, title, alertDialog, view));

					// A timeout of -2, Alert.FOREVER in MIDP, posts no dismissal, so the dialog
					// stays up. Otherwise the delay is the larger of timeout and default timeout:
					// timeout 1000 with default 2000 waits 2000 ms.
					if (timeout != -2) {
						if (type == AlertType.CONFIRMATION || type == AlertType.WARNING || type == AlertType.ALARM) {
							// For confirmation, warning and alarm alerts, a timeout of 0 also
							// means no automatic dismissal. Alerts of other types are always
							// dismissed after the delay.
							if (alert.getTimeout() != 0) {
								displayHost.getHandler().postDelayed(new AlertTimedDismiss(this, alertDialog), (alert
									.getTimeout() <= alert.getDefaultTimeout() ?
									alert
										.getDefaultTimeout() :
									alert
										.getTimeout()));
							}
						} else {
							Handler handler = displayHost.getHandler();
							dismissThread = new AlertDefaultDismiss(this, alertDialog);
							handler.postDelayed(dismissThread, (alert.getTimeout() <= alert.getDefaultTimeout() ? alert
								.getDefaultTimeout() : alert.getTimeout()));
						}
					}
					Log.d("MIDPDevice", (new StringBuilder(String.valueOf(displayable.getClass().getName()))).append(
						" is set current.").toString());
					break;
			}
		}
		EventDispatcher.notifyCurrentChanged();

	}

	@Override
	public final boolean vibrate(int duration) {
		Vibrator vb = (Vibrator) (MidletManager.getInstance().getHost().getActivity().getSystemService(Context.VIBRATOR_SERVICE));
		vb.vibrate(duration);
		return true;
	}

	@Override
	public final int keyToGameAction(int keyCode) {
		int action;
		if (keyCodes.containsKey(keyNames[0])
			&& keyCode == ((Integer) keyCodes.get(keyNames[0])).intValue()) {
			action = Canvas.UP;
		} else if (keyCodes.containsKey(keyNames[1])
			&& keyCode == ((Integer) keyCodes.get(keyNames[1])).intValue()) {
			action = Canvas.DOWN;
		} else if (keyCodes.containsKey(keyNames[2])
			&& keyCode == ((Integer) keyCodes.get(keyNames[2])).intValue()) {
			action = Canvas.LEFT;
		} else if (keyCodes.containsKey(keyNames[3])
			&& keyCode == ((Integer) keyCodes.get(keyNames[3])).intValue()) {
			action = Canvas.RIGHT;
		} else if (keyCodes.containsKey(keyNames[4])
			&& keyCode == ((Integer) keyCodes.get(keyNames[4])).intValue()) {
			action = Canvas.FIRE;
		} else if (keyCodes.containsKey(keyNames[5])
			&& keyCode == ((Integer) keyCodes.get(keyNames[5])).intValue()) {
			action = Canvas.GAME_A;
		} else if (keyCodes.containsKey(keyNames[6])
			&& keyCode == ((Integer) keyCodes.get(keyNames[6])).intValue()) {
			action = Canvas.GAME_B;
		} else if (keyCodes.containsKey(keyNames[7])
			&& keyCode == ((Integer) keyCodes.get(keyNames[7])).intValue()) {
			action = Canvas.GAME_C;
		} else if (keyCodes.containsKey(keyNames[8])
			&& keyCode == ((Integer) keyCodes.get(keyNames[8])).intValue()) {
			action = Canvas.GAME_D;
		} else {
			action = 0;
		}
		return action;
	}

	@Override
	public final Player createAssetPlayer(String name) throws MediaException {
		Player result;
		Log.d("MIDPDevice", "Create a player " + name + ".");
		try {
			MediaPlayer player;
			String type = "";
			player = new MediaPlayer();
			if (name.endsWith(".mid") || name.endsWith(".midi")) {
				type = "audio/midi";
			} else if (name.endsWith(".wav")) {
				type = "audio/x-wav";
			} else if (name.endsWith(".mpeg") || name.endsWith(".mp3")) {
				type = "audio/mpeg";
			} else if (name.endsWith(".amr")) {
				type = "audio/amr";
			} else {
				player.release();
				return new SilentPlayer();
			}

			String assetfile;
			// Only one leading slash is removed here, unlike openResource, which strips them all.
			if (name.startsWith("/")) {
				assetfile = name.substring(1);
			} else {
				assetfile = name;
			}
			AssetFileDescriptor fileDescriptor =
				MidletManager.getInstance().getHost().getActivity().getAssets().openFd(assetfile);
			// The descriptor is closed in finally once the data source has been set, whether or
			// not setDataSource succeeded.
			try {
				player
					.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor
						.getLength());
			} finally {
				fileDescriptor.close();
			}
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			MediaPlayerWrapper wrapper = new MediaPlayerWrapper(player);
			wrapper.setContentType(type);
			result = wrapper;
		}
		catch (Exception ex) {
			throw new MediaException();
		}
		return result;
	}

	@Override
	public final void flush() {
		flushScreen();
	}

	@Override
	public final void pointerReleased(int x, int y) {
		if (getCurrentDisplayable() != null)
			if ((getCurrentDisplayable().getDisplayableType() == 1) || (getCurrentDisplayable().getDisplayableType() == 0)) {
				Display.getCurrentDisplayAccess().pointerReleased(x, y);
			}
	}

	@Override
	public final void repaintRegion(int x, int y, int width, int height) {
		updateRegion(x, y, width, height);
	}

	@Override
	public final void releaseImage(Image image) {
		if (image == null) {
			throw new NullPointerException();
		} else {
			Bitmap bitmap;
			if (image.isMutable()) {
				bitmap = ((MutableImage) image).getBitmap();
			} else {
				bitmap = ((BitmapImage) image).getBitmap();
			}
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			return;
		}
	}

	@Override
	public final int gameActionToKey(int gameAction) {
		// Codes that are not game actions are returned unchanged
		int keyCode = gameAction;
		if (gameAction == Canvas.UP) {
			keyCode = ((Integer) keyCodes.get(keyNames[0])).intValue();
		} else if (gameAction == Canvas.DOWN) {
			keyCode = ((Integer) keyCodes.get(keyNames[1])).intValue();
		} else if (gameAction == Canvas.LEFT) {
			keyCode = ((Integer) keyCodes.get(keyNames[2])).intValue();
		} else if (gameAction == Canvas.RIGHT) {
			keyCode = ((Integer) keyCodes.get(keyNames[3])).intValue();
		} else if (gameAction == Canvas.FIRE) {
			keyCode = ((Integer) keyCodes.get(keyNames[4])).intValue();
		} else if (gameAction == Canvas.GAME_A) {
			keyCode = ((Integer) keyCodes.get(keyNames[5])).intValue();
		} else if (gameAction == Canvas.GAME_B) {
			keyCode = ((Integer) keyCodes.get(keyNames[6])).intValue();
		} else if (gameAction == Canvas.GAME_C) {
			keyCode = ((Integer) keyCodes.get(keyNames[7])).intValue();
		} else if (gameAction == Canvas.GAME_D) {
			keyCode = ((Integer) keyCodes.get(keyNames[8])).intValue();
		}
		return keyCode;
	}

	@Override
	public final InputStream openResource(String s) throws IOException {
		InputStream inputstream;
		while (s != null) {
			Log.d("MIDPDevice", (new StringBuilder("Load assert ")).append(s).append(" .").toString());
			if (s.charAt(0) != '/') {
				// A name that starts with '_' is looked up with "ab" put in front of it.
				if (s.charAt(0) == '_') {
					s = (new StringBuilder("ab")).append(s).toString();
				}
				try {
					AssetManager assetManager = MidletManager.getInstance().getHost().getActivity().getAssets();
					inputstream = assetManager.open(s);
				}
				catch (Exception ex) {
					inputstream = null;
					Log.w("MIDPDevice", (new StringBuilder("Can't load resource:")).append(s).append(" is not exist.")
						.toString());
				}
				if (inputstream == null) {
					Log.w("MIDPDevice", "Load assert " + s + " failed.");
					inputstream = null;
				} else {
					Log.d("MIDPDevice", (new StringBuilder("Load assert ")).append(s).append(" success.").toString());
				}
				return inputstream;
			}
			// Skip leading slashes
			int i = 0;
			do {
				if (i >= s.length()) {
					throw new IOException("Can't load resource noname.");
				}
				if (s.charAt(i) != '/') {
					break;
				}
				i++;
			} while (true);
			s = s.substring(i);
		}
		throw new IOException("Can't load resource noname.");
	}

	@Override
	public final void pause() {
		setSystemVolume(savedVolume);
		MidletManager.getInstance().getHost().getNotificationManager().cancel(254);
		forceRepaint = false;
	}

	@Override
	public final void pointerDragged(int x, int y) {
		if (getCurrentDisplayable() != null)
			if ((getCurrentDisplayable().getDisplayableType() == 1)
				|| (getCurrentDisplayable().getDisplayableType() == 0)) {
				Display.getCurrentDisplayAccess().pointerDragged(x, y);
			}
	}

	@Override
	public final SurfaceUpdater getSurfaceUpdater() {
		return surfaceUpdater;
	}

	@Override
	public final String keyName(int keyCode) {
		String result;
		if (keyCode == ((Integer) keyCodes.get(keyNames[0])).intValue()) {
			result = keyNames[0];
		} else if (keyCode == ((Integer) keyCodes.get(keyNames[1])).intValue()) {
			result = keyNames[1];
		} else if (keyCode == ((Integer) keyCodes.get(keyNames[2])).intValue()) {
			result = keyNames[2];
		} else if (keyCode == ((Integer) keyCodes.get(keyNames[3])).intValue()) {
			result = keyNames[3];
		} else if (keyCode == ((Integer) keyCodes.get(keyNames[4])).intValue()) {
			result = keyNames[4];
		} else {
			switch (keyCode) {
				default:
					result = "";
					break;
				case 35:
					result = "KEY_POUND";
					break;
				case 42:
					result = "KEY_STAR";
					break;
				case 48:
					result = "KEY_NUM0";
					break;
				case 49:
					result = "KEY_NUM1";
					break;
				case 50:
					result = "KEY_NUM2";
					break;
				case 51:
					result = "KEY_NUM3";
					break;
				case 52:
					result = "KEY_NUM4";
					break;
				case 53:
					result = "KEY_NUM5";
					break;
				case 54:
					result = "KEY_NUM6";
					break;
				case 55:
					result = "KEY_NUM7";
					break;
				case 56:
					result = "KEY_NUM8";
					break;
				case 57:
					result = "KEY_NUM9";
					break;
			}
		}

		return result;
	}

	@Override
	public final void pointer2Pressed(int x, int y) {
		if (getCurrentDisplayable() != null)
			if ((getCurrentDisplayable().getDisplayableType() == 1) || (getCurrentDisplayable().getDisplayableType() == 0)) {
				Display.getCurrentDisplayAccess().pointer2Pressed(x, y);
			}
	}

	@Override
	public final int getAlphaLevelCount() {
		return alphaLevelCount;
	}

	@Override
	public final int androidKeyToKey(int keyCode) {
		int result;
		switch (keyCode) {
			default:
				result = 0;
				break;
			case KeyEvent.KEYCODE_ENTER:
				result = keyCodes.containsKey(keyNames[9]) ? ((Integer) keyCodes.get(keyNames[9])).intValue() : 0;
				break;
			case KeyEvent.KEYCODE_BACK:
				result = keyCodes.containsKey(keyNames[10]) ? ((Integer) keyCodes.get(keyNames[10])).intValue() : 0;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				result = ((Integer) keyCodes.get(keyNames[0])).intValue();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				result = ((Integer) keyCodes.get(keyNames[1])).intValue();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				result = ((Integer) keyCodes.get(keyNames[2])).intValue();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				result = ((Integer) keyCodes.get(keyNames[3])).intValue();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				result = ((Integer) keyCodes.get(keyNames[4])).intValue();
				break;
			case KeyEvent.KEYCODE_0:
				result = 48;
				break;
			case KeyEvent.KEYCODE_1:
				result = 49;
				break;
			case KeyEvent.KEYCODE_2:
				result = 50;
				break;
			case KeyEvent.KEYCODE_3:
				result = 51;
				break;
			case KeyEvent.KEYCODE_4:
				result = 52;
				break;
			case KeyEvent.KEYCODE_5:
				result = 53;
				break;
			case KeyEvent.KEYCODE_6:
				result = 54;
				break;
			case KeyEvent.KEYCODE_7:
				result = 55;
				break;
			case KeyEvent.KEYCODE_8:
				result = 56;
				break;
			case KeyEvent.KEYCODE_9:
				result = 57;
				break;
			case KeyEvent.KEYCODE_STAR:
				result = 42;
				break;
			case KeyEvent.KEYCODE_POUND:
				result = 35;
				break;
		}
		return result;
	}

	@Override
	public final void pointer2Released(int x, int y) {
		if (getCurrentDisplayable() != null)
			if ((getCurrentDisplayable().getDisplayableType() == 1) || (getCurrentDisplayable().getDisplayableType() == 0)) {
				Display.getCurrentDisplayAccess().pointer2Released(x, y);
			}
	}

	@Override
	public final int getColorCount() {
		return colorCount;
	}

	@Override
	public final void setVolume(int level) {
		if (!muted) {
			if (volumeControl) {
				volume = level;
			} else if (level == 0) {
				volume = 0;
			} else {
				volume = MidletManager.getInstance().getHost().getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
			}
			setSystemVolume(volume);
		}
	}

	@Override
	public final void pressKey(int virtualKeyCode) {
		int gameAction;
		if (getCurrentDisplayable() != null) {
			gameAction = keyToGameAction(virtualKeyCode);
			updateKeyState(virtualKeyCode, 0, gameAction);
			if (getCurrentDisplayable().getDisplayableType() == 1) {
				((GameCanvas) getCurrentDisplayable()).setKeyStates(updateGameKeyState(gameAction, 0));
			}
			if ((getCurrentDisplayable().getDisplayableType() == 1) || (getCurrentDisplayable().getDisplayableType() == 0)) {
				Display.getCurrentDisplayAccess().keyPressed(virtualKeyCode);
			}
		}
	}

	@Override
	public final boolean isColor() {
		return isColor;
	}

	@Override
	public final int getWidth() {
		return screenBitmap.getWidth();
	}

	@Override
	public final void releaseKey(int virtualKeyCode) {
		int gameAction;
		if (getCurrentDisplayable() != null) {
			gameAction = keyToGameAction(virtualKeyCode);
			updateKeyState(virtualKeyCode, 1, gameAction);
			if (getCurrentDisplayable().getDisplayableType() == 1) {
				((GameCanvas) getCurrentDisplayable()).setKeyStates(updateGameKeyState(gameAction, 1));
			}
			if ((getCurrentDisplayable().getDisplayableType() == 1)
				|| (getCurrentDisplayable().getDisplayableType() == 0)) {
				Display.getCurrentDisplayAccess().keyReleased(virtualKeyCode);
			}
		}
	}

	@Override
	public final int getHeight() {
		return screenBitmap.getHeight();
	}

	@Override
	public final void repeatKey(int virtualKeyCode) {
		if (getCurrentDisplayable() != null)
			if ((getCurrentDisplayable().getDisplayableType() == 1) || (getCurrentDisplayable().getDisplayableType() == 0)) {
				Display.getCurrentDisplayAccess().keyRepeated(virtualKeyCode);
			}
	}

	@Override
	public final boolean isTouchScreen() {
		return touchScreen;
	}

	@Override
	public final boolean isTouchDrag() {
		return touchDrag;
	}

	@Override
	public final boolean isKeyRepeatEvents() {
		return keyRepeatEvents;
	}

	@Override
	public final Graphics getGraphics() {
		return bufferGraphics;
	}

	@Override
	public final void mute() {
		muted = true;
		setSystemVolume(0);
	}

	@Override
	public final void unmute() {
		muted = false;
		setSystemVolume(volume);
	}

	@Override
	public final int getVolume() {
		return volume;
	}

	@Override
	public final Displayable getCurrentDisplayable() {
		return Display.getCurrentDisplayAccess().getCurrent();
	}

	@Override
	public final void hideScreen() {
		if (getCurrentDisplayable() != null) {
			Display.getCurrentDisplayAccess().hideNotify();
		}
	}

	@Override
	public void run() {
		Log.d("MIDPDevice", "Repaint Daemon thread start...");
		while (forceRepaint) {
			if (repaintTicks > 10) {
				surfaceUpdater.update(dirtyRect);
				repaintTicks = 0;
			}
			repaintTicks++;
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public final void showScreen() {
		if (getCurrentDisplayable() != null) {
			Display.getCurrentDisplayAccess().showNotify();
		}
	}
}
