package com.yc.space.core;

/**
 * The activity as the avatar add-on's game manager.
 */
public final class GameManager {
	public GameManager(YCActivity activity) {
	}
}
