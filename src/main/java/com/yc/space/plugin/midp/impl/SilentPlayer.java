package com.yc.space.plugin.midp.impl;

/**
 * A player for content types the device cannot play: it keeps the states and plays nothing.
 */
public final class SilentPlayer extends MediaPlayerWrapper {
	public SilentPlayer() {
		super(null);
	}
}
