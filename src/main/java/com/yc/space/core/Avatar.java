package com.yc.space.core;

/**
 * Optional avatar add-on; this build has none.
 */
public final class Avatar {
	public static boolean isAvailable() {
		return false;
	}

	public static void setGameManager(GameManager manager) {
	}

	public static void setCallback(AvatarCallback callback) {
	}

	public static void dispose() {
	}
}
