package com.nokia.mid.ui;

/**
 * The Nokia UI drawing the game uses: a polygon filled with an ARGB colour.
 */
public interface DirectGraphics {
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
