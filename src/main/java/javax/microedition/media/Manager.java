package javax.microedition.media;

import com.yc.space.core.DisplayManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * JSR-135 Manager: players from a stream or from an asset name.
 */
public final class Manager {
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		return DisplayManager.getDevice().createPlayerFromStream(stream, type);
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		return DisplayManager.getDevice().createAssetPlayer(locator);
	}
}
