package com.yc.space.plugin.display;

import com.yc.space.plugin.TouchListener;

/**
 * Gesture role; the game takes no gestures.
 */
public class TouchAdapter implements TouchListener {
}
