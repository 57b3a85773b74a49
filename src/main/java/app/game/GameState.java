package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import yc.billing.ResourcePaths;
import yc.billing.ShopManager;

/**
 * The game canvas and the static core of the game: the world, the state machine and the frame
 * loop. States: 2 title, 15 story, 0 start of a new game's level, 4 play, 17 in-game menu (pages
 * of SkillMenuController), 8 talk (hands back to play).
 */
public class GameState extends GameCanvas implements Runnable {
	static final int MAX_OBJECTS = 64;

	// the hero and the object table
	public static Player2 player;
	public static Player2[] avatars = new Player2[1], players = avatars, actors = avatars;
	public static GameObject[] objects = new GameObject[MAX_OBJECTS];
	/** Live objects that can be hit, by slot; props are the ones the hero breaks. */
	public static int activeCount, propCount;
	public static short[] activeIndices = new short[MAX_OBJECTS], actorIndices = activeIndices, objectIds = activeIndices;
	public static short[] propIndices = new short[MAX_OBJECTS];
	/** Object kind of each record type (rec[0]). */
	public static byte[] objectTypes = new byte[32];
	public static short[][] spawnPoints = new short[1][];
	public static Stage stage;
	public static Trigger activeTrigger;
	public static GameObject triggerTarget;
	public static Vector events = new Vector(), effects = events;

	// animations
	public static Animation[] animations = new Animation[24], levels = animations;
	static Image[] animationImages = new Image[24];
	/** The animation pack of the effects. */
	public static final short effectRes = 1, effectSet = effectRes, effectLayer = effectRes;
	public static int effectAnimIndex = effectRes;
	public static Animation[] menuSprites = new Animation[1], resourceTable = new Animation[2];
	public static Image[] menuSpriteData = new Image[1], animationData = new Image[2];

	// map and camera
	public static TileMap map = new TileMap(), tileMap = map;
	public static int cameraX, cameraY;
	/** The view in world coordinates {l, t, r, b}. */
	public static short[] viewBounds = new short[4], bounds = viewBounds, viewRect = viewBounds;
	private static GameObject cameraTarget;
	private static int cameraLag;
	private static int shakeStrength;
	private static long shakeUntil;
	public static int flags;
	public static int spriteCount;
	public static boolean preload = true;
	public static Object cache;

	// state
	public static int mode = -1, nextState, stateTimer;
	public static long frameDelay = 50L, tickBase, timeLeft;
	public static int frameDelta, frameRate = 20, blinkTick;
	public static int currentLevel;
	public static boolean soundOn = true;
	public static SoundManager soundManager, soundPlayer, sound;
	public static short[] gameVars = new short[64], globalValues = gameVars, buffs = gameVars, resources = gameVars;
	public static String[] texts = new String[0];
	public static SkillIds skills = new SkillIds();
	public static short job;
	public static int experience, levelUpTicks, potionCount, killCount;
	public static boolean playerHit, deathSuppressed, pickupEnabled = true, hudDirty, questDirty, sceneBusy;
	public static Vector questData = new Vector();
	public static int storyStage, storyStep, storyFlag;
	public static boolean[][] saveFlags = new boolean[3][30];
	public static boolean[] slotUsed = new boolean[3];
	public static short statBonusA, statBonusB;

	// HUD and boxes
	public static int targetHp, targetMaxHp, menuIndex, menuOffset;
	public static String targetName = "", menuText = "", noticeText, dialogText, sliderLabel;
	public static boolean showNotice, dialogVisible, useBitmapFont;
	public static String[] dialogLines, choiceLines;
	public static Image comboBarImage, hintImage, bigDigitImage, smallDigitImage, smallDigitDownImage, frameImage, sliderImage,
			dialogCover, storyImage, panelImage;

