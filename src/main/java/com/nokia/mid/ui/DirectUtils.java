package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The device's Graphics are DirectGraphics as well.
 */
public class DirectUtils {
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return (DirectGraphics) g;
	}
}
