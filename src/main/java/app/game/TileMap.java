/*
 * Loads one tile map from a packed resource and draws it into a 600x360 view through an off-screen
 * buffer that wraps in both directions. loadMap reads three per-cell layers and the tile-to-sprite
 * lookup tables for the ground and object sets. It also loads or releases entries of the shared
 * sprites array, so only sprites the map references stay loaded. updateViewport paints the tile
 * rows and columns that come into view into the buffer, and render copies the visible window of
 * that buffer to the screen in up to four pieces. isBlocked, setCell and getObjectAt turn pixel
 * positions into cell indices.
 */
package app.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-map data lives in instance fields, while the sprite cache, buffer and painted range are
 * static, so all instances share one buffer and one loaded-sprite set.
 */
public final class TileMap {
	
	public int totalWidth;
	public int totalHeight;
	
	private static byte visCols;
	private static byte visRows;
	public static byte tileType[] = new byte[326];
	public static short tileData[] = new short[1630];
	public static short tileOffsets[] = new short[326];
	private static int screenOffsets[] = new int[45];
	private static short Xoffsets[] = new short[325];
	private static short Yoffsets[] = new short[325];
	private static int bufferWidth;
	private static int bufferHeight;
	/**
	 * The tile range last painted into the buffer by updateViewport; the next call uses it to
	 * paint only the newly exposed strip.
	 */
	private static int visibleColStart;
	private static int visibleColEnd;
	private static int visibleRowStart;
	private static int visibleRowEnd;
	/**
	 * When true, view positions are scaled by screenWidth and screenHeight and only the ground
	 * layer goes into the buffer; object tiles are then drawn straight to the screen each frame.
	 */
	public static boolean scaled = true;
	public static boolean draw = true;
	public static boolean debugMode = false;
	public static byte defaultLayer;
	private byte[] layerExtra;
	private short[] tileRefs;
	private short[][] tileRefLists;
	/**
	 * Byte pairs of sprite id and unsigned frame number, addressed by a reference index times two.
	 */
	private byte[] spriteRefs;
	/**
	 * One byte pair per ground tile id: an unsigned index into spriteRefs, then the flip value
	 * passed to Sprite.draw.
	 */
	private byte[] spriteIndex;
	private byte tileRefCount;
	private short[] animRefs;
	private short[][] animRefLists;
	/**
	 * Same pair layouts as spriteRefs and spriteIndex, used for the object layer.
	 */
	private byte[] spriteRefsB;
	private byte[] spriteIndexB;
	private byte animRefCount;
	public static Sprite sprites[];
	/**
	 * Bit set of the sprite indices currently held in sprites, 64 per long. It is sized
	 * spriteCount / 64 + 1 on first use, so 100 sprites need 2 longs.
	 */
	public static long loaded[];
	private int mapWidth;
	private int mapHeight;
	private byte tileWidth;
	private byte tileHeight;
	private short pixelWidth;
	private short pixelHeight;
	public static int screenWidth;
	public static int screenHeight;
	public static Image backImage;
	/**
	 * Per-cell layers are stored row-major at index row * mapWidth + col; -1 marks an empty cell,
	 * and other negative bytes are read as 128..254 when drawn.
	 */
	private byte[] groundIds;
	private byte[] objectIds;
	private byte[] flagLayer;

