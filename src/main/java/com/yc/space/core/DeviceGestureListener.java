package com.yc.space.core;

import android.view.GestureDetector;

/**
 * Gesture listener of the virtual device; the game takes no gestures.
 */
final class DeviceGestureListener extends GestureDetector.SimpleOnGestureListener {
}