	/**
	 * The scenes file: the hero's record, the templates that objects spawn from, then per scene
	 * its map name, map index and music and its object records. A record's [1] names another
	 * object by its slot, as a trigger names its target: a scene's objects fill slots 1, 2, ...
	 */
	private static String[] sceneMaps;
	private static byte[][] sceneInfo;
	private static short[][][] sceneObjects;
	private static short[] heroRecord;
	private static short[][] templates;
	private static int pendingX = -1, pendingY;

	private volatile boolean running;
	private Thread loop;
	private int touchX = -1, touchY;
	private boolean hidden;

	/** The skill ids the skill tables are read by. */
	public static final class SkillIds {
		public short[] skillIds = new short[0];
	}

	public GameState() {
		super(false);
		setFullScreenMode(true);
	}

	// ---------------------------------------------------------------- data

	/** Reads the game data once: tables, scenes, texts, missiles and routes. */
	static void loadData() {
		if (sceneMaps != null) return;
		GameData.loadAll();
		try {
			DataInputStream in = openStream(ResourcePaths.config);
			spriteCount = in.readShort();
			TileMap.sprites = new Sprite[spriteCount];
			for (int i = 0; i < objectTypes.length; i++) objectTypes[i] = (byte) i;
			in.close();
			in = openStream(ResourcePaths.string);
			texts = new String[in.readUnsignedShort()];
			for (int i = 0; i < texts.length; i++) texts[i] = in.readUTF();
			in.close();
			in = openStream(ResourcePaths.scenes);
			heroRecord = readShorts(in);
			templates = new short[in.readUnsignedByte()][];
			for (int i = 0; i < templates.length; i++) templates[i] = readShorts(in);
			int count = in.readUnsignedByte();
			sceneMaps = new String[count];
			sceneInfo = new byte[count][3];
			sceneObjects = new short[count][][];
			for (int s = 0; s < count; s++) {
				sceneMaps[s] = in.readUTF();
				in.readFully(sceneInfo[s]);
				sceneObjects[s] = new short[in.readUnsignedByte()][];
				for (int i = 0; i < sceneObjects[s].length; i++) sceneObjects[s][i] = readShorts(in);
			}
			in.close();
			in = openStream(ResourcePaths.flyer);
			MapData.load(in);
			in.close();
			in = openStream(ResourcePaths.map);
			GameMap.loadRoutes(in);
			in.close();
			panelImage = MathUtil.loadImage("skill_shuzi");
			comboBarImage = MathUtil.loadImage("comboBar");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static short[] readShorts(DataInputStream in) throws IOException {
		short[] r = new short[in.readUnsignedByte()];
		for (int i = 0; i < r.length; i++) r[i] = in.readShort();
		return r;
	}

	public static DataInputStream openStream(String path) throws IOException {
		java.io.InputStream in = MathUtil.openResource(path);
		if (in == null) throw new IOException(path);
		return new DataInputStream(in);
	}

	/** Loads the packs ids of an animation file into out and their images into data, and binds them. */
	public static void loadSprites(String path, int[] ids, Animation[] out, Image[] data) {
		try {
			Animation.read(path, ids, out, data);
			Animation.load(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadAnimation(String path, int[] ids, Animation[] out, Image[] data) {
		loadSprites(path, ids, out, data);
	}

	/** Releases what loadSprites loaded. */
	public static void releaseSprites(int[] ids, Animation[] out, Image[] data) {
		for (int i = 0; i < ids.length; i++) {
			out[i] = null;
			data[i] = null;
		}
	}

	// ---------------------------------------------------------------- states

	public static void setState(int s) {
		InputHandler.clear();
		stateTimer = 0;
		mode = s;
		switch (s) {
			case 0:
				newHero();
				loadLevel(currentLevel);
				break;
			case 2:
				MenuScreen.menuState = 0;
				MenuScreen.initMenu();
				break;
			case 15:
				nextState = 0;
				MenuScreen.resetStory();
				MenuScreen.loadStoryCover();
				break;
		}
	}

	public static void setMode(int s) {
		setState(s);
	}

	public static void changeScene(int s) {
		setState(s);
	}

	public static void changeState(int s) {
		setState(s);
	}

	/** Before the save page of a new or continued game: the data and a fresh hero. */
	public static void prepareGame() {
		loadData();
		initLevel();
		newHero();
	}

	private static void newHero() {
		loadData();
		Player2 p = new Player2();
		p.setAttrs(heroRecord.clone());
		p.init();
		p.setFlag(16);
		p.setFlag(8);
		player = avatars[0] = p;
	}

	/** Starts a fresh session: no hero, the quests and the script variables at their start. */
	public static void initLevel() {
		player = avatars[0] = null;
		currentLevel = 0;
		potionCount = 0;
		try {
			DataInputStream in = openStream(ResourcePaths.questvar);
			for (int i = 0; i < gameVars.length; i++) gameVars[i] = in.readShort();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Quest.load();
	}

	/** Frees the scene: its objects, effects and map. */
	public static void unloadLevel() {
		for (int i = 0; i < objects.length; i++) objects[i] = null;
		activeCount = propCount = 0;
		events.removeAllElements();
		Pet.pickups.removeAllElements();
		for (int i = 0; i < EffectManager.slots.length; i++) EffectManager.slots[i] = null;
		activeTrigger = null;
		triggerTarget = null;
		Dialogue.loaded = false;
		stage = null;
		map.unload();
	}

	/**
	 * Enters scene level: its map, objects and music, the hero at the scene's start (or where a
	 * warp or a saved game puts it), then saves the slot and plays.
	 */
	public static void loadLevel(int level) {
		loadData();
		unloadLevel();
		currentLevel = level;
		map.loadMap(sceneInfo[level][0], sceneMaps[level]);
		TileMap.updateScaling();
		if (animations[0] == null) {
			int[] ids = new int[animations.length];
			for (int i = 0; i < ids.length; i++) ids[i] = i;
			loadSprites(ResourcePaths.animation, ids, animations, animationImages);
		}
		objects[0] = player;
		player.attrs[1] = 0;
		for (int i = 0; i < sceneObjects[level].length; i++) {
			short[] rec = sceneObjects[level][i].clone();
			if (rec[0] == 0) {
				spawnPoints[0] = rec;
				player.setPosition(pendingX >= 0 ? (short) pendingX : rec[8], pendingX >= 0 ? (short) pendingY : rec[9]);
			} else {
				GameObject o = createObject(rec);
				if (o != null) {
					o.init();
					o.setFlag(16);
					o.setFlag(8);
				}
			}
		}
		pendingX = -1;
		stage = new Stage();
		attachCamera(player, 15);
		moveCamera(player.attrs[8] - 300, player.attrs[9] - 180);
		map.updateViewport(cameraX, cameraY, true);
		SoundManager.play(sceneInfo[level][1], -1);
		slotUsed[SaveManager.currentSlot - 1] = true;
		SaveManager.save("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
		SaveManager.save("RMS_SJL_PUB_HD2", SaveManager.currentSlot);
		SaveManager.save("RMS_SJL_SEN_HD2", SaveManager.currentSlot);
		SoundManager.play(10, 1);
		mode = 4;
		stateTimer = 0;
		InputHandler.clear();
	}

	/** Puts the hero at (x, y) of scene, keeping its hp and stamina. */
	public static void warp(int scene, short x, short y, int how) {
		placeHero(x, y);
		loadLevel(scene);
		player.stats[2] = statBonusA > 0 ? statBonusA : player.stats[2];
		player.stats[4] = statBonusB > 0 ? statBonusB : player.stats[4];
	}

	/** Sets where the next loadLevel puts the hero, as a saved game restores it. */
	static void placeHero(int x, int y) {
		pendingX = x;
		pendingY = y;
	}

	public static void pauseGame() {
		CMIDlet.midlet.notifyPaused();
	}

	// ---------------------------------------------------------------- objects

	public static int freeSlot() {
		for (int i = 1; i < objects.length; i++) {
			if (objects[i] == null) return i;
		}
		return -1;
	}

	/** Makes the object of a record by its type rec[0] and puts it in a free slot; null when full. */
	public static GameObject createObject(short[] rec) {
		int slot = freeSlot();
		GameObject o = make(rec);
		if (slot < 0 || o == null) return null;
		objects[slot] = o;
		return o;
	}

	private static GameObject make(short[] rec) {
		GameObject o;
		switch (objectTypes[rec[0]]) {
			case 1: o = new Enemy(); break;
			case 2: o = new ChaserMonster(); break;
			case 3: o = new WanderingMonster(); break;
			case 4: o = new ChasingMonster(); break;
			case 5: o = new AnimatedObject(); break;
			case 6: o = new Trigger(); break;
			case 7: o = new Dialogue(); break;
			case 8: o = new IdleUnit(); break;
			case 9: o = new EmptyObject(); break;
			case 10: o = new Pet(); break;
			case 11: o = new Wall(); break;
			case 12: case 16: o = new MainScreen(); break;
			case 13: o = new Missile(); break;
			case 14: o = new Shooter(); break;
			case 15: o = new Brawler(); break;
			default: return null;
		}
		o.setAttrs(rec);
		return o;
	}

	/** The prototype object of a record type, not in the table; null when there is none. */
	public static GameObject getTemplate(int type) {
		for (int i = 0; i < templates.length; i++) {
			if (templates[i][0] == type) return make(templates[i].clone());
		}
		return null;
	}

	/** A live copy of a prototype in a free slot, set up and shown; null when full. */
	public static GameObject spawn(GameObject template) {
		GameObject o = createObject(template.attrs.clone());
		if (o != null) {
			o.init();
			o.setFlag(16);
			o.setFlag(8);
		}
		return o;
	}

	public static GameObject findObject(int slot) {
		return slot >= 0 && slot < objects.length ? objects[slot] : null;
	}

	public static GameObject findById(int slot) {
		return findObject(slot);
	}

	// ---------------------------------------------------------------- camera

	/** The camera follows target, letting it move lag pixels from the middle before it scrolls. */
	public static void attachCamera(GameObject target, int lag) {
		cameraTarget = target;
		cameraLag = lag;
	}

	public static void moveCamera(int x, int y) {
		cameraX = Math.max(0, Math.min(x, map.getPixelWidth() - 600));
		cameraY = Math.max(0, Math.min(y, map.getPixelHeight() - 360));
		viewBounds[0] = (short) cameraX;
		viewBounds[1] = (short) cameraY;
		viewBounds[2] = (short) (cameraX + 600);
		viewBounds[3] = (short) (cameraY + 360);
	}

	private static void followCamera() {
		if (cameraTarget == null) return;
		int dx = cameraTarget.attrs[8] - 300 - cameraX, dy = cameraTarget.attrs[9] - 180 - cameraY;
		moveCamera(cameraX + (dx > cameraLag ? dx - cameraLag : dx < -cameraLag ? dx + cameraLag : 0),
				cameraY + (dy > cameraLag ? dy - cameraLag : dy < -cameraLag ? dy + cameraLag : 0));
	}

	/** Shakes the screen by strength pixels for ms; a strong shake also vibrates. */
	public static void shake(int strength, int ms) {
		shakeStrength = strength;
		shakeUntil = System.currentTimeMillis() + ms;
		if (strength > 4 && CMIDlet.midlet != null) Display.getDisplay(CMIDlet.midlet).vibrate(ms);
	}

	public static void vibrate(int strength, int ms) {
		shake(strength, ms);
	}

	public static void triggerEffect(int strength, int ms) {
		shake(strength, ms);
	}

	// ---------------------------------------------------------------- the frame loop

	void start() {
		if (running) return;
		running = true;
		loop = new Thread(this);
		loop.start();
	}

	/** Stops the loop once its frame is done, and waits for that. */
	void stop() {
		running = false;
		if (loop != null && loop != Thread.currentThread()) {
			try {
				loop.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			try {
				tick();
				paint(getGraphics());
				flushGraphics();
			} catch (Exception e) {
				e.printStackTrace();
			}
			long rest = frameDelay - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {
			}
			frameDelta = (int) (System.currentTimeMillis() - start);
		}
	}

	private void tick() {
		tickBase++;
		blinkTick++;
		stateTimer++;
		int x, y;
		synchronized (this) {
			x = touchX;
			y = touchY;
			touchX = -1;
		}
		if (x >= 0) touch(x, y);
		InputHandler.beginTick();
		ShopManager.grantReward();
		if (dialogVisible || showNotice) {
			if (HudPainter.textDone && InputHandler.isAnyPressed()) {
				dialogVisible = showNotice = false;
				HudPainter.resetDialog();
			}
		} else {
			update();
		}
		InputHandler.endTick(mode == 4);
	}

	private void update() {
		switch (mode) {
			case 2:
				MenuScreen.updateMenu();
				break;
			case 15:
				MenuScreen.updateStory();
				break;
			case 4:
				if (InputHandler.isPressed(65536)) {
					SkillMenuController.setState(0);
					setState(17);
				} else if (InputHandler.isPressed(131072)) {
					SkillMenuController.setState(19);
					setState(17);
				} else if (InputHandler.isPressed(16)) {
					SkillMenuController.setState(17);
					setState(17);
				} else {
					updateWorld();
				}
				break;
			case 8:
				setState(4);
				break;
			case 17:
				SkillMenuController.handleInput();
				break;
		}
	}

	private void touch(int x, int y) {
		switch (mode) {
			case 2:
				MenuScreen.handlePointer((GameManager) this, x, y);
				break;
			case 17:
				SkillMenuController.handleTouch((GameManager) this, x, y);
				break;
		}
	}

	private static void updateWorld() {
		for (int i = 0; i < objects.length; i++) {
			GameObject o = objects[i];
			if (o != null && o.hasFlag(16)) {
				o.update();
				o.advanceFrame();
			}
		}
		activeCount = propCount = 0;
		for (short i = 0; i < objects.length; i++) {
			GameObject o = objects[i];
			if (o == null) continue;
			if (o != player && o.hasFlag(8192) && !o.hasFlag(16) && !o.hasFlag(8)) {
				objects[i] = null;
			} else if (o != player && o.hasFlag(8) && !o.hasFlag(8192) && o.isSolid()) {
				activeIndices[activeCount++] = i;
			}
			if (o instanceof Trigger && o.hasFlag(16) && o.tryActivate()) {
				reachTarget();
				return;
			}
		}
		if (questDirty) {
			questDirty = false;
			Quest.check();
		}
		followCamera();
	}

	/**
	 * A trigger the hero walked into hands on to its target: a way to another scene, a key prompt,
	 * or the teleporter who opens the warp page.
	 */
	private static void reachTarget() {
		if (triggerTarget instanceof EmptyObject) {
			warp(triggerTarget.stats[14], triggerTarget.stats[15], triggerTarget.stats[16], 0);
		} else if (triggerTarget instanceof Dialogue && !((Dialogue) triggerTarget).finished) {
			((Dialogue) triggerTarget).attach(triggerTarget);
		} else if (triggerTarget instanceof MainScreen) {
			SkillMenuController.setState(7);
			setState(17);
		}
	}

	// ---------------------------------------------------------------- drawing

	public void paint(Graphics g) {
		g.setClip(0, 0, 600, 360);
		g.setFont(Fonts.boldFont);
		if (ScreenFlags.redrawAll) {
			ScreenFlags.redrawAll = false;
			drawBackground(g, 0);
		}
		switch (mode) {
			case 2:
				MenuScreen.drawMenu(g);
				break;
			case 15:
				MenuScreen.drawStory(g);
				break;
			case 4:
			case 8:
				paintWorld(g);
				break;
			case 17:
				paintWorld(g);
				SkillMenuController.render(g);
				break;
			default:
				drawBackground(g, 0);
		}
		if (dialogVisible) HudPainter.drawDialog(g, dialogText);
		else if (showNotice) HudPainter.drawDialog(g, noticeText);
	}

	public static void drawBackground(Graphics g, int color) {
		g.setClip(0, 0, 600, 360);
		g.setColor(color);
		g.fillRect(0, 0, 600, 360);
	}

	private static void paintWorld(Graphics g) {
		Animation.load(animationImages);
		int shakeX = System.currentTimeMillis() < shakeUntil ? (blinkTick % 2 == 0 ? shakeStrength : -shakeStrength) : 0;
		map.updateViewport(cameraX, cameraY, false);
		map.render(g, cameraX + shakeX, cameraY);
		for (int i = 0; i < objects.length; i++) {
			GameObject o = objects[i];
			if (o != null && o.hasFlag(8)) o.paint(g, o.attrs[8] - cameraX + shakeX, o.attrs[9] - cameraY);
		}
		EffectManager.drawAll(g);
		for (int i = events.size() - 1; i >= 0; i--) {
			if (!((GameEvent) events.elementAt(i)).draw(g)) events.removeElementAt(i);
		}
		drawHud(g);
		if (Dialogue.loaded) Dialogue.instance.drawPrompt(g);
	}

	/** The hero's level, hp and stamina bars, the potions, and the name and hp bar of the enemy fought. */
	private static void drawHud(Graphics g) {
		MathUtil.fillTranslucentRect(g, 0, 0, 600, 24, 0x99000000);
		TextDraw.drawText(g, "Lv" + player.stats[0], 6, 2, Graphics.TOP | Graphics.LEFT, 0xffffff);
		drawBar(g, 60, 150, player.stats[2], player.stats[3], 0xd03030);
		drawBar(g, 220, 100, player.stats[4], player.stats[5], 0x3070e0);
		TextDraw.drawText(g, "药水 " + potionCount, 326, 2, Graphics.TOP | Graphics.LEFT, 0xffffff);
		if (targetMaxHp > 0) {
			TextDraw.drawText(g, targetName, 504, 2, Graphics.TOP | Graphics.RIGHT, 0xff6666);
			drawBar(g, 510, 84, targetHp, targetMaxHp, 0xd03030);
		}
	}

	/** A bar at x, w wide, filled value/max in color, with the numbers on it. */
	private static void drawBar(Graphics g, int x, int w, int value, int max, int color) {
		g.setColor(0x303030);
		g.fillRect(x, 4, w, 16);
		g.setColor(color);
		g.fillRect(x, 4, max > 0 ? w * Math.max(0, value) / max : 0, 16);
		g.setFont(Fonts.smallFont);
		TextDraw.drawText(g, value + "/" + max, x + w / 2, 12 - Fonts.smallFont.getHeight() / 2, Graphics.TOP | Graphics.HCENTER, 0xffffff);
		g.setFont(Fonts.boldFont);
	}

	// ---------------------------------------------------------------- input

	/** Key codes: -1..-7 up, down, left, right, fire, soft keys; 5, 6, 7 as sent by touch; digits, '*', '#'. */
	public void keyPressed(int code) {
		int id = code < 0 ? -code : code;
		InputHandler.press(id);
		if (Dialogue.loaded && mode == 4) Dialogue.instance.handleKey(id);
	}

	public void keyReleased(int code) {
		InputHandler.release(code < 0 ? -code : code);
	}

	public synchronized void pointerPressed(int x, int y) {
		touchX = x;
		touchY = y;
	}

	// ---------------------------------------------------------------- pause

	/** Leaving the app hides the screen (MidletManager.pauseApp): the MIDlet pauses, loop and music. */
	protected void hideNotify() {
		hidden = true;
		((CMIDlet) CMIDlet.midlet).pauseApp();
	}

	/** Coming back shows it again (MidletManager.resumeApp): the MIDlet starts again where it was. */
	protected void showNotify() {
		if (hidden) {
			hidden = false;
			((CMIDlet) CMIDlet.midlet).startApp();
		}
	}
}