	/**
	 * Each table in the resource is a count byte followed by count + 1 int offsets. A section is
	 * entered by skipping its start offset and left by skipping from the end of the chosen entry
	 * to the end of the table, so each entry body must be exactly the bytes read here or the
	 * stream falls out of step. sprites must already hold GameState.spriteCount slots.
	 */
	public final void loadMap(int mapIndex, String mapName){
		try{
			if (loaded == null) {
				loaded = new long[GameState.spriteCount / 0x40 + 1];
			}
			long needed[] = new long[loaded.length];
			long toRelease[] = new long[loaded.length];
			long toLoad[] = new long[loaded.length];
			InputStream is = MathUtil.openResource("/bin/" + mapName);
			DataInputStream dis = new DataInputStream(is);
			// These group offsets are read only to move the stream past them.
			int groupOffsets[] = new int[dis.readByte() + 1];
			int idx = 0;
			while (idx < groupOffsets.length) {
				groupOffsets[idx] = dis.readInt();
				idx++;
			}
			int mapCount;
			int mapOffsets[] = new int[(mapCount = dis.readByte()) + 1];
			idx = 0;
			while (idx < mapOffsets.length) {
				mapOffsets[idx] = dis.readInt();
				idx++;
			}
			// Offsets count from the end of the offset table; skip moves the stream to the start
			// of map mapIndex.
			dis.skip(mapOffsets[mapIndex]);
			// Width and height keep only their low 8 bits, so a map is at most 255 cells on each
			// side.
			mapWidth = dis.readShort() & 0xff;
			mapHeight = dis.readShort() & 0xff;
			tileWidth = dis.readByte();
			tileHeight = dis.readByte();
			pixelWidth = (short) (mapWidth * tileWidth);
			pixelHeight = (short) (mapHeight * tileHeight);
			totalWidth = (short) (mapWidth * tileWidth);
			totalHeight = (short) (mapHeight * tileHeight);
			int groundSet = dis.readByte();
			int objectSet = dis.readByte();
			groundIds = new byte[mapWidth * mapHeight];
			dis.readFully(groundIds);
			objectIds = new byte[mapWidth * mapHeight];
			dis.readFully(objectIds);
			flagLayer = new byte[mapWidth * mapHeight];
			dis.readFully(flagLayer);
			// The fourth layer is not stored in the resource; it starts all zero and changes only
			// through setLayerValue.
			layerExtra = new byte[flagLayer.length];
			// Skips from the end of this map to the end of the last map, which is where the ground
			// tile set table starts.
			dis.skip(mapOffsets[mapCount] - mapOffsets[mapIndex + 1]);
			int groundSetCount;
			int groundSetOffsets[] = new int[(groundSetCount = dis.readByte() & 0xff) + 1];
			idx = 0;
			while (idx < groundSetOffsets.length) {
				groundSetOffsets[idx] = dis.readInt();
				idx++;
			}
			dis.skip(groundSetOffsets[groundSet]);
			tileRefCount = dis.readByte();
			tileRefs = new short[tileRefCount];
			tileRefLists = new short[tileRefCount][];
			idx = 0;
			while (idx < tileRefCount) {
				tileRefs[idx] = dis.readShort();
				// Marks the referenced sprite in needed at word ref / 64, bit ref % 64; sprite 70
				// sets bit 6 of word 1.
				needed[tileRefs[idx] / 64] |= 1L << tileRefs[idx] % 64;
				idx++;
			}
			idx = 0;
			while (idx < tileRefCount) {
				short count;
				tileRefLists[idx] = new short[count = dis.readShort()];
				int inner = 0;
				while (inner < count) {
					tileRefLists[idx][inner] = dis.readShort();
					inner++;
				}
				idx++;
			}
			// The length byte counts pairs, so it is doubled to get the byte size.
			spriteRefs = new byte[(dis.readByte() & 0xff) << 1];
			dis.readFully(spriteRefs);
			spriteIndex = new byte[(dis.readByte() & 0xff) << 1];
			dis.readFully(spriteIndex);
			dis.skip(groundSetOffsets[groundSetCount] - groundSetOffsets[groundSet + 1]);
			int objectSetCount;
			int objectSetOffsets[] = new int[(objectSetCount = dis.readByte() & 0xff) + 1];
			idx = 0;
			while (idx < objectSetOffsets.length) {
				objectSetOffsets[idx] = dis.readInt();
				idx++;
			}
			dis.skip(objectSetOffsets[objectSet]);
			animRefCount = dis.readByte();
			animRefs = new short[animRefCount];
			animRefLists = new short[animRefCount][];
			idx = 0;
			while (idx < animRefCount) {
				animRefs[idx] = dis.readShort();
				needed[animRefs[idx] / 64] |= 1L << animRefs[idx] % 64;
				idx++;
			}
			idx = 0;
			while (idx < animRefCount) {
				short count;
				animRefLists[idx] = new short[count = dis.readShort()];
				int inner = 0;
				while (inner < count) {
					animRefLists[idx][inner] = dis.readShort();
					inner++;
				}
				idx++;
			}
			spriteRefsB = new byte[(dis.readByte() & 0xff) << 1];
			dis.readFully(spriteRefsB);
			spriteIndexB = new byte[(dis.readByte() & 0xff) << 1];
			dis.readFully(spriteIndexB);
			dis.skip(objectSetOffsets[objectSetCount] - objectSetOffsets[objectSet + 1]);
			// Sprite data blocks follow; spriteOffsets[i+1] - spriteOffsets[i] is the size of
			// sprite i and is used to skip sprites that are not loaded.
			int spriteOffsets[] = new int[GameState.spriteCount + 1];
			idx = 0;
			while (idx < spriteOffsets.length) {
				spriteOffsets[idx] = dis.readInt();
				idx++;
			}
			// compare the sprites this map needs with those already loaded
			idx = 0;
			while (idx < needed.length) {
				// (loaded ^ needed) & loaded equals loaded & ~needed, and the next line gives
				// needed & ~loaded. For example, loaded 0110 and needed 0011 give release 0100,
				// load 0001 and a new loaded of 0011. Sprites in both sets are neither freed nor
				// read again.
				toRelease[idx] = (loaded[idx] ^ needed[idx]) & loaded[idx];
				toLoad[idx] = (loaded[idx] ^ needed[idx]) & needed[idx];
				loaded[idx] |= toLoad[idx];
				loaded[idx] &= ~toRelease[idx];
				idx++;
			}
			idx = 0;
			do {
				if (idx >= GameState.spriteCount) {
					break;
				}
				if ((toRelease[idx / 0x40] & 1L << idx % 0x40) != 0L) {
					sprites[idx].release();
				}
				idx++;
			} while (true);
			idx = 0;
			do {
				if (idx >= GameState.spriteCount) {
					break;
				}
				if ((toLoad[idx / 0x40] & 1L << idx % 0x40) != 0L) {
					// Sprite.read must consume exactly the bytes between this sprite's offsets,
					// because the next sprite is found by its position in the stream. With
					// GameState.preload set, the sprite is also initialised here.
					sprites[idx] = Sprite.read(dis);
					if (GameState.preload) {
						sprites[idx].init();
					}
				} else {
					dis.skip(spriteOffsets[idx + 1] - spriteOffsets[idx]);
				}
				idx++;
			} while (true);
			dis.close();
			// Visible tile counts round up, then add one for a partly shown tile: 16-pixel tiles
			// give 600/16 = 37 rest 8, so 38, then 39 columns.
			visCols = (byte)(600 / tileWidth);
			visRows = (byte)(360 / tileHeight);
			if (600 % tileWidth != 0) {
				visCols++;
			}
			if (360 % tileHeight != 0) {
				visRows++;
			}
			visCols++;
			visRows++;
			// The buffer is the view plus spare tiles, a whole number of tiles in each direction.
			// 16-pixel tiles give (37+2)*16 = 624 by (22+2)*16 = 384; when the view size divides
			// evenly, the width adds one tile and the height two.
			int buffW;
			if (600 % tileWidth == 0) {
				buffW = 600 + tileWidth;
			}
			else {
				buffW = (600 / tileWidth + 2) * tileWidth;
			}
			int buffH;
			if (360 % tileHeight == 0) {
				buffH = 360 + tileHeight * 2;
			}
			else {
				buffH = (360 / tileHeight + 2) * tileHeight;
			}
			// The buffer is rebuilt when either dimension changes.
			if (buffW != bufferWidth || buffH != bufferHeight) {
				bufferWidth = buffW;
				bufferHeight = buffH;
				bufferImage = Image.createImage(bufferWidth, bufferHeight);
				// An unchanged size keeps the old buffer contents until they are painted over.
				clearBuffer();
			}
		}
		catch (Exception ex) {
			// A read failure is printed and leaves the fields read so far in place, which can mix
			// data from the old and new maps.
			ex.printStackTrace();
		}
	}

