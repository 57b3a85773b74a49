/*
 * Loads the game tables from one binary resource into static arrays in a single sequential pass.
 * loadAll reads a header, name lists and then one block per record group, each record mixing UTF
 * strings, fixed runs of shorts and variable-length short arrays decoded by three helper readers.
 * The stream carries no field tags, so the read order is the file format and any reordering shifts
 * every later value. Several fields are assigned the same arrays as others, so they share state.
 * Array fields stay null until loadAll runs.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import yc.billing.ResourcePaths;

public final class GameData
{
	public static       String[]   skillNames;
	public static       String[]   itemNames;
	public static       String[]   mapNames;
	public static       String[]   spriteNames;

	public static short[][]   skillLevels;
	public static short[][][] skillFrames;
	public static short[][]   skillParams;
	public static short[][]   skillData;
	public static short[][]   skillExtra;
	public static String[][]  itemTexts;
	public static short[][]   itemParams;
	public static short[][]   itemSlots;
	public static short[][]   itemValues;
	public static short[][]   itemRates;
	public static String[][]  mapTexts;
	public static short[][]   mapStats;
	public static short[][]   mapTiles;
	public static short[][]   mapExtras;
	public static short[][]   spriteParams;
	public static String[][]  spriteTexts;
	public static short[][]   spriteFrames;
	public static short[][]   spriteTiles;
	public static short[][]   spriteBoxes;
	public static short[][]   spriteExtras;
	public static String[][]  animTexts;
	public static short[][]   animParams;
	public static short[][]   animTiles;
	public static short[][]   animExtras;
	public static String[][]  effectTexts;
	public static short[][]   effectParams;
	public static short[][]   effectTiles;
	public static short[][]   effectExtras;
	public static String[][]  soundTexts;
	public static short[][]   soundTiles;
	public static short[][]   soundExtras;
	public static String[][]  musicTexts;
	/**
	 * Same array object as skillFrames once the music block is read, indexed as [record][entry][4
	 * values].
	 */
	public static short[][][] growthTable;
	/**
	 * Same array as skillData; each row holds pairs of shorts, so its length is even.
	 */
	public static short[][]   skillTable;
	/**
	 * These three are set to the very arrays in spriteTexts, spriteFrames and spriteExtras, so
	 * writing through either name changes both.
	 */
	public static String[][]  skillTexts;
	public static short[][]   skillStats;
	public static short[][]   skillGrowth;
	/** Shop and suit tables of the trade and suit pages. */
	public static short[][]   shopGoods, shopInfo, shopEquips, itemInfo;
	public static String[][]  suitInfo;

	/**
	 * itemCount sizes skillNames and the middle dimension of skillFrames, skillCount sizes
	 * mapNames, and mapCount sizes spriteNames and spriteParams.
	 */
	public static int mapCount;
	public static int itemCount;
	public static int questCount;
	public static int skillCount;

	/**
	 * Call before reading any field. On any exception the stack trace is printed and the stream
	 * closed. Fields are left filled up to the failing record, and later ones keep their previous
	 * values (null on a first load). No error reaches the caller.
	 */
	public static void loadAll()
	{
		DataInputStream in = null;
		try {
			in = GameManager.openStream(ResourcePaths.gameData);

			// header values are read but not used
			int[] header = new int[in.readByte() + 1];

			for(int i = 0; i < header.length; i++) header[i] = in.readInt();
			questCount = in.readByte();
			// These counts are signed bytes, so stored values 128 to 255 come out negative; a
			// negative array size throws and ends the load through the catch.
			itemCount = in.readByte();
			skillNames = new String[itemCount];
			for(int i = 0; i < itemCount; i++) skillNames[i] = in.readUTF();
			itemNames = new String[in.readByte()];
			for(int i = 0; i < itemNames.length; i++) itemNames[i] = in.readUTF();
			skillCount = in.readByte();
			mapNames = new String[skillCount];
			for(int i = 0; i < skillCount; i++) mapNames[i] = in.readUTF();
			mapCount = in.readByte();
			spriteNames = new String[mapCount];
			spriteParams = new short[mapCount][4];
			for (int i = 0; i < mapCount; i++) {
				spriteNames[i] = in.readUTF();
				spriteParams[i][0] = in.readShort();
				spriteParams[i][1] = in.readShort();
				spriteParams[i][2] = in.readShort();
				spriteParams[i][3] = in.readShort();
			}
			int spriteCount = in.readByte(); 
			// Only this count is widened to unsigned: a stored 200 reads as -56 and becomes 200,
			// allowing up to 255 sprites.
			if(spriteCount < 0) spriteCount += 256;
			spriteTexts = new String[spriteCount][3];
			spriteFrames = new short[spriteCount][12];
			spriteTiles = new short[spriteCount][];
			spriteBoxes = new short[spriteCount][];
			spriteExtras = new short[spriteCount][];

			for (int i = 0; i < spriteCount; i++) {
				spriteTexts[i][0] = in.readUTF();
				spriteTexts[i][1] = in.readUTF();
				spriteTexts[i][2] = in.readUTF();
				spriteFrames[i][0] = in.readShort();
				spriteFrames[i][1] = in.readShort();
				spriteFrames[i][2] = in.readShort();
				spriteFrames[i][3] = in.readShort();
				spriteFrames[i][4] = in.readShort();
				spriteFrames[i][5] = in.readShort();
				spriteFrames[i][6] = in.readShort();
				spriteFrames[i][7] = in.readShort();
				spriteFrames[i][8] = in.readShort();
				spriteFrames[i][9] = in.readShort();
				spriteFrames[i][10] = in.readShort();
				spriteFrames[i][11] = in.readShort();
				// Three different length encodings follow and must match the file order: a plain
				// byte count, a byte count with an appended zero, then a byte count of pairs.
				spriteTiles[i] = readShortsByteCount(in);
				spriteExtras[i] = readShortsWithCount(in);
				spriteBoxes[i] = readShortsDoubled(in);
			}
			skillTexts = spriteTexts;
			skillStats = spriteFrames;
			skillGrowth = spriteExtras;
			// This and the later group counts stay signed, so each group holds at most 127
			// records.
			byte animCount = in.readByte();
			animTexts = new String[animCount][3];
			animParams = new short[animCount][9];
			animTiles = new short[animCount][];
			animExtras = new short[animCount][];
			for (int i = 0; i < animCount; i++) {
				animTexts[i][0] = in.readUTF(); animTexts[i][1] = in.readUTF(); animTexts[i][2] = in.readUTF();
				animParams[i][0] = in.readShort(); animParams[i][1] = in.readShort(); animParams[i][2] = in.readShort(); animParams[i][3] = in.readShort();
				animParams[i][4] = in.readShort(); animParams[i][5] = in.readShort(); animParams[i][6] = in.readShort(); animParams[i][7] = in.readShort(); animParams[i][8] = in.readShort();
				animTiles[i] = readShortsByteCount(in);
				animExtras[i] = readShortsWithCount(in);
			}
			byte effectCount = in.readByte();
			effectTexts = new String[effectCount][3];
			effectParams = new short[effectCount][8];
			effectTiles = new short[effectCount][];
			effectExtras = new short[effectCount][];
			for (int i = 0; i < effectCount; i++) {
				effectTexts[i][0] = in.readUTF(); effectTexts[i][1] = in.readUTF(); effectTexts[i][2] = in.readUTF();
				effectParams[i][0] = in.readShort(); effectParams[i][1] = in.readShort(); effectParams[i][2] = in.readShort(); effectParams[i][3] = in.readShort();
				effectParams[i][4] = in.readShort(); effectParams[i][5] = in.readShort(); effectParams[i][6] = in.readShort(); effectParams[i][7] = in.readShort();
				// Effects use a zero-terminated list then pairs, whereas animations use a plain
				// list then a zero-terminated one.
				effectTiles[i] = readShortsWithCount(in);
				effectExtras[i] = readShortsDoubled(in);
			}
			byte soundCount = in.readByte();
			soundTexts = new String[soundCount][2];
			soundTiles = new short[soundCount][8];
			soundExtras = new short[soundCount][];
			for (int i = 0; i < soundCount; i++) {
				soundTexts[i][0] = in.readUTF();
				short s = in.readShort();
				// Each row is replaced by an array sized from the stream, so row length follows
				// the file rather than the width 8 allocated above.
				soundTiles[i] = new short[s];
				for (int j = 0; j < s; j++) soundTiles[i][j] = in.readShort();
				s = in.readShort();
				// The count is of pairs: s = 3 gives 6 shorts.
				soundExtras[i] = new short[(s << 1)];
				for (int j = 0; j < (s << 1); j++) soundExtras[i][j] = in.readShort();
			}
			byte musicCount = in.readByte();
			musicTexts = new String[musicCount][2];
			skillLevels = new short[musicCount][15];
			skillFrames = new short[musicCount][itemCount][4];
			skillParams = new short[musicCount][5];
			skillData = new short[musicCount][];
			skillExtra = new short[musicCount][];
			for (int i = 0; i < musicCount; i++) {
				musicTexts[i][0] = in.readUTF(); musicTexts[i][1] = in.readUTF();
				skillLevels[i][0] = in.readShort(); skillLevels[i][1] = in.readShort(); skillLevels[i][2] = in.readShort(); skillLevels[i][3] = in.readShort();
				skillLevels[i][4] = in.readShort(); skillLevels[i][5] = in.readShort(); skillLevels[i][6] = in.readShort(); skillLevels[i][7] = in.readShort();
				skillLevels[i][8] = in.readShort(); skillLevels[i][9] = in.readShort(); skillLevels[i][10] = in.readShort(); skillLevels[i][11] = in.readShort();
				skillLevels[i][12] = in.readShort(); skillLevels[i][13] = in.readShort(); skillLevels[i][14] = in.readShort();
				short s = in.readShort();
				// Fills entries 0 to s-1 of this record; entries from s up to itemCount stay zero,
				// and an s above itemCount throws ArrayIndexOutOfBoundsException, ending the load.
				for(int j = 0; j < s; j++) {
					skillFrames[i][j][0] = in.readShort();
					skillFrames[i][j][1] = in.readShort();
					skillFrames[i][j][2] = in.readShort();
					skillFrames[i][j][3] = in.readShort();
				}
				skillParams[i][0] = in.readShort(); skillParams[i][1] = in.readShort(); skillParams[i][2] = in.readShort();
				skillParams[i][3] = in.readShort(); skillParams[i][4] = in.readShort();
				// A pair count doubled by the shift: 4 pairs gives 8 shorts.
				int dataLength = in.readShort() << 1;
				skillData[i] = new short[dataLength];
				for (int j = 0; j < dataLength; j++) skillData[i][j] = in.readShort();
				skillExtra[i] = readShortsByteCount(in);
			}
			growthTable = skillFrames;
			skillTable = skillData;
			byte itemGroupCount = in.readByte();
			itemTexts = new String[itemGroupCount][2];
			itemParams = new short[itemGroupCount][2];
			itemSlots = new short[itemGroupCount][];
			itemValues = new short[itemGroupCount][];
			itemRates = new short[itemGroupCount][];
			for (int i = 0; i < itemGroupCount; i++) {
				itemTexts[i][0] = in.readUTF(); itemTexts[i][1] = in.readUTF();
				itemParams[i][0] = in.readShort(); itemParams[i][1] = in.readShort();
				// Three lists follow, each prefixed by a 16-bit short count rather than the byte
				// count the helpers use.
				short s = in.readShort();
				itemSlots[i] = new short[s];
				for (int j = 0; j < s; j++) itemSlots[i][j] = in.readShort();
				s = in.readShort();
				itemValues[i] = new short[s];
				for (int j = 0; j < s; j++) itemValues[i][j] = in.readShort();
				s = in.readShort();
				itemRates[i] = new short[s];
				for (int j = 0; j < s; j++) itemRates[i][j] = in.readShort();
			}
			byte mapGroupCount = in.readByte();
			mapTexts = new String[mapGroupCount][2];
			mapStats = new short[mapGroupCount][16];
			mapTiles = new short[mapGroupCount][];
			mapExtras = new short[mapGroupCount][];
			for (int i = 0; i < mapGroupCount; i++) {
				mapTexts[i][0] = in.readUTF(); mapTexts[i][1] = in.readUTF();
				mapStats[i][0] = in.readShort(); mapStats[i][1] = in.readShort(); mapStats[i][2] = in.readShort(); mapStats[i][3] = in.readShort();
				mapStats[i][4] = in.readShort(); mapStats[i][5] = in.readShort(); mapStats[i][6] = in.readShort(); mapStats[i][7] = in.readShort();
				mapStats[i][8] = in.readShort(); mapStats[i][9] = in.readShort(); mapStats[i][10] = in.readShort(); mapStats[i][11] = in.readShort();
				mapStats[i][12] = in.readShort(); mapStats[i][13] = in.readShort(); mapStats[i][14] = in.readShort(); mapStats[i][15] = in.readShort();
				mapTiles[i] = readShortsByteCount(in);
				mapExtras[i] = readShortsWithCount(in);
			}
			// Closed here on success; the catch closes it on failure and ignores any error from
			// close.
			in.close();
		} catch (Exception e) {
            e.printStackTrace();
            try { if (in != null) in.close(); } catch (IOException ex) { }
		}
	}

	/**
	 * Reads a byte count b, then b shorts into an array one longer, so the last element is a 0
	 * terminator: b = 3 yields 4 elements with index 3 zero. A negative count throws, either at
	 * allocation or at the terminator write.
	 */
	private static short[] readShortsWithCount(DataInputStream in) throws IOException {
		byte b = in.readByte();
		short[] s = new short[b + 1];
		for (byte i = 0; i < b; i++) s[i] = in.readShort();
		s[b] = 0;
		return s;
	}

	/**
	 * Reads a byte count of pairs and returns twice that many shorts: 5 gives 10. The multiply
	 * happens in int, so it cannot wrap as a byte.
	 */
	private static short[] readShortsDoubled(DataInputStream in) throws IOException {
		int b = in.readByte() * 2;
		short[] s = new short[b];
		for (int i = 0; i < b; i++) s[i] = in.readShort();
		return s;
	}

	/**
	 * Reads a byte count and exactly that many shorts; a zero count gives an empty array, not
	 * null.
	 */
	private static short[] readShortsByteCount(DataInputStream in) throws IOException {
		byte b = in.readByte();
		short[] s = new short[b];
		for (byte i = 0; i < b; i++) s[i] = in.readShort();
		return s;
	}
}
