package com.yc.space.api;

/**
 * A region of the screen buffer to redraw.
 */
public class DirtyRect {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
