package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Missile data from the flyer file: groups list definition ids, definitions hold one row of 14
 * shorts per missile they fire.
 */
public class MapData {
	public static short[][][] missileGroups;
	public static short[][][] missileDefs;

	/** Reads a u8 count of tables, each a u8 count of rows, each a u8 count of shorts. */
	static short[][][] readTables(DataInputStream in) throws IOException {
		short[][][] t = new short[in.readUnsignedByte()][][];
		for (int i = 0; i < t.length; i++) {
			t[i] = new short[in.readUnsignedByte()][];
			for (int j = 0; j < t[i].length; j++) {
				t[i][j] = new short[in.readUnsignedByte()];
				for (int k = 0; k < t[i][j].length; k++) t[i][j][k] = in.readShort();
			}
		}
		return t;
	}

	static void load(DataInputStream in) throws IOException {
		missileGroups = readTables(in);
		missileDefs = readTables(in);
	}
}