	/**
	 * Layers 0 to 3 select groundIds, objectIds, flagLayer and layerExtra; any other layer value
	 * writes nothing.
	 */
	private void setLayerValue(byte layer, byte value, int index) {
		if (layer == 0)
			groundIds[index] = value;
		else if (layer == 1)
			objectIds[index] = value;
		else if (layer == 2)
			flagLayer[index] = value;
		else if (layer == 3)
			layerExtra[index] = value;
	}

	/**
	 * In scaled mode the view position is first mapped by viewX * (screenWidth - 600) /
	 * (totalWidth + 1 - 600); otherwise the buffer position is the view position modulo the buffer
	 * size.
	 */
	public final void render(Graphics g, int viewX, int viewY) {
		int bufferLeft;
		int bufferRight;
		int bufferBottom = 0;
		int viewYCurrent = viewY;
		int bufferTop;
		if (scaled) {
			int posX = (viewX * (screenWidth - 600) / (totalWidth + 1 - 600));
			viewYCurrent = viewY * (screenHeight - 360) / (totalHeight + 1 - 360);
			// bufferLeft and bufferRight are where the 600-pixel span starts and ends in the
			// wrapping buffer; right > left means the span does not cross the buffer edge.
			bufferLeft = posX % bufferWidth;
			bufferRight = (posX + 600) % bufferWidth;
		} else {
			bufferLeft = viewX % bufferWidth;
			bufferRight = (viewX + 600) % bufferWidth;
		}
		if (scaled) {
			if (viewYCurrent >= screenHeight - 360) {
				bufferTop = screenHeight - 360;
			} else {
				bufferBottom = (viewYCurrent + 360) % bufferHeight;
				bufferTop = viewYCurrent;
			}
		} else {
			bufferTop = viewYCurrent % bufferHeight;
			bufferBottom = (viewYCurrent + 360) % bufferHeight;
		}
		if (draw) {
			// Debug mode skips the buffer and draws the cells straight to g.
			if (debugMode) {
				short tileRow = (short) (viewY / tileHeight);
				short tileCol = (short) (viewX / tileWidth);
				byte pixelOffsetY = (byte) (viewY % tileHeight);
				byte pixelOffsetX = (byte) (viewX % tileWidth);
				drawLayerRange(g, tileCol, tileRow, pixelOffsetX, pixelOffsetY);
			} else if (bufferRight > bufferLeft) {
				if (bufferBottom > bufferTop) {
					drawClippedImage(g, bufferLeft, bufferTop, 600, 360, 0, 0);
				} else {
					drawClippedImage(g, bufferLeft, bufferTop, 600, 360 - bufferBottom, 0, 0);
					drawClippedImage(g, bufferLeft, 0, 600, bufferBottom, 0, 360 - bufferBottom);
				}
			} else if (bufferBottom > bufferTop) {
				drawClippedImage(g, bufferLeft, bufferTop, 600 - bufferRight, 360, 0, 0);
				drawClippedImage(g, 0, bufferTop, bufferRight, 360, 600 - bufferRight, 0);
			} else {
				drawClippedImage(g, bufferLeft, bufferTop, 600 - bufferRight, 360 - bufferBottom, 0, 0);
				drawClippedImage(g, bufferLeft, 0, 600 - bufferRight, bufferBottom, 0, 360 - bufferBottom);
				drawClippedImage(g, 0, bufferTop, bufferRight, 360 - bufferBottom, 600 - bufferRight, 0);
				drawClippedImage(g, 0, 0, bufferRight, bufferBottom, 600 - bufferRight, 360 - bufferBottom);
			}
		}
		// In scaled mode the buffer holds only ground tiles, so the object tiles are drawn here
		// over it.
		if (scaled && draw) {
			short tileRow = (short) (viewY / tileHeight);
			short tileCol = (short) (viewX / tileWidth);
			byte pixelOffsetY = (byte) (viewY % tileHeight);
			byte pixelOffsetX = (byte) (viewX % tileWidth);
			drawLayerRange(g, tileCol, tileRow, pixelOffsetX, pixelOffsetY);
		}
		// Full-screen fills come after the map, so they cover it, and a later fill covers an
		// earlier one. The red and white fills show only on even blinkTick values, so they blink
		// on and off.
		if (GameObject.clearScreen) {
			g.setColor(0);
			g.setClip(0, 0, 600, 360);
			g.fillRect(0, 0, 600, 360);
		}
		if (GameObject.flashRed && GameState.blinkTick % 2 == 0) {
			g.setColor(0xFF0000);
			g.setClip(0, 0, 600, 360);
			g.fillRect(0, 0, 600, 360);
		}
		if (GameObject.flashWhite && GameState.blinkTick % 2 == 0) {
			g.setColor(0xFFFFFF);
			g.setClip(0, 0, 600, 360);
			g.fillRect(0, 0, 600, 360);
		}
	}

