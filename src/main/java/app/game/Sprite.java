package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile sprite of the map file: an image name and frame cells {x, y, w, h} in it. The image is
 * read by init and dropped by release.
 */
public final class Sprite {
	private String imageName;
	private short[] cells;
	private Image image;

	/** Reads the record: the image name (UTF), a u8 frame count, 4 x i16 per frame. */
	public static Sprite read(DataInputStream in) throws IOException {
		Sprite s = new Sprite();
		s.imageName = in.readUTF();
		s.cells = new short[in.readUnsignedByte() * 4];
		for (int i = 0; i < s.cells.length; i++) s.cells[i] = in.readShort();
		return s;
	}

	public void init() {
		if (image == null) image = MathUtil.loadImage(imageName);
	}

	public void release() {
		image = null;
	}

	/** Draws a frame with its top-left at (x, y); flip 1 mirrors it. */
	public void draw(Graphics g, int frame, int x, int y, byte flip) {
		init();
		int i = frame * 4;
		if (image == null || i + 3 >= cells.length) return;
		g.drawRegion(image, cells[i], cells[i + 1], cells[i + 2], cells[i + 3], flip == 1 ? 2 : 0, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
