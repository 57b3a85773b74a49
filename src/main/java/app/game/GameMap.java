package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Monster routes from the map file: routeTable[route] holds rows {point set, repeats, action};
 * pathPoints[set] holds (dx, dy) steps.
 */
public final class GameMap extends MapData {
	public static short[][] pathPoints;
	public static short[][][] routeTable;

	static void loadRoutes(DataInputStream in) throws IOException {
		pathPoints = readTables(in)[0];
		routeTable = readTables(in);
	}
}
