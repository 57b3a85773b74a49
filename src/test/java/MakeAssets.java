/*
 * Writes every asset the game loads as simple placeholder data, run as a Robolectric test in
 * native graphics mode so Android's Bitmap and Canvas really draw and encode PNGs. make runs six
 * stages: pictures, sounds, the UI form table, animation packs, the tile map file, then game data,
 * which ends by writing the scenes. All binary output goes through DataOutputStream, so numbers
 * are big-endian and strings are writeUTF (u16 length, then modified UTF-8); only the WAV fields
 * are byte-reversed. The animation constants are pack positions in animation.bin, and the scenes
 * and missile data refer to packs by them.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Writes the game's data files and its placeholder art (one solid shape per picture, a word on
 * the buttons) into src/main/assets. Not part of the test run: mvn test -Dtest=MakeAssets
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeAssets {
	/**
	 * A relative path, resolved against the working directory, so the run must start at the module
	 * root for files to land in the assets folder.
	 */
	static final String DIR = "src/main/assets/";
	/**
	 * Positions of packs among the 24 that animations writes. HERO2 gets the same hero pack as
	 * HERO.
	 */
	static final int HERO = 0, EFFECTS = 1, HERO2 = 2, PICKUPS = 3, NPC = 4, MISSILE = 5, RAT = 15, SCORPION = 16, GHOST = 20;
	/**
	 * ARGB colours. PANEL and the 0xe0 and 0x80 backgrounds below have alpha under 0xff and are
	 * translucent; NONE is fully transparent.
	 */
	static final int BLUE = 0xff3060a0, GOLD = 0xfff0c040, DARK = 0xff203050, PANEL = 0xf0182840, NONE = 0;

	@Test
	public void make() throws IOException {
		// Any IOException fails the test and stops the later stages, leaving the files already
		// written in place.
		art();
		sounds();
		forms();
		animations();
		maps();
		data();
	}

	// ------------------------------------------------------------------ helpers

	static DataOutputStream out(String path) throws IOException {
		// Creates any missing folders first. FileOutputStream truncates an existing file, so each
		// run replaces each asset whole.
		new File(DIR + path).getParentFile().mkdirs();
		return new DataOutputStream(new FileOutputStream(DIR + path));
	}

	/** A picture of cells {x, y, w, h, argb} each with an optional word. */
	static void png(String name, int w, int h, Object[]... cells) throws IOException {
		// An ARGB_8888 bitmap starts fully transparent, so areas no cell covers stay clear in the
		// PNG.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setAntiAlias(true);
		for (Object[] cell : cells) {
			// Cells are painted in array order, so later ones cover earlier ones. The casts unbox
			// Integer values, so every number must be a boxed int.
			int x = (Integer) cell[0], y = (Integer) cell[1], cw = (Integer) cell[2], ch = (Integer) cell[3], argb = (Integer) cell[4];
			p.setColor(argb);
			c.drawRect(x, y, x + cw, y + ch, p);
			if (cell.length > 5) {
				// Text colour comes from brightness: a red + green + blue sum above 384 (an
				// average above 128) gives black, otherwise white. GOLD gives 240 + 192 + 64 =
				// 496, so black; BLUE gives 48 + 96 + 160 = 304, so white.
				p.setColor(((argb >> 16 & 0xff) + (argb >> 8 & 0xff) + (argb & 0xff)) > 384 ? 0xff000000 : 0xffffffff);
				// The text is 80% of the cell height but at most 20 px; a 12 px cell gets 9.6.
				p.setTextSize(Math.min(ch * 0.8f, 20));
				p.setTextAlign(Paint.Align.CENTER);
				// Centred horizontally. The baseline sits 0.35 of the text size below the cell
				// centre, which roughly centres the glyphs vertically.
				c.drawText((String) cell[5], x + cw / 2f, y + ch / 2f + p.getTextSize() * 0.35f, p);
			}
		}
		// Saved into bin with ".png" appended. The quality argument has no effect, because PNG is
		// lossless.
		FileOutputStream f = new FileOutputStream(DIR + "bin/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, f);
		f.close();
	}

	static Object[] cell(int x, int y, int w, int h, int argb) {
		return new Object[] { x, y, w, h, argb };
	}

	static Object[] cell(int x, int y, int w, int h, int argb, String word) {
		return new Object[] { x, y, w, h, argb, word };
	}

	/** Cells of a digit strip: one per character of chars, each with its digit in it. */
	static Object[][] strip(String chars, int w, int h, int argb) {
		Object[][] cells = new Object[chars.length()][];
		// Cell i starts at x = i * w, so the picture must be chars.length() * w wide: 11
		// characters of 9 px make the 99 px UI_shuzi_n.
		for (int i = 0; i < cells.length; i++) cells[i] = cell(i * w, 0, w, h, argb, chars.substring(i, i + 1));
		return cells;
	}

	static void shorts(DataOutputStream o, int... v) throws IOException {
		// Only the low 16 bits of each int are written.
		for (int s : v) o.writeShort(s);
	}

	/** A u8 length, then the shorts. */
	static void record(DataOutputStream o, int[] v) throws IOException {
		// The count is one byte. The records written here are 17 to 57 shorts long.
		o.writeByte(v.length);
		shorts(o, v);
	}

	// ------------------------------------------------------------------ art

	static void art() throws IOException {
		// png opens its file directly without creating folders, so bin is made first.
		new File(DIR + "bin").mkdirs();
		png("moregame_sms", 94, 41, cell(0, 0, 94, 41, 0xffe08020, "更多游戏"));
		png("gushi1", 300, 200, cell(0, 0, 300, 200, 0xff2a7f9f));
		png("gushi2", 300, 200, cell(0, 0, 300, 200, 0xff7f2a9f));
		png("dialogCover", 600, 12, cell(0, 0, 600, 12, 0xff806020));
		// Glyph i sits at x = i * cell width, with '/' last at index 10.
		png("UI_shuzi_n", 99, 12, strip("0123456789/", 9, 12, 0xff204060));
		png("UI_shuzi", 66, 7, strip("0123456789/", 6, 7, 0xff204060));
		png("UI_shuzi_down", 66, 7, strip("0123456789/", 6, 7, 0xff606060));
		// This strip runs 1 to 9 and then 0, unlike the others.
		png("skill_shuzi", 120, 16, strip("1234567890", 12, 16, 0xff305080));
		png("comboBar", 75, 6, cell(0, 0, 75, 6, 0xff604010));
		// Four 16 px tiles in a row; maps points the sprite "tiles" at these four rectangles.
		png("tiles", 64, 16, cell(0, 0, 16, 16, 0xff3c8c3c), cell(16, 0, 16, 16, 0xff707070), cell(32, 0, 16, 16, 0xff8c6a3c),
				cell(48, 0, 16, 16, 0xff404858));
		// the hero: five bodies (one per sword), then five swords below them
		png("hero", 120, 56, cell(0, 0, 24, 44, 0xff2060d0), cell(24, 0, 24, 44, 0xff4060c0), cell(48, 0, 24, 44, 0xff2080e0),
				cell(72, 0, 24, 44, 0xff3050b0), cell(96, 0, 24, 44, 0xff1048a0), cell(0, 48, 20, 6, 0xffc0c0c0),
				cell(20, 48, 20, 6, 0xff8040c0), cell(40, 48, 20, 6, 0xff80e0ff), cell(60, 48, 20, 6, 0xffff5020), cell(80, 48, 20, 6, 0xffffd020));
		// Two 28x36 bodies side by side (x 0 is used by the RAT pack, x 28 by the SCORPION pack)
		// and a white 24x8 strip from x 56.
		png("enemy", 80, 56, cell(0, 0, 28, 36, 0xffc03030), cell(28, 0, 28, 36, 0xffa0a020), cell(56, 0, 24, 8, 0xffffffff));
		png("ghost", 48, 56, cell(0, 0, 48, 56, 0xff602060));
		png("pickups", 64, 16, cell(0, 0, 16, 16, 0xff30d030), cell(16, 0, 16, 16, 0xff3080ff), cell(32, 0, 16, 16, 0xffe0e030),
				cell(48, 0, 16, 16, 0xffff8000));
		png("npc", 28, 48, cell(0, 0, 28, 48, 0xffa040e0));
		png("missile", 32, 16, cell(0, 0, 16, 16, 0xffff9020), cell(16, 0, 16, 16, 0xffffe080));
		// 70 cells of 24 px in a 10-wide grid: index i sits at column i % 10, row i / 10, so i =
		// 23 is at (72, 48). The effects pack in animations reads the same grid.
		Object[][] fx = new Object[70][];
		for (int i = 0; i < 70; i++) {
			int x = i % 10 * 24, y = i / 10 * 24;
			// Rows 0-2 hold the digits 0-9 in white, red and gold. Cells 30 and 40 carry a word;
			// the rest only get a colour from i.
			if (i < 10) fx[i] = cell(x, y, 24, 24, 0xffffffff, String.valueOf(i));
			else if (i < 20) fx[i] = cell(x, y, 24, 24, 0xffff4040, String.valueOf(i - 10));
			else if (i < 30) fx[i] = cell(x, y, 24, 24, 0xffffc020, String.valueOf(i - 20));
			else if (i == 30) fx[i] = cell(x, y, 24, 24, 0xffffc020, "连");
			else if (i == 40) fx[i] = cell(x, y, 24, 24, 0xff40ff40, "升");
			else fx[i] = cell(x, y, 24, 24, 0xff000000 | (i * 0x2b3f1d & 0xffffff) | 0x404040);
		}
		png("effects", 240, 168, fx);
		String[] items = { "开始游戏", "继续游戏", "设置", "帮助", "关于" };
		Object[][] title = new Object[7][];
		title[0] = cell(0, 0, 80, 120, 0xff2a9f8f);
		title[1] = cell(80, 0, 220, 60, 0xffd0a030);
		// Five 34 px menu items under the plate, from y 60. The uires.bin frames cut the figure,
		// the plate and these items from the same rectangles.
		for (int i = 0; i < 5; i++) title[i + 2] = cell(80, 60 + i * 34, 160, 34, BLUE, items[i]);
		png("title", 300, 230, title);
	}

	// ------------------------------------------------------------------ sounds

	static void sounds() throws IOException {
		// Seven MIDI files. Each has a 6-byte header (format 0, one track, 96 ticks per quarter
		// note) and one 12-byte track.
		String[] music = { "town", "boss", "ui", "caravan", "snowfield", "cave", "forest" };
		for (int i = 0; i < music.length; i++) {
			DataOutputStream o = out("bin/" + music[i] + ".mid");
			o.writeBytes("MThd");
			o.writeInt(6);
			shorts(o, 0, 1, 96);
			o.writeBytes("MTrk");
			o.writeInt(12);
			// At delta 0, a note-on (0x90) of key 60 + i at velocity 0x40; at delta 0x60 (96
			// ticks, one quarter note), the note-off (0x80); then the end-of-track event FF 2F 00.
			// Three 4-byte events make the 12 bytes declared.
			o.write(new byte[] { 0, (byte) 0x90, (byte) (60 + i), 0x40, 0x60, (byte) 0x80, (byte) (60 + i), 0x40, 0, (byte) 0xff, 0x2f, 0 });
			o.close();
		}
		String[] sfx = { "attack", "skill", "hurt", "save", "menu", "confirm", "fire", "dragon" };
		// Each WAV holds 800 bytes of 8-bit mono PCM at 8000 Hz, 0.1 s of silence, since 0x80 is
		// the unsigned midpoint.
		for (String name : sfx) {
			DataOutputStream o = out("bin/" + name + ".wav");
			o.writeBytes("RIFF");
			// The RIFF size is the file length minus 8: the 36 header bytes after it plus 800 data
			// bytes gives 836. RIFF fields are little-endian, so each int and short is
			// byte-reversed before DataOutputStream writes it big-endian.
			o.writeInt(Integer.reverseBytes(36 + 800));
			o.writeBytes("WAVEfmt ");
			o.writeInt(Integer.reverseBytes(16));
			// PCM format 1, one channel, 8000 samples/s, 8000 bytes/s, block align 1, 8 bits per
			// sample.
			o.writeShort(Short.reverseBytes((short) 1));
			o.writeShort(Short.reverseBytes((short) 1));
			o.writeInt(Integer.reverseBytes(8000));
			o.writeInt(Integer.reverseBytes(8000));
			o.writeShort(Short.reverseBytes((short) 1));
			o.writeShort(Short.reverseBytes((short) 8));
			o.writeBytes("data");
			o.writeInt(Integer.reverseBytes(800));
			for (int i = 0; i < 800; i++) o.writeByte(0x80);
			o.close();
		}
	}

	// ------------------------------------------------------------------ UI forms

	/** An element: box, normal and active ARGB, word. */
	static Object[] e(int x, int y, int w, int h, int normal, int active, String word) {
		return new Object[] { x, y, w, h, normal, active, word };
	}

	static Object[] none() {
		// A zero-size, transparent element without a word, filling unused slots so later elements
		// keep their indices.
		return e(0, 0, 0, 0, NONE, NONE, "");
	}

	static Object[] button(int x, int y, int w, int h, String word) {
		return e(x, y, w, h, BLUE, GOLD, word);
	}

	static Object[] back() {
		return button(500, 320, 90, 34, "返回");
	}

	/** The in-game pages' frame: background, title bar, panel, back button, then filler up to first. */
	static Object[][] page(int count, int firstTab, int tab) {
		// Every slot starts as none(). Slot 1 stays empty here; the warp, weapon and shop pages
		// put their title in it.
		Object[][] f = new Object[count][];
		for (int i = 0; i < count; i++) f[i] = none();
		f[0] = e(0, 0, 600, 360, 0xe0101830, 0xe0101830, "");
		f[2] = e(20, 56, 560, 258, DARK, DARK, "");
		f[3] = back();
		String[] tabs = { "状态", "技能", "任务", "系统" };
		// firstTab -1 leaves out the tabs. Otherwise the four tabs take slots firstTab to firstTab
		// + 3 at x 20 + i * 95, and the tab at index tab is BLUE. For the status page (9, 0),
		// slots 9-12 hold the tabs and slot 9 is blue.
		if (firstTab >= 0) {
			for (int i = 0; i < 4; i++) f[firstTab + i] = e(20 + i * 95, 10, 90, 36, i == tab ? BLUE : 0xff304060, GOLD, tabs[i]);
		}
		return f;
	}

	static void forms() throws IOException {
		// All 21 forms are written, and the ones not built below have zero elements, so file
		// indices equal array indices. Forms 4, 14, 15 and 16 stay empty.
		Object[][][] forms = new Object[21][][];
		for (int i = 0; i < forms.length; i++) forms[i] = new Object[0][];
		// 0 status
		Object[][] f = forms[0] = page(21, 9, 0);
		String[] stats = { "生命", "防御", "攻击", "暴击", "等级" };
		for (int i = 0; i < 5; i++) {
			f[4 + i] = e(300, 70 + i * 44, 90, 30, NONE, NONE, stats[i]);
			f[14 + i] = e(400, 70 + i * 44, 150, 30, 0xff101820, 0xff101820, "");
		}
		f[13] = e(40, 66, 220, 240, 0xff182840, 0xff182840, "");
		// Same box as the back button in slot 3, but with NONE as its normal colour.
		f[20] = e(500, 320, 90, 34, NONE, GOLD, "返回");
		// 1 skills
		f = forms[1] = page(22, 7, 1);
		for (int i = 0; i < 4; i++) {
			f[11 + i] = e(280 + i * 75, 66, 66, 56, BLUE, GOLD, new String[] { "1键", "3键", "7键", "9键" }[i]);
			f[17 + i] = e(280 + i * 75, 124, 66, 16, NONE, NONE, "");
		}
		f[15] = e(40, 66, 220, 240, 0xff182840, 0xff182840, "");
		f[16] = e(280, 150, 290, 130, 0xff101820, 0xff101820, "");
		f[21] = e(420, 290, 80, 20, 0xff101820, 0xff101820, "");
		f[4] = e(330, 288, 90, 24, NONE, NONE, "技能点");
		// 2 quests
		f = forms[2] = page(24, 8, 2);
		for (int i = 0; i < 3; i++) {
			f[12 + i] = e(40, 66 + i * 40, 400, 36, NONE, 0x80f0c040, "");
			f[19 + i] = e(40, 66 + i * 40, 400, 36, 0xff283858, 0xff283858, "");
		}
		f[16] = e(450, 66, 10, 116, 0xff808080, 0xff808080, "");
		f[17] = e(40, 190, 520, 60, 0xff101820, 0xff101820, "");
		f[18] = e(40, 254, 520, 56, 0xff101820, 0xff101820, "");
		f[22] = button(480, 66, 80, 36, "上页");
		f[23] = button(480, 146, 80, 36, "下页");
		// 3 system
		f = forms[3] = page(16, 7, 3);
		f[12] = button(200, 80, 200, 40, "帮助");
		f[13] = e(200, 140, 200, 40, NONE, 0xff30a050, "声音：开");
		f[14] = e(200, 140, 200, 40, NONE, 0xff606060, "声音：关");
		f[15] = button(200, 200, 200, 40, "返回主菜单");
		// 5 save slots
		f = forms[5] = new Object[10][];
		for (int i = 0; i < 10; i++) f[i] = none();
		f[0] = e(0, 0, 600, 360, 0xff101830, 0xff101830, "");
		f[1] = e(200, 20, 200, 40, BLUE, BLUE, "选择存档");
		for (int i = 0; i < 3; i++) f[2 + i] = e(100, 80 + i * 70, 400, 56, DARK, 0xa0f0c040, "");
		f[7] = button(480, 310, 100, 36, "返回");
		f[8] = button(20, 310, 100, 36, "删除");
		f[9] = e(480, 310, 100, 36, NONE, GOLD, "返回");
		// 6 confirm
		f = forms[6] = new Object[7][];
		for (int i = 0; i < 7; i++) f[i] = none();
		// A half-transparent black layer over the full 600x360 screen, then the panel. Slot 6
		// shares slot 2's box.
		f[0] = e(0, 0, 600, 360, 0x80000000, 0x80000000, "");
		f[1] = e(150, 100, 300, 160, PANEL, PANEL, "");
		f[2] = e(160, 110, 280, 80, NONE, NONE, "");
		f[3] = button(170, 200, 110, 40, "是");
		f[4] = button(320, 200, 110, 40, "否");
		f[6] = e(160, 110, 280, 80, NONE, PANEL, "确认返回主菜单?");
		// 7-9 warp pages: three scenes each
		String[][] scenes = { { "达兰斯遗迹", "达兰斯平原", "达兰斯祭坛" }, { "罗兰遗迹", "北方高地", "神隐之地" }, { "工房港口", "艾尔外域", "艾尔皇城" } };
		// Three warp pages without tabs. Scene buttons sit at 4-6, 170 px apart; slots 8-10 hold a
		// frame 6 px larger on every side (152x72 around 140x60).
		for (int p = 0; p < 3; p++) {
			f = forms[7 + p] = page(11, -1, 0);
			f[1] = e(200, 10, 200, 36, BLUE, BLUE, "传送");
			for (int i = 0; i < 3; i++) {
				f[4 + i] = e(60 + i * 170, 140, 140, 60, 0xff505050, BLUE, scenes[p][i]);
				f[8 + i] = e(54 + i * 170, 134, 152, 72, NONE, 0x60f0c040, "");
			}
		}
		// 10 title menu, 11 help, 12 settings, 13 about
		f = forms[10] = new Object[8][];
		String[] items = { "开始游戏", "继续游戏", "设置", "帮助", "关于" };
		// Title menu: panel at 0, slots 1-2 empty, the five items at 3-7, 40 px apart.
		for (int i = 0; i < 3; i++) f[i] = none();
		f[0] = e(200, 100, 200, 220, 0xc0203050, 0xc0203050, "");
		for (int i = 0; i < 5; i++) f[3 + i] = e(220, 110 + i * 40, 160, 34, BLUE, GOLD, items[i]);
		f = forms[11] = new Object[][] { e(100, 50, 400, 260, PANEL, PANEL, ""), e(200, 56, 200, 30, NONE, NONE, "帮助"),
				e(110, 90, 380, 180, NONE, NONE, "方向键：移动，连按两下奔跑&5键：攻击，攻击中再按连击&1、3、7、9键：技能&*键：生命药水  #键：体力药水&左软键：菜单  右软键：商城&0键：武器"),
				button(400, 270, 90, 34, "返回") };
		f = forms[12] = new Object[9][];
		for (int i = 0; i < 9; i++) f[i] = none();
		f[0] = e(150, 80, 300, 200, PANEL, PANEL, "");
		f[1] = e(200, 86, 200, 30, NONE, NONE, "设置");
		f[6] = button(350, 236, 90, 34, "返回");
		f[7] = button(200, 126, 200, 36, "声音开启");
		f[8] = button(200, 176, 200, 36, "声音关闭");
		f = forms[13] = new Object[6][];
		for (int i = 0; i < 6; i++) f[i] = none();
		f[0] = e(100, 50, 400, 260, PANEL, PANEL, "");
		f[1] = e(200, 56, 200, 30, NONE, NONE, "关于");
		f[2] = e(110, 100, 380, 150, NONE, NONE, "一款动作角色扮演游戏。&客服与更多游戏请见游戏内的更多游戏。");
		f[5] = button(400, 270, 90, 34, "返回");
		// 17 weapons
		f = forms[17] = page(31, -1, 0);
		f[1] = e(200, 10, 200, 36, BLUE, BLUE, "武器");
		f[3] = none();
		String[] swords = { "勇士之剑", "深渊之刃", "冰霜之刃", "火焰之刃", "裁决之刃" };
		int[] colors = { 0xffc0c0c0, 0xff8040c0, 0xff80e0ff, 0xffff5020, 0xffffd020 };
		for (int i = 0; i < 5; i++) {
			f[4 + i] = e(40 + i * 106, 60, 96, 90, 0xff101820, GOLD, "");
			f[9 + i] = e(48 + i * 106, 68, 80, 50, colors[i], colors[i], swords[i].substring(0, 2));
			f[14 + i] = e(300, 160, 180, 30, NONE, BLUE, swords[i]);
		}
		f[19] = e(280, 194, 310, 120, 0xff101820, 0xff101820, "");
		f[20] = e(40, 160, 220, 150, 0xff182840, 0xff182840, "");
		f[26] = button(300, 318, 110, 34, "确定");
		f[27] = button(150, 318, 110, 34, "返回");
		f[30] = e(30, 322, 60, 20, NONE, NONE, "");
		forms[18] = new Object[][] { e(150, 120, 300, 120, PANEL, PANEL, "装备此武器?"), none(), button(170, 190, 110, 36, "是"),
				button(320, 190, 110, 36, "否") };
		// 19 shop
		f = forms[19] = page(31, -1, 0);
		f[1] = e(200, 10, 200, 36, BLUE, BLUE, "商城");
		f[3] = none();
		// Swords 1-4 are on sale; the first is not.
		for (int i = 0; i < 4; i++) f[4 + i] = button(30 + i * 137, 60, 127, 56, swords[i + 1]);
		String[] potions = { "药水x1", "升5级", "药水x3", "药水x15", "药水x60", "药水x100" };
		int[] at = { 9, 10, 27, 28, 29, 30 };
		// Potion buttons go to the slots listed in at, four per row; i = 4 lands at (30, 196).
		for (int i = 0; i < 6; i++) f[at[i]] = button(30 + i % 4 * 137, 130 + i / 4 * 66, 127, 56, potions[i]);
		f[18] = button(480, 318, 100, 34, "返回");
		f[19] = button(360, 318, 100, 34, "购买");
		f[21] = e(30, 318, 60, 34, NONE, NONE, "药水");
		f[22] = e(94, 326, 60, 20, NONE, NONE, "");
		forms[20] = new Object[][] { e(0, 0, 600, 360, 0x80000000, 0x80000000, ""), e(100, 60, 400, 200, PANEL, PANEL, ""),
				e(110, 66, 380, 140, NONE, NONE, ""), button(150, 210, 130, 40, "购买"), button(320, 210, 130, 40, "取消") };
		// uiform.bin: a byte form count, then per form a byte element count and, per element, four
		// shorts, two ints and a UTF string. The counts are single bytes; the largest form here
		// has 31 elements.
		DataOutputStream o = out("ani/uiform.bin");
		o.writeByte(forms.length);
		for (Object[][] form : forms) {
			o.writeByte(form.length);
			for (Object[] el : form) {
				for (int i = 0; i < 4; i++) o.writeShort((Integer) el[i]);
				// Full 32-bit ints, so the alpha byte is kept.
				o.writeInt((Integer) el[4]);
				o.writeInt((Integer) el[5]);
				o.writeUTF((String) el[6]);
			}
		}
		o.close();
	}

	// ------------------------------------------------------------------ animations

	/** A frame: duration, type, value, body box, attack box (or null), pieces of 7 shorts each. */
	static int[] frame(int duration, int type, int value, int[] body, int[] attack, int... pieces) {
		// Layout: [0] duration, [1] type, [2] value, [3-6] body box, [7-10] attack box (zeros when
		// null), and pieces from 11. pieces.length must be a multiple of 7 for pack's piece count
		// to hold; two pieces make 25 ints.
		int[] f = new int[11 + pieces.length];
		f[0] = duration;
		f[1] = type;
		f[2] = value;
		System.arraycopy(body, 0, f, 3, 4);
		if (attack != null) System.arraycopy(attack, 0, f, 7, 4);
		System.arraycopy(pieces, 0, f, 11, pieces.length);
		return f;
	}

	static void pack(DataOutputStream o, String image, int[][][] actions) throws IOException {
		o.writeUTF(image);
		// Action and frame counts are single bytes.
		o.writeByte(actions.length);
		for (int[][] action : actions) {
			o.writeByte(action.length);
			for (int[] f : action) {
				o.writeByte(f[0]);
				o.writeByte(f[1]);
				// Nine shorts: the value and both boxes. Then a byte piece count, (f.length - 11)
				// / 7, and the piece shorts; a 25-int frame writes count 2 and 14 shorts.
				shorts(o, f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
				o.writeByte((f.length - 11) / 7);
				for (int i = 11; i < f.length; i++) o.writeShort(f[i]);
			}
		}
	}

	/** The hero: action n for state n (the run a dash of 12 ticks); attacks strike on their middle frame, skills further. */
	static int[][][] hero() {
		int[] body = { -12, -44, 12, 0 };
		int[][][] a = new int[32][][];
		for (int s = 0; s < 32; s++) {
			// States 3-22 are three-frame attacks. From state 11 they use the longer reach and
			// type 5, except 17, which uses type 7; below 11 the type is 4. Type and reach only
			// reach the strike frame.
			boolean attack = s >= 3 && s <= 22;
			int type = s >= 11 ? (s == 17 ? 7 : 5) : 4;
			int[] reach = s >= 11 ? new int[] { 0, -50, 72, 0 } : new int[] { 6, -40, 44, -4 };
			// State 2 gets four frames, 1 gets two, attacks three, 25-31 two, and 0, 23 and 24
			// one; s = 26 gives 2.
			int frames = s == 2 ? 4 : s == 1 ? 2 : attack ? 3 : s >= 25 ? 2 : 1;
			a[s] = new int[frames][];
			for (int i = 0; i < frames; i++) {
				boolean strike = attack && i == 1;
				// Two pieces per frame. The first is the 24x44 body from (0, 0), anchored at (-12,
				// -44) and 2 px lower on odd frames of states 0-2. The second is the first 20x6
				// sword from (0, 48), which moves 6 px forward and 4 px up on the strike frame.
				a[s][i] = frame(3, strike ? type : 0, 0, body, strike ? reach : null, 0, 0, 0, 24, 44, -12, -44 + (s <= 2 ? i % 2 * 2 : 0),
						3, 0, 48, 20, 6, strike ? 12 : 6, strike ? -30 : -26);
			}
		}
		return a;
	}

	/** An enemy: every action one or two frames, the attacks striking on their second frame. */
	static int[][][] enemy(int sx, int w, int h) {
		// The body box is w wide, centred, standing on y 0. States 3-9 get three frames and every
		// other state two. The strike's attack box reaches 30 px past the body's right edge, and
		// frame 1 is drawn 2 px lower.
		int[] body = { -w / 2, -h, w / 2, 0 };
		int[][][] a = new int[23][][];
		for (int s = 0; s < 23; s++) {
			boolean attack = s >= 3 && s <= 9;
			a[s] = new int[attack ? 3 : 2][];
			for (int i = 0; i < a[s].length; i++) {
				boolean strike = attack && i == 1;
				a[s][i] = frame(3, 0, 0, body, strike ? new int[] { 0, -h + 6, w / 2 + 30, -6 } : null, 0, sx, 0, w, h, -w / 2, -h + (i == 1 ? 2 : 0));
			}
		}
		return a;
	}

	static void animations() throws IOException {
		DataOutputStream o = out("ani/animation.bin");
		// 24 packs in index order, so each pack's position equals the constant that names it.
		o.writeByte(24);
		for (int p = 0; p < 24; p++) {
			if (p == HERO || p == HERO2) {
				pack(o, "hero", hero());
			} else if (p == EFFECTS) {
				int[][][] a = new int[70][][];
				for (int i = 0; i < 70; i++) {
					// Actions 0-30 get six frames, 31-69 three. Frame k shows cell i of the
					// effects grid, 2 px higher per frame, so k = 5 is drawn at y -34.
					int n = i < 31 ? 6 : 3;
					a[i] = new int[n][];
					for (int k = 0; k < n; k++) a[i][k] = frame(2, 0, 0, new int[4], null, 0, i % 10 * 24, i / 10 * 24, 24, 24, -12, -24 - k * 2);
				}
				pack(o, "effects", a);
			} else if (p == PICKUPS) {
				int[][][] a = new int[4][][];
				// Action i shows cell i of pickups.png, 16 px each.
				for (int i = 0; i < 4; i++) a[i] = new int[][] { frame(4, 0, 0, new int[] { -8, -16, 8, 0 }, null, 0, i * 16, 0, 16, 16, -8, -16) };
				pack(o, "pickups", a);
			} else if (p == NPC) {
				pack(o, "npc", new int[][][] { { frame(4, 0, 0, new int[] { -14, -48, 14, 0 }, null, 0, 0, 0, 28, 48, -14, -48) } });
			} else if (p == MISSILE) {
				int[] box = { -8, -24, 8, -8 };
				// Action 0 passes the same box as body and attack box, so the ball strikes. Action
				// 1 shows the second cell with no attack box.
				pack(o, "missile", new int[][][] { { frame(2, 0, 0, box, box, 0, 0, 0, 16, 16, -8, -24) }, { frame(3, 0, 0, box, null, 0, 16, 0, 16, 16, -8, -24) } });
			} else if (p == RAT) {
				pack(o, "enemy", enemy(0, 28, 36));
			} else if (p == SCORPION) {
				pack(o, "enemy", enemy(28, 28, 36));
			} else if (p == GHOST) {
				pack(o, "ghost", enemy(0, 48, 56));
			} else {
				// Unused positions: empty image name and no actions.
				pack(o, "", new int[0][][]);
			}
		}
		o.close();
		// the title: 0 its first frame, 1 the figure, 2 the name plate, 3 the menu's five items
		o = out("ani/uires.bin");
		o.writeByte(1);
		int[] none = new int[4];
		int[] items = new int[35];
		// Five pieces, one per menu item: source (80, 60 + i * 34), 160x34, drawn at offset (90,
		// 10 + i * 40).
		for (int i = 0; i < 5; i++) System.arraycopy(new int[] { 0, 80, 60 + i * 34, 160, 34, 90, 10 + i * 40 }, 0, items, i * 7, 7);
		// Action 1 alternates two frames, the second 2 px higher.
		pack(o, "title", new int[][][] { { frame(1, 0, 0, none, null, 0, 0, 0, 80, 120, -40, -120) },
				{ frame(8, 0, 0, none, null, 0, 0, 0, 80, 120, -40, -120), frame(8, 0, 0, none, null, 0, 0, 0, 80, 120, -40, -122) },
				{ frame(8, 0, 0, none, null, 0, 80, 0, 220, 60, -110, -30) }, { frame(8, 0, 0, none, null, items) } });
		o.close();
	}

	// ------------------------------------------------------------------ maps

	static final int MAP_W = 64, MAP_H = 24;

	static void maps() throws IOException {
		// The two maps are built in a buffer first, so their byte offsets are known before the
		// header is written. offsets[2] marks the end of the second map.
		ByteArrayOutputStream maps = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(maps);
		int[] offsets = new int[3];
		for (int k = 0; k < 2; k++) {
			offsets[k] = m.size();
			// Each map: width and height as shorts, two bytes of 16, two zero bytes, then three
			// layers of width * height bytes in row-major order (index y * MAP_W + x). That is 8 +
			// 3 * 1536 = 4616 bytes, so the offsets are 0, 4616 and 9232.
			shorts(m, MAP_W, MAP_H);
			m.writeByte(16);
			m.writeByte(16);
			m.writeByte(0);
			m.writeByte(0);
			byte[] ground = new byte[MAP_W * MAP_H], objects = new byte[MAP_W * MAP_H], flags = new byte[MAP_W * MAP_H];
			for (int y = 0; y < MAP_H; y++) {
				for (int x = 0; x < MAP_W; x++) {
					// The band of rows 13-17, minus the outer columns, gets flag 0; every other
					// cell gets 1. Ground is tile 3 above row 13, tile 1 at the edges and below
					// the band, and on the band tile 0 in map 0 or tile 2 in map 1.
					boolean walk = y >= 13 && y <= 17 && x > 0 && x < MAP_W - 1;
					ground[y * MAP_W + x] = (byte) (y < 13 ? 3 : walk ? (k == 0 ? 0 : 2) : 1);
					// -1 written as a byte fills every objects cell with 0xff.
					objects[y * MAP_W + x] = -1;
					flags[y * MAP_W + x] = (byte) (walk ? 0 : 1);
				}
			}
			m.write(ground);
			m.write(objects);
			m.write(flags);
		}
		offsets[2] = m.size();
		DataOutputStream o = out("bin/field.bin");
		// A byte, a zero int, the map count 2, then three offsets: one per map plus the end,
		// counted from the start of the map data that follows.
		o.writeByte(0);
		o.writeInt(0);
		o.writeByte(2);
		for (int off : offsets) o.writeInt(off);
		o.write(maps.toByteArray());
		// one ground set: sprite 0, its four frames as tiles 0-3
		o.writeByte(1);
		o.writeInt(0);
		o.writeInt(20);
		o.writeByte(1);
		o.writeShort(0);
		o.writeShort(0);
		o.writeByte(4);
		o.write(new byte[] { 0, 0, 0, 1, 0, 2, 0, 3 });
		o.writeByte(4);
		o.write(new byte[] { 0, 0, 1, 0, 2, 0, 3, 0 });
		// one empty object set
		o.writeByte(1);
		o.writeInt(0);
		o.writeInt(3);
		o.write(new byte[3]);
		// The sprite is built in its own buffer so its size can be written before it. It names the
		// image "tiles" and four 16x16 source rectangles along x.
		ByteArrayOutputStream sprite = new ByteArrayOutputStream();
		DataOutputStream s = new DataOutputStream(sprite);
		s.writeUTF("tiles");
		s.writeByte(4);
		for (int i = 0; i < 4; i++) shorts(s, i * 16, 0, 16, 16);
		o.writeInt(0);
		o.writeInt(sprite.size());
		o.write(sprite.toByteArray());
		o.close();
	}

	// ------------------------------------------------------------------ game data

	/** A growth row [a, b, c, d] of the formula a*L^3/100 + b*L^2/100 + c*L/100 + d/100. */
	static int[] grow(int c, int d) {
		// Only the linear and constant terms are set. grow(3000, 17000) at level 10 gives 3000 *
		// 10 / 100 + 17000 / 100 = 300 + 170 = 470.
		return new int[] { 0, 0, c, d };
	}

	static void data() throws IOException {
		DataOutputStream o = out("ani/config.bin");
		// A single short, 1.
		o.writeShort(1);
		o.close();

		o = out("ani/gameData.bin");
		o.writeByte(0);
		o.writeInt(0);
		o.writeByte(0);
		o.writeByte(12);
		for (int i = 0; i < 12; i++) o.writeUTF("");
		o.writeByte(0);
		o.writeByte(0);
		o.writeByte(0);
		// skills by id: name, description (M, N and K take values), text; 12 shorts with [6] the price in
		// skill points and [9] damage; 10 shorts of growth with [4] the stamina a cast pays (N) and [9]
		// the damage in % of the attack (K)
		String[] names = { "旋风斩", "烈焰斩", "冰封击", "雷霆一击" };
		o.writeByte(12);
		// id / 3 picks the name and id % 3 + 1 the tier, so id 7 is the third name at tier 2. The
		// price is 1-3 by tier, or 0 for the fourth name. Damage is 20 + 5 * id. Growth stamina is
		// 20, 25 or 30 and damage 150, 200 or 250% by tier.
		for (int id = 0; id < 12; id++) {
			o.writeUTF(names[id / 3] + (id % 3 + 1) + "阶");
			o.writeUTF("伤害K%，体力消耗N");
			o.writeUTF(id / 3 == 3 ? "此技能尚未开放" : "对身前的敌人造成伤害");
			shorts(o, 0, 0, 0, 0, 0, 0, id / 3 == 3 ? 0 : 1 + id % 3, 0, 0, 20 + id * 5, 0, 0);
			o.writeByte(0);
			o.writeByte(10);
			shorts(o, 0, 0, 0, 0, 20 + id % 3 * 5, 0, 0, 0, 0, 150 + id % 3 * 50);
			o.writeByte(0);
		}
		o.writeByte(0);
		// effects: drop ids 0-3, [0] the pickup's action, [1] the item it gives
		o.writeByte(4);
		for (int i = 0; i < 4; i++) {
			o.writeUTF("");
			o.writeUTF("");
			o.writeUTF("");
			// Drop i shows pickup action i and gives item type 0, 4, 1 or 5: drops 0 and 2 give hp
			// potions, drops 1 and 3 stamina potions.
			shorts(o, i, new int[] { 0, 4, 1, 5 }[i], 0, 0, 0, 0, 0, 0);
			o.writeByte(0);
			o.writeByte(0);
		}
		o.writeByte(0);
		// growth rows: 0 the hero, 1 the rat, 2 the scorpion, 3 the ghost
		int[][][] rows = {
				{ null, grow(3000, 17000), null, grow(500, 9500), grow(500, 2500), grow(200, 300), grow(100, 400), grow(0, 500), null, null, null, grow(10000, 0) },
				{ null, grow(0, 8000), null, grow(0, 2000), grow(0, 1500), grow(0, 200), null, grow(0, 8000), null, null, null, grow(0, 6000) },
				{ null, grow(0, 12000), null, grow(0, 2000), grow(0, 2000), grow(0, 300), null, grow(0, 8000), null, null, null, grow(0, 8000) },
				{ null, grow(0, 30000), null, grow(0, 2000), grow(0, 2500), grow(0, 500), null, grow(0, 8000), null, null, null, grow(0, 20000) } };
		o.writeByte(rows.length);
		for (int r = 0; r < rows.length; r++) {
			o.writeUTF("");
			o.writeUTF("");
			// Fifteen zero shorts, then the count 12 of four-short growth rows; null rows are
			// written as four zeros.
			for (int i = 0; i < 15; i++) o.writeShort(0);
			o.writeShort(12);
			for (int i = 0; i < 12; i++) shorts(o, rows[r][i] == null ? new int[4] : rows[r][i]);
			shorts(o, 0, 0, 0, 0, 0);
			// Only entry 0, the hero, gets 12 pairs (i, 0); the others write a count of 0.
			o.writeShort(r == 0 ? 12 : 0);
			for (int i = 0; r == 0 && i < 12; i++) shorts(o, i, 0);
			o.writeByte(0);
		}
		// items by type: name, description, {slot, value}, attributes, effects {hp, -, stamina}, resistances;
		// types 0-3 are the hp potions that '*' uses, 4-7 the stamina potions of '#'
		String[] items = { "生命药水", "大生命药水", "特效生命药水", "超级生命药水", "体力药水", "大体力药水", "特效体力药水", "超级体力药水" };
		o.writeByte(items.length);
		for (int t = 0; t < items.length; t++) {
			o.writeUTF(items[t]);
			o.writeUTF(t < 4 ? "恢复生命" : "恢复体力");
			shorts(o, 0, 0);
			o.writeShort(0);
			// The amount doubles with each grade: 50, 100, 200, 400.
			int amount = 50 << (t % 4);
			o.writeShort(3);
			// Three effect values with the unused one 0; type 5 writes 0, 0, 100.
			shorts(o, t < 4 ? amount : 0, 0, t < 4 ? 0 : amount);
			o.writeShort(0);
		}
		o.writeByte(0);
		o.close();

		o = out("ani/string.bin");
		// Texts are addressed by position. The second is the key sequence that the first asks for.
		String[] texts = { "依次按下 2 4 6 8 打开宝箱", "2468", "宝箱打开了!" };
		o.writeShort(texts.length);
		for (String t : texts) o.writeUTF(t);
		o.close();

		o = out("ani/questvar.bin");
		// 64 shorts, all 0 except index 31, which is 9.
		for (int i = 0; i < 64; i++) o.writeShort(i == 31 ? 9 : 0);
		o.close();

		o = out("ani/script.bin");
		String[][] quests = { { "清除鼠患", "南港平原的流浪鼠骚扰村民。", "击败流浪鼠" }, { "毒蝎之尾", "毒蝎出没在废桥附近。", "击败毒蝎" },
				{ "初到南港", "和村长说话，了解这片大陆。", "已向村长报到" }, { "幽灵传说", "夜里的幽灵究竟是什么？", "击败幽灵" },
				{ "寻找师傅", "打听师傅的下落。", "前往达兰斯" } };
		int[][] questInfo = { { 1, 1, 2 }, { 1, 2, 1 }, { 100, -1, 0 }, { 99, -1, 0 }, { 1, -1, 0 } };
		// Each quest: its three strings, then its three shorts.
		o.writeByte(quests.length);
		for (int i = 0; i < quests.length; i++) {
			for (String t : quests[i]) o.writeUTF(t);
			shorts(o, questInfo[i]);
		}
		o.close();

		// missiles: group 0 fires definition 0, one ball straight ahead that flies on (behaviour 16) until
		// it leaves the view
		o = out("ani/flyer.bin");
		o.writeByte(1);
		o.writeByte(1);
		o.writeByte(1);
		o.writeShort(0);
		o.writeByte(1);
		o.writeByte(1);
		o.writeByte(14);
		// The second short is the MISSILE pack index, so the ball is drawn with the missile
		// actions.
		shorts(o, 0, MISSILE, 0, 10, 0, 10, 1, 0, 0, 20, -20, 16, 0, -1);
		o.close();

		// routes: point set 0 steps right, 1 steps left (each set starts with its origin step); route 0
		// walks right then left
		o = out("ani/map.bin");
		o.writeByte(1);
		o.writeByte(2);
		// Each list is preceded by its length in shorts as one byte: 4 before each step list, 3
		// before each route entry.
		o.writeByte(4);
		shorts(o, 0, 0, 2, 0);
		o.writeByte(4);
		shorts(o, 0, 0, -2, 0);
		o.writeByte(1);
		o.writeByte(2);
		o.writeByte(3);
		shorts(o, 0, 40, 1);
		o.writeByte(3);
		shorts(o, 1, 40, 1);
		o.close();

		scenes();
	}

	// ------------------------------------------------------------------ scenes

	static int[] rec(int length, int kind, int anim, int x, int y) {
		// A blank record of length ints with shared fields set: [0] kind, [6] animation pack (-1
		// for none), [8] and [9] position, and [15] and [16] set to 1. Several kinds overwrite
		// [15] and [16].
		int[] r = new int[length];
		r[0] = kind;
		r[6] = anim;
		r[8] = x;
		r[9] = y;
		r[15] = 1;
		r[16] = 1;
		return r;
	}

	static int[] hero(int x, int y) {
		int[] r = rec(28, 0, HERO, x, y);
		r[26] = 10;
		return r;
	}

	static int[] enemy(int anim, int row, int x, int y, int route, int drop, int dropChance, int minions) {
		// 57 ints, kind 1. [21] is the route (-1 for none), [45] the growth row (1 rat, 2
		// scorpion, 3 ghost), [47] the drop id, [48] its chance and [55] the minions. [15] and
		// [16] are cleared.
		int[] r = rec(57, 1, anim, x, y);
		r[2] = 1;
		r[15] = 0;
		r[16] = 0;
		r[21] = route;
		r[22] = -1;
		r[23] = 10;
		r[37] = 100;
		r[45] = row;
		r[46] = 1;
		r[47] = drop;
		r[48] = dropChance;
		r[55] = minions;
		return r;
	}

	/** A trigger at (x, y) naming the object in slot target. */
	static int[] trigger(int x, int y, int target) {
		// 17 ints, kind 6, with no animation.
		int[] r = rec(17, 6, -1, x, y);
		r[1] = target;
		return r;
	}

	/** Where a way leads: scene, x, y. */
	static int[] way(int scene, int x, int y) {
		// 22 ints, kind 9. [15]-[17] replace rec's 1s with the destination.
		int[] r = rec(22, 9, -1, 0, 0);
		r[15] = scene;
		r[16] = x;
		r[17] = y;
		return r;
	}

	/** The objects of a scene; a way out on the right leads to next, one on the left back to prev. */
	static int[][] scene(int prev, int next, int[]... extra) {
		// Sized for hero, extras and three slots per way (plus 3 spare), then trimmed. The hero is
		// slot 0 and extras take slots 1 onward, so triggers passed as extras must use those slot
		// numbers.
		int[][] r = new int[3 + (prev >= 0 ? 3 : 0) + (next >= 0 ? 3 : 0) + extra.length][];
		int n = 0;
		r[n++] = hero(60, 256);
		for (int[] x : extra) r[n++] = x;
		if (next >= 0) {
			// Right exit: a way to (60, 256) in next, and two triggers at x 64 * 16 - 24 = 1000,
			// on y 256 and 305, both naming the way's slot n.
			r[n] = way(next, 60, 256);
			r[n + 1] = trigger(MAP_W * 16 - 24, 256, n + 0);
			r[n + 2] = trigger(MAP_W * 16 - 24, 305, n + 0);
			n += 3;
		}
		if (prev >= 0) {
			// Left exit: arrival at x 1024 - 80 = 944 in prev, with triggers at x 24.
			r[n] = way(prev, MAP_W * 16 - 80, 256);
			r[n + 1] = trigger(24, 256, n + 0);
			r[n + 2] = trigger(24, 305, n + 0);
			n += 3;
		}
		int[][] all = new int[n][];
		// Drops the unused tail of the array.
		System.arraycopy(r, 0, all, 0, n);
		return all;
	}

	static void scenes() throws IOException {
		int[] dialogue = rec(22, 7, -1, 0, 0);
		dialogue[15] = 1;
		dialogue[17] = 1;
		dialogue[18] = 2;
		dialogue[19] = 0;
		dialogue[20] = 1;
		// Kind 12, drawn with the NPC pack at (700, 232).
		int[] teleporter = rec(17, 12, NPC, 700, 232);
		// Scenes 0-4 form a chain, each right exit leading on and each left exit back. Scene 1
		// holds 14 objects: hero 0, dialogue 1, its triggers 2-3, teleporter 4 with triggers 5-6,
		// scorpion 7, the right way at 8 and the left way at 11, each followed by its two
		// triggers.
		int[][][] scenes = new int[12][][];
		// level 1: a rat on a route that drops an hp potion, one that drops a stamina potion, and a ghost
		// whose pickups fly out below half its hp
		scenes[0] = scene(-1, 1, enemy(RAT, 1, 420, 256, 0, 0, 100, 0), enemy(RAT, 1, 700, 272, -1, 1, 100, 0), enemy(GHOST, 3, 880, 240, -1, 0, 0, 3));
		// scene 1: a prompt at x 300 (the trigger is slot 2, its dialogue slot 1) and the teleporter
		scenes[1] = scene(0, 2, dialogue, trigger(300, 256, 1), trigger(300, 305, 1), teleporter, trigger(700, 256, 4), trigger(700, 305, 4),
				enemy(SCORPION, 2, 900, 256, -1, 1, 100, 0));
		scenes[2] = scene(1, 3, enemy(GHOST, 3, 600, 256, -1, 0, 0, 3));
		scenes[3] = scene(2, 4);
		scenes[4] = scene(3, -1);
		// Scenes 5-11 hold only the hero and a left exit back to scene 0.
		for (int s = 5; s < 12; s++) scenes[s] = scene(0, -1);
		// scenes.bin: a template hero record, a count of 2 and two records of kinds 4 and 5 on the
		// PICKUPS pack, then the scene count. Per scene: the map file name, s % 2 (0 or 1), a
		// music value, a zero byte, the object count as one byte and each object as a
		// length-prefixed record.
		DataOutputStream o = out("ani/scenes.bin");
		record(o, hero(60, 256));
		o.writeByte(2);
		int[] minion = rec(17, 4, PICKUPS, 0, 0);
		minion[15] = 3;
		record(o, minion);
		record(o, rec(17, 5, PICKUPS, 0, 0));
		o.writeByte(scenes.length);
		int[] music = { 6, 0, 5, 3, 1, 4, 6, 4, 6, 5, 6, 1 };
		for (int s = 0; s < scenes.length; s++) {
			o.writeUTF("field.bin");
			o.writeByte(s % 2);
			o.writeByte(music[s]);
			o.writeByte(0);
			o.writeByte(scenes[s].length);
			for (int[] r : scenes[s]) record(o, r);
		}
		o.close();
	}
}
