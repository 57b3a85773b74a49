package com.yc.space.plugin.midp.impl;

/**
 * Pixel sizes of Font.SIZE_LARGE, SIZE_MEDIUM and SIZE_SMALL; the device properties may set them.
 */
public final class FontSizes {
	public static int large = 22;
	public static int medium = 18;
	public static int small = 14;
}