	/**
	 * Paints cells into the off-screen buffer after clamping the range to the map. It draws
	 * through bufferGraphics, which clearBuffer sets when loadMap creates the buffer.
	 */
	private void drawTileRange(int startCol, int startRow, int endCol, int endRow) {
		int tileId = 0;
		if (startCol < 0) startCol = 0;
		if (startRow < 0) startRow = 0;
		if (endCol >= mapWidth) endCol = mapWidth - 1;
		if (endRow >= mapHeight) endRow = mapHeight - 1;

		// A cell's buffer position is its map pixel position modulo the buffer size: column 40
		// with 16-pixel tiles in a 624-wide buffer lands at 640 - 624 = 16.
		int pixelY = (tileHeight * startRow) % bufferHeight;
		for (int row = startRow; row <= endRow; row++, pixelY += tileHeight) {
			if (pixelY >= bufferHeight) pixelY -= bufferHeight;
			int pixelX = (tileWidth * startCol) % bufferWidth;

			for (int col = startCol; col <= endCol; col++, pixelX += tileWidth) {
				if (pixelX >= bufferWidth) pixelX -= bufferWidth;

				int index = row * mapWidth + col;
				// Which array a pass reads follows layerBottom and layerMiddle, while the lookup
				// table follows the pass number. On the third pass tileId keeps its last value,
				// but nothing is drawn.
				for (int layer = 0; layer < 3; layer++) {
					if (layer == layerBottom) {
						tileId = groundIds[index];
						// Bytes -128..-2 become 128..254, so -56 reads as 200; -1 stays negative
						// and means an empty cell.
						if (tileId < -1) tileId &= 0xFF;
					} else if (layer == layerMiddle) {
						tileId = objectIds[index];
						if (tileId < -1) tileId &= 0xFF;
					}

					if (tileId >= 0) {
						if (layer == 0) {
							try {
								// Two-step lookup: the tile id gives a reference and a flip
								// through spriteIndex, then the reference gives a sprite id and a
								// frame through spriteRefs.
								int refBase = spriteIndex[(tileId << 1)] & 255;
								byte flip = spriteIndex[(tileId << 1) + 1];
								byte spriteId = spriteRefs[(refBase << 1)];
								int frame = spriteRefs[(refBase << 1) + 1] & 255;
								sprites[spriteId].draw(bufferGraphics, frame, pixelX, pixelY, flip);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (layer == 1 && !scaled) {
							int refBase = spriteIndexB[(tileId << 1)] & 255;
							byte flip = spriteIndexB[(tileId << 1) + 1];
							byte spriteId = spriteRefsB[(refBase << 1)];
							int frame = spriteRefsB[(refBase << 1) + 1] & 255;
							sprites[spriteId].draw(bufferGraphics, frame, pixelX, pixelY, flip);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Draws the cells covering the view directly to g, shifted by the pixel offset within the
	 * first tile. Ground is drawn only when unscaled and objects always. In debug mode a 16x16
	 * cyan square marks each cell whose flagLayer value is positive.
	 */
	private void drawLayerRange(Graphics g, int startCol, int startRow, int offX, int offY) {
		// The covered pixel span is divided by the tile size to give a tile count.
		int endRow = (startRow + (((360 % tileHeight == 0) ? 360 :
				(360 / tileHeight + 1) * tileHeight) / tileHeight));
		int endCol = (startCol + (((600 % tileWidth == 0) ? 600 :
				(600 / tileWidth + 1) * tileWidth) / tileWidth));

		// With 16-pixel tiles, 360 rounds up to 368, so endRow is startRow + 23 and the inclusive
		// loop draws 24 rows, one extra to cover the partial tile.
		for (int row = startRow; row <= endRow; row++) {
			// Cells outside the map are skipped, so a view hanging past the map edge draws only
			// the cells that exist.
			if (row < 0) continue;
			if (row >= mapHeight) break;

			for (int col = startCol; col <= endCol; col++) {
				if (col < 0) continue;
				if (col >= mapWidth) break;

				// Positions are relative to the first cell and shifted back by the in-tile offset,
				// so scrolling moves by single pixels.
				int screenX = (col - startCol) * tileWidth - offX;
				int screenY = (row - startRow) * tileHeight - offY;

				int groundTile = groundIds[row * mapWidth + col];
				if (groundTile != -1) groundTile &= 0xFF;

				if (!scaled && groundTile >= 0) {
					int refBase = spriteIndex[(groundTile << 1)] & 255;
					byte flip = spriteIndex[(groundTile << 1) + 1];
					byte spriteId = spriteRefs[(refBase << 1)];
					int frame = spriteRefs[(refBase << 1) + 1] & 255;
					sprites[spriteId].draw(g, frame, screenX, screenY, flip);
				}

				int objectTile = objectIds[row * mapWidth + col];
				if (objectTile != -1) objectTile &= 0xFF;

				if (objectTile >= 0) {
					int refBase = spriteIndexB[(objectTile << 1)] & 255;
					byte flip = spriteIndexB[(objectTile << 1) + 1];
					byte spriteId = spriteRefsB[(refBase << 1)];
					int frame = spriteRefsB[(refBase << 1) + 1] & 255;
					sprites[spriteId].draw(g, frame, screenX, screenY, flip);
				}

				if (debugMode && flagLayer[row * mapWidth + col] > 0) {
					g.setColor(0xFFFF);
					g.fillRect(screenX, screenY, 16, 16);
				}
			}
		}
	}

	/**
	 * Copies the buffer rectangle at (imgX, imgY) of size width by height to screen point (posX,
	 * posY). It clips to the destination, draws the whole buffer shifted by the difference, then
	 * restores the full 600x360 clip.
	 */
	private static void drawClippedImage(Graphics g, int imgX, int imgY,
			int width, int height, int posX, int posY) {
		g.setClip(posX, posY, width, height);
		g.drawImage(bufferImage, posX - imgX, posY - imgY, Graphics.LEFT
				| Graphics.TOP);
		g.setClip(0, 0, 600, 360);
	}

	public final boolean isBlocked(int x, int y) {
		// The row comes from y over tileHeight and the column from x over tileWidth. Out-of-range
		// indices count as blocked.
		int index = y / tileHeight * mapWidth + x / tileWidth;

		// Only a flagLayer value of 1 blocks. With 16-pixel tiles and mapWidth 50, point (40, 35)
		// is row 2, column 2, index 102.
		return index < 0 || index >= groundIds.length || flagLayer[index] == 1;
	}

	public final int getPixelWidth() {
		return pixelWidth;
	}

	public final int getPixelHeight() {
		return pixelHeight;
	}

	private static Image bufferImage;
	private static Graphics bufferGraphics;

	/**
	 * Tests a bit of GameState.flags.
	 */
	public static boolean hasFlag(byte flag) {
		return (GameState.flags & flag) != 0;
	}

	/**
	 * Bit 2 or bit 4 turns on scaled mode with a 464x320 screen size. Otherwise scaling is turned
	 * off, backImage is dropped and screenWidth and screenHeight keep their previous values.
	 */
	public static void updateScaling() {
		if (hasFlag((byte) 2) || hasFlag((byte) 4)) {
			scaled = true;
			screenWidth = 232 * 2;
			screenHeight = 160 * 2;
			return;
		}
		scaled = false;
		backImage = null;
	}

	public final int getTileWidth() {
		return tileWidth;
	}

	public final int getTileHeight() {
		return tileHeight;
	}

	/**
	 * Drops only this map's per-cell and lookup arrays; the shared sprites, the loaded bit set and
	 * the buffer remain, and reading cells fails until the next loadMap.
	 */
	public final void unload()
    {
        groundIds = null;
        objectIds = null;
        flagLayer = null;
        layerExtra = null;
        tileRefs = null;
        tileRefLists = null;
        spriteRefs = null;
        spriteIndex = null;
        animRefs = null;
        animRefLists = null;
        spriteRefsB = null;
        spriteIndexB = null;
    }

	/**
	 * Also sets bufferGraphics, which drawTileRange draws through; bufferImage must exist first.
	 */
	public static void clearBuffer()
    {
        bufferGraphics = bufferImage.getGraphics();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
    }

    /**
     * Zeroing the sizes makes the next loadMap see a size change and create a new buffer.
     */
    public static void releaseBuffer()
    {
        bufferWidth = bufferHeight = 0;
        bufferGraphics = null;
        bufferImage = null;
        if(GameState.cache != null)
        {
            bufferImage = null;
            bufferGraphics = null;
        }
    }

    /**
     * Converts pixel coordinates to a cell index, clamping a negative index to 0, and returns the
     * index cast to short.
     */
    public final short setCell(byte layer, int x, int y, byte value)
    {
        int index = y / tileHeight * mapWidth + x / tileWidth;
        if(index < 0)
            index = 0;
        setLayerValue(layer, value, index);
        return (short)index;
    }

    /**
     * Returns the raw signed byte, so ids above 127 come back negative (200 reads as -56); the
     * drawing code masks them instead.
     */
    public final int getObjectAt(int x, int y)
    {
        int index = (y / tileHeight) * mapWidth + (x / tileWidth);
        if(index < 0)
            index = 0;
        return objectIds[index];
    }

    /**
     * Takes cell coordinates directly and does no clamping.
     */
    public final short setCellAt(byte layer, int col, int row, byte value)
    {
        int index =row * mapWidth + col;
        setLayerValue(layer, value, index);
        return (short)index;
    }

    /**
     * Keeps the buffer in step with the view. With redraw the whole visible range is painted;
     * otherwise only the columns, then the rows, that entered the range since the last call are
     * painted, and the stored range is updated.
     */
    public final void updateViewport(int startX, int startY, boolean redraw)
    {
    	int startColNow, endColNow, startRowNow, endRowNow;
    	
    	if(scaled)
        {
            startX = startX * (screenWidth - 600) / ((totalWidth + 1) - 600);
            startY = startY * (screenHeight - 360) / ((totalHeight + 1) - 360);
        }
    	
        startColNow = startX / tileWidth;
        // With 16-pixel tiles the range is start + 38 columns and start + 23 rows, inclusive,
        // which fills the 39 by 24 tiles of the buffer.
        endColNow = startColNow + ((tileWidth + 600) - 1) / tileWidth;
        startRowNow = startY / tileHeight;
        endRowNow = (startRowNow + 360 / tileHeight) + 1;

        // After a full redraw the stored range equals the new one, so the strip steps below paint
        // nothing.
        if(redraw)
        {
            drawTileRange(startColNow, startRowNow, endColNow, endRowNow);
            visibleColStart = startColNow;
            visibleRowStart = startRowNow;
            visibleColEnd = endColNow;
            visibleRowEnd = endRowNow;
        }
        
        if(visibleColStart != startColNow || visibleColEnd != endColNow)
        {
            int fromCol = 0;
            int toCol = 0;
            // Moving right paints from just past the old end to the new end; moving left paints
            // from the new start to just before the old start. A start moving from 10 to 11 with
            // the end moving from 48 to 49 paints column 49 only.
            if(visibleColStart < startColNow)
            {
                fromCol = visibleColEnd + 1;
                toCol = endColNow;
            } else
            {
                fromCol = startColNow;
                toCol = visibleColStart - 1;
            }
            drawTileRange(fromCol, startRowNow, toCol, endRowNow);
            visibleColStart = startColNow;
            visibleColEnd = endColNow;
        }
        
        // The row strip uses the new column range that was just stored.
        if(visibleRowStart != startRowNow || visibleRowEnd != endRowNow)
        {
            int fromRow = 0;
            int toRow = 0;
            if(visibleRowStart < startRowNow)
            {
                fromRow = visibleRowEnd + 1;
                toRow = endRowNow;
            } else
            {
                fromRow = startRowNow;
                toRow = visibleRowStart - 1;
            }
            drawTileRange(startColNow, fromRow, endColNow, toRow);
            visibleRowStart = startRowNow;
            visibleRowEnd = endRowNow;
        }
    }
    
    /**
     * Choose which of the three drawTileRange passes reads groundIds and which reads objectIds.
     */
    public static byte layerBottom = 0;
    public static byte layerMiddle = 1;
    public static byte layerTop = 2;
}
