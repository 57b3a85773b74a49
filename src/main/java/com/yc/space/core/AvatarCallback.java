package com.yc.space.core;

/**
 * Callback of the avatar add-on.
 */
public final class AvatarCallback {
	public AvatarCallback(YCActivity activity) {
	}
}
