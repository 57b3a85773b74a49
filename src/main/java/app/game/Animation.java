package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animation pack: actions made of frames, each frame a list of image pieces plus its timing,
 * its event (type and value) and its body and attack boxes. The images are kept apart from the
 * frames: load binds the image set the packs draw from.
 */
public class Animation {
	/** The image set bound by load; a pack draws images[imageIndex]. */
	private static Image[] images;
	private int imageIndex;
	private int partCount;
	/** frames[action][frame] = {duration, type, value, body l,t,r,b, attack l,t,r,b, pieces...} */
	private short[][][] frames;
	/** Each piece is 7 shorts: part, source x, y, w, h, and the offset dx, dy from the foot point. */
	private static final int HEAD = 11;

	/** Binds the image set that the packs loaded with it draw from. */
	public static void load(Object data) {
		images = (Image[]) data;
	}

	public static void bindData(Object data) {
		load(data);
	}

	/**
	 * Reads the packs ids from an animation file into out[i], and their images into data[i]. The
	 * file is a u8 pack count, then per pack: image name (UTF), u8 actions, per action u8 frames,
	 * per frame u8 duration, i8 type, i16 value, 8 x i16 boxes, u8 pieces, 7 x i16 per piece.
	 */
	static void read(String path, int[] ids, Animation[] out, Image[] data) throws IOException {
		DataInputStream in = GameState.openStream(path);
		try {
			int count = in.readUnsignedByte();
			for (int pack = 0; pack < count; pack++) {
				Animation a = new Animation();
				String image = in.readUTF();
				a.frames = new short[in.readUnsignedByte()][][];
				for (int act = 0; act < a.frames.length; act++) {
					a.frames[act] = new short[in.readUnsignedByte()][];
					for (int f = 0; f < a.frames[act].length; f++) {
						short[] head = new short[HEAD];
						head[0] = (short) in.readUnsignedByte();
						head[1] = in.readByte();
						for (int i = 2; i < HEAD; i++) head[i] = in.readShort();
						short[] fr = new short[HEAD + 7 * in.readUnsignedByte()];
						System.arraycopy(head, 0, fr, 0, HEAD);
						for (int i = HEAD; i < fr.length; i++) fr[i] = in.readShort();
						for (int i = HEAD; i < fr.length; i += 7) a.partCount = Math.max(a.partCount, fr[i] + 1);
						a.frames[act][f] = fr;
					}
				}
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] == pack) {
						a.imageIndex = i;
						out[i] = a;
						data[i] = image.length() > 0 ? MathUtil.loadImage(image) : null;
					}
				}
			}
		} finally {
			in.close();
		}
	}

	private short[] frame(int action, int frame) {
		if (action < 0 || action >= frames.length || frame < 0 || frame >= frames[action].length) return null;
		return frames[action][frame];
	}

	public final int frameCount(int action) {
		return action >= 0 && action < frames.length ? frames[action].length : 0;
	}

	/** Ticks the frame stays on screen. */
	public final int frameDuration(int action, int frame) {
		short[] f = frame(action, frame);
		return f == null ? 1 : Math.max(1, f[0]);
	}

	/** The frame's event: 7 fires missile group value + 32; above 1 is a heavy hit. */
	public final int getFrameType(int action, int frame) {
		short[] f = frame(action, frame);
		return f == null ? 0 : f[1];
	}

	public final int attackType(int action, int frame) {
		return getFrameType(action, frame);
	}

	public final int frameEvent(int action, int frame) {
		return getFrameType(action, frame);
	}

	public final int lookup(int action, int frame) {
		return getFrameType(action, frame);
	}

	public final int frameValue(int action, int frame) {
		short[] f = frame(action, frame);
		return f == null ? 0 : f[2];
	}

	public final int getFrameParam(int action, int frame) {
		return frameValue(action, frame);
	}

	public final int indexOf(int action, int frame) {
		return frameValue(action, frame);
	}

	/** {l, t, r, b} around the foot point, unmirrored. */
	public final short[] bodyBox(int action, int frame) {
		return box(action, frame, 3);
	}

	/** {l, t, r, b} around the foot point, unmirrored; null when the frame strikes nothing. */
	public final short[] attackBox(int action, int frame) {
		return box(action, frame, 7);
	}

	private short[] box(int action, int frame, int at) {
		short[] f = frame(action, frame);
		if (f == null || f[at] == f[at + 2]) return null;
		return new short[] { f[at], f[at + 1], f[at + 2], f[at + 3] };
	}

	/** The default part variants: every part at variant 0. */
	public final short[] getFrames() {
		return new short[partCount];
	}

	public final void draw(Graphics g, int action, int frame, int x, int y, boolean flip) {
		draw(g, action, frame, x, y, flip, null);
	}

	/**
	 * Draws a frame at the foot point (x, y), mirrored when flip is set; parts[p] picks the
	 * variant of part p, the next image cell to the right for each step.
	 */
	public final void draw(Graphics g, int action, int frame, int x, int y, boolean flip, short[] parts) {
		short[] f = frame(action, frame);
		Image img = images == null || imageIndex >= images.length ? null : images[imageIndex];
		if (f == null || img == null) return;
		for (int i = HEAD; i < f.length; i += 7) {
			int sx = f[i + 1] + (parts != null && f[i] < parts.length ? parts[f[i]] * f[i + 3] : 0);
			int w = f[i + 3], h = f[i + 4];
			if (sx + w > img.getWidth() || f[i + 2] + h > img.getHeight()) continue;
			int dx = flip ? -f[i + 5] - w : f[i + 5];
			g.drawRegion(img, sx, f[i + 2], w, h, flip ? 2 : 0, x + dx, y + f[i + 6], Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void drawAction(Graphics g, int action, int frame, int x, int y, boolean flip) {
		draw(g, action, frame, x, y, flip, null);
	}

	/** Steps cursor {frame, tick} by one tick; returns true when the action wraps to its start. */
	public final boolean advanceFrame(int action, short[] cursor) {
		if (++cursor[1] < frameDuration(action, cursor[0])) return false;
		cursor[1] = 0;
		if (++cursor[0] < frameCount(action)) return false;
		cursor[0] = 0;
		return true;
	}

	public final void advance(int action, short[] cursor) {
		advanceFrame(action, cursor);
	}
}
