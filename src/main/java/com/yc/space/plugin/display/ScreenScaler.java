/*
 * Sizes the emulated screen bitmap to the host display and registers the input and draw listeners
 * when the plugin starts. onStart reads the bitmap size first, because updateScale divides by
 * bitmapWidth and bitmapHeight. It then calls updateScale twice: once with the bitmap size, which
 * gives a scale of 1.0, and once with the display size. The second call leaves sourceRect and
 * destRect at display size and the ratios in scaleX and scaleY. All of this state is static, so
 * every instance shares one set of values.
 */
package com.yc.space.plugin.display;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.yc.space.core.DisplayManager;
import com.yc.space.core.EventDispatcher;
import com.yc.space.core.MidletManager;
import com.yc.space.core.VirtualDeviceManager;
import com.yc.space.event.EventCallback;
import com.yc.space.plugin.DisplayListener;
import com.yc.space.plugin.GestureListener;
import com.yc.space.plugin.KeyListener;
import com.yc.space.plugin.OrientationListener;
import com.yc.space.plugin.Plugin;
import com.yc.space.plugin.TouchListener;

public class ScreenScaler implements Plugin {

	public static int offsetX;

	public static int offsetY;

	public static int bitmapWidth;

	public static int bitmapHeight;

	public static float scaleX;

	public static float scaleY;

	static Bitmap screenBitmap;

	public static final Rect sourceRect = new Rect();

	public static final Rect destRect = new Rect();

	static final Paint bitmapPaint = new Paint();

	static final boolean[] keyFlags = new boolean[64];

	public static final DisplayListener keyListener = new TouchEventHandler();

	public static final GestureListener touchListener = new Avatar();

	public static int lastKeyAction = -1;

	public static boolean ready = false;

	public static final TouchListener gestureListener = new TouchAdapter();

	public static final KeyListener motionListener = new KeyAdapter();

	public static float defaultScale = 1.0f;

	public static Rect clipRect = new Rect();

	public static Rect viewRect = new Rect();

	public static final OrientationListener drawListener = new GameManager();

	/**
	 * Index 0 holds the name for a down action and index 1 the name for an up action.
	 */
	public static final String[] actionNames = new String[]{"DOWN", "UP"};

	/**
	 * Only updateScale assigns this, and only ever to true, when either ratio differs from 1.0.
	 * Nothing here sets it back to false, so it stays true across later calls.
	 */
	public static boolean smoothScale = false;

	/**
	 * Sets the source rectangle to width x height and the destination to the same size, placed at
	 * offsetX/offsetY. For example, a 240x320 bitmap shown on a 480x640 display gives scaleX =
	 * scaleY = 2.0.
	 */
	private static void updateScale(int width, int height) {
		// Only right and bottom are set here. left and top are not touched, so the new Rect()
		// values of 0 remain unless other code changes them.
		sourceRect.right = width;
		sourceRect.bottom = height;
		destRect.left = offsetX;
		destRect.top = offsetY;
		destRect.right = (offsetX + width);
		destRect.bottom = (offsetY + height);
		// This is float division, so a zero bitmap width gives Infinity or NaN rather than an
		// exception. For a 480x800 display and a 240x320 bitmap, scaleX = 2.0 and scaleY = 2.5.
		scaleX = (float) width / bitmapWidth;
		scaleY = (float) height / bitmapHeight;
		if ((scaleX != 1.0f) || (scaleY != 1.0f))
			smoothScale = true;
		Log.d("VirtualDevice", "Scale Screen width is " + scaleX + " and height is " + scaleY + ", smooth scale is " + smoothScale);
	}

	/**
	 * Built with this instance and registered with EventDispatcher at the end of onStart.
	 */
	public final EventCallback eventListener = new ScreenEventListener(this);

	@Override
	public void onStart() {
		// The offsets are reset before updateScale so that destRect starts at the top-left corner.
		ScreenScaler.offsetX = 0;
		ScreenScaler.offsetY = 0;
		screenBitmap = DisplayManager.instance.getScreen().getBitmap();
		bitmapWidth = screenBitmap.getWidth();
		bitmapHeight = screenBitmap.getHeight();
		// Called with the bitmap's own size, so both ratios are 1.0 and smoothScale keeps its
		// current value.
		updateScale(bitmapWidth, bitmapHeight);
		// Filtering is turned on whether or not scaling is applied afterwards.
		bitmapPaint.setFilterBitmap(true);
		int displayWidth = MidletManager.getInstance().getHost().getActivity()
				.getWindowManager().getDefaultDisplay().getWidth();
		int displayHeight = MidletManager.getInstance().getHost().getActivity()
				.getWindowManager().getDefaultDisplay().getHeight();
		// This call overwrites both rectangles with the display size, so the log below reports the
		// display dimensions.
		updateScale(displayWidth, displayHeight);
		VirtualDeviceManager.addKeyListener(keyListener);
		// The touch listener is only added when the device has a touch screen. The other listeners
		// are always registered.
		if (DisplayManager.getDevice().isTouchScreen())
			VirtualDeviceManager.addTouchListener(touchListener);
		VirtualDeviceManager.addMotionListener(ScreenScaler.motionListener);
		VirtualDeviceManager.addGestureListener(ScreenScaler.gestureListener);
		VirtualDeviceManager.addDrawListener(drawListener);
		EventDispatcher.register(eventListener);
		Log.d("VirtualDevice",
				"Device properties loading complete . Screen width is "
						+ sourceRect.width() + " and height is "
						+ sourceRect.height());
	}

	@Override
	public void onStop() {
		VirtualDeviceManager.recycle();
	}

}
