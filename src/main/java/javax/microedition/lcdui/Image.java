/*
 * Immutable MIDP image wrapping one Android Bitmap, which the subclass constructor supplies. Every
 * static factory hands creation to the device from DisplayManager.getDevice(). Width, height and
 * pixel reads go straight to the bitmap. This base class reports itself immutable and refuses
 * getGraphics, so an image can only be drawn into through a subclass that overrides both.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;

import com.yc.space.core.DisplayManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * MIDP Image over an Android bitmap; the device makes them (BitmapImage, MutableImage).
 */
public abstract class Image {
	private final Bitmap bitmap;

	protected Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image createImage(int width, int height) {
		// Blank image of the given size. 0xFFFFFFFF is opaque white in ARGB, the colour MIDP gives
		// new mutable images.
		return DisplayManager.getDevice().createMutableImage(width, height, false, 0xFFFFFFFF);
	}

	public static Image createImage(String name) throws IOException {
		return DisplayManager.getDevice().createImageFromName(name);
	}

	public static Image createImage(byte[] data, int offset, int length) {
		return DisplayManager.getDevice().createImageFromBytes(data, offset, length);
	}

	public static Image createImage(Image source) {
		return DisplayManager.getDevice().toImmutableImage(source);
	}

	public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
		return DisplayManager.getDevice().createImagePart(image, x, y, width, height, transform);
	}

	public static Image createImage(InputStream stream) throws IOException {
		return DisplayManager.getDevice().createImageFromStream(stream);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		return DisplayManager.getDevice().createRGBImage(rgb, width, height, processAlpha);
	}

	/** The bitmap behind the image (not MIDP). */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public Graphics getGraphics() {
		throw new IllegalStateException("Image is immutable.");
	}

	public boolean isMutable() {
		return false;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		// Bitmap.getPixels writes ARGB ints row by row, starting at offset and stepping scanlength
		// between rows. It throws if the region leaves the bitmap or the array is too small.
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}
}
