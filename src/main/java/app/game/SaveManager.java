/*
 * Saves and restores the game's state per slot, one record store per record name and slot. save
 * builds each record in memory with a DataOutputStream and stores it as record 1. load reads the
 * fields back in exactly the order save wrote them, so each branch of the two methods must change
 * together. refresh reads the hero and story records of all three slots to build the slot page's
 * labels and play times; delete calls it after removing a store.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;


/**
 * The three save slots in record stores, one store per name and slot: RMS_SJL_ROL_HD2 the hero,
 * RMS_SJL_PUB_HD2 the story and the slot's play time, RMS_SJL_SEN_HD2 the scene and the quests,
 * RMS_SUN_SMS the purchases.
 */
public final class SaveManager {
	/** The slot in use, 1 to 3. */
	public static byte currentSlot = 1;
	/**
	 * The label of each slot for the slot page, built by refresh.
	 */
	public static String[] slotNames = new String[3];
	/** A slot's hero record, or null when the slot holds no game. */
	public static Object[] slotData = new Object[3];
	public static boolean slotTouched;
	/** Play time of each slot in ms. */
	public static int[] playTimes = new int[3];

	private static String storeName(String name, int slot) {
		// For example, the hero record of slot 2 lives in "RMS_SJL_ROL_HD2_2".
		return name + "_" + slot;
	}

	private static byte[] read(String name, int slot) {
		try {
			// Opening with false does not create the store, so a missing store falls to the catch
			// and reads as null, as does any other failure.
			RecordStore rs = RecordStore.openRecordStore(storeName(name, slot), false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes the named record of a slot from the game's state. */
	public static void save(String name, int slot) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			if (name.equals("RMS_SJL_ROL_HD2")) {
				writeHero(out);
			} else if (name.equals("RMS_SJL_PUB_HD2")) {
				out.writeInt(GameState.storyStage);
				out.writeInt(GameState.storyStep);
				out.writeInt(GameState.storyFlag);
				// The slot is used as an index minus one here, so it must be 1 to 3.
				for (int i = 0; i < 30; i++) out.writeBoolean(GameState.saveFlags[slot - 1][i]);
				out.writeBoolean(GameState.slotUsed[slot - 1]);
				out.writeInt(playTimes[slot - 1]);
				writeShorts(out, GameState.gameVars);
			} else if (name.equals("RMS_SJL_SEN_HD2")) {
				out.writeInt(GameState.currentLevel);
				out.writeShort(GameState.player.attrs[8]);
				out.writeShort(GameState.player.attrs[9]);
				out.writeByte(Quest.all.length);
				for (int i = 0; i < Quest.all.length; i++) out.writeShort(Quest.all[i].type);
				out.writeByte(GameState.questData.size());
				for (int i = 0; i < GameState.questData.size(); i++) out.writeUTF((String) GameState.questData.elementAt(i));
			} else {
				// Any name other than the three above writes the purchase record.
				for (int i = 0; i < 5; i++) out.writeBoolean(SkillMenuController.unlocked[i]);
				out.writeBoolean(Player2.autoReload);
				out.writeInt(GameState.potionCount);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(storeName(name, slot), true);
			// A new store has no records, so the first save adds record 1 and later saves
			// overwrite it.
			if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
			else rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the named record of a slot into the game's state; false when the slot has none. With
	 * no purchase record the purchases are the unpaid ones.
	 */
	public static boolean load(String name, int slot) {
		byte[] data = read(name, slot);
		if (data == null) {
			if (name.equals("RMS_SUN_SMS")) {
				// Defaults when no purchase record exists: the first entry locked, the other four
				// unlocked.
				SkillMenuController.unlocked = new boolean[] { false, true, true, true, true };
				Player2.autoReload = false;
				GameState.potionCount = 0;
			}
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (name.equals("RMS_SJL_ROL_HD2")) {
				readHero(in);
			} else if (name.equals("RMS_SJL_PUB_HD2")) {
				GameState.storyStage = in.readInt();
				GameState.storyStep = in.readInt();
				GameState.storyFlag = in.readInt();
				for (int i = 0; i < 30; i++) GameState.saveFlags[slot - 1][i] = in.readBoolean();
				GameState.slotUsed[slot - 1] = in.readBoolean();
				playTimes[slot - 1] = in.readInt();
				readShorts(in, GameState.gameVars);
			} else if (name.equals("RMS_SJL_SEN_HD2")) {
				GameState.currentLevel = in.readInt();
				// Java evaluates the arguments left to right, so x is read before y, matching the
				// write order.
				GameState.placeHero(in.readShort(), in.readShort());
				int quests = in.readUnsignedByte();
				// Quest.all must already be loaded, since the saved types are written into its
				// entries.
				for (int i = 0; i < quests && i < Quest.all.length; i++) Quest.all[i].type = in.readShort();
				GameState.questData.removeAllElements();
				// The saved counters replace whatever questData held, including those set up by
				// Quest.load.
				for (int i = in.readUnsignedByte(); i > 0; i--) GameState.questData.addElement(in.readUTF());
			} else {
				boolean[] unlocked = new boolean[5];
				for (int i = 0; i < 5; i++) unlocked[i] = in.readBoolean();
				SkillMenuController.unlocked = unlocked;
				Player2.autoReload = in.readBoolean();
				GameState.potionCount = in.readInt();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Deletes the named record of a slot; the slot page then shows what is left. */
	public static void delete(String name, int slot) {
		try {
			RecordStore.deleteRecordStore(storeName(name, slot));
		} catch (Exception e) {
		}
		// Rebuilds the labels so the slot page no longer shows the deleted data.
		refresh();
	}

	/** Reads what the slot page shows of each slot: whether it holds a game, its level and play time. */
	public static void refresh() {
		for (int i = 0; i < 3; i++) {
			byte[] hero = read("RMS_SJL_ROL_HD2", i + 1);
			byte[] pub = read("RMS_SJL_PUB_HD2", i + 1);
			slotData[i] = hero;
			playTimes[i] = 0;
			GameState.slotUsed[i] = false;
			if (pub != null) {
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(pub));
					// Skips the three story ints (12 bytes) and 30 flag booleans to reach slotUsed
					// and the play time, following the layout save writes for this record.
					in.skipBytes(12 + 30);
					GameState.slotUsed[i] = in.readBoolean();
					playTimes[i] = in.readInt();
				} catch (IOException e) {
				}
			}
			if (hero == null) {
				slotNames[i] = "存档" + (i + 1) + "  空";
			} else {
				// For example, 3725000 ms gives 3725 s, shown as 1:02:05.
				int seconds = playTimes[i] / 1000;
				slotNames[i] = "存档" + (i + 1) + "  等级" + level(hero) + "  " + seconds / 3600 + ":" + twoDigits(seconds / 60 % 60) + ":" + twoDigits(seconds % 60);
			}
		}
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	private static void writeShorts(DataOutputStream out, short[] a) throws IOException {
		out.writeShort(a.length);
		for (int i = 0; i < a.length; i++) out.writeShort(a[i]);
	}

	private static void readShorts(DataInputStream in, short[] a) throws IOException {
		// Every saved value is read, but those past the array's length are dropped, so the stream
		// stays aligned for the fields that follow.
		int n = in.readShort();
		for (int i = 0; i < n; i++) {
			short v = in.readShort();
			if (i < a.length) a[i] = v;
		}
	}

	/** The hero's level from its record: the first of its stats. */
	private static int level(byte[] hero) {
		// The record starts with writeShorts' 2-byte length, so stats[0] sits big-endian in bytes
		// 2 and 3; bytes 0x00, 0x0C give level 12.
		return (hero[2] << 8) | (hero[3] & 0xff);
	}

	private static void writeHero(DataOutputStream out) throws IOException {
		Player2 p = GameState.player;
		// The order here (stats, experience, charge fields, slot bonus, skills, inventory) is the
		// order readHero expects.
		writeShorts(out, p.stats);
		out.writeInt(GameState.experience);
		out.writeInt(p.attackCharge);
		out.writeInt(p.reach);
		out.writeInt(p.chargeLevel);
		writeShorts(out, p.slotBonus);
		out.writeByte(p.skills.length);
		for (int i = 0; i < p.skills.length; i++) {
			out.writeByte(p.skills[i].level);
			out.writeBoolean(p.skills[i].isActive());
			out.writeInt(p.skills[i].getSpent());
		}
		out.writeByte(p.inventory.size());
		for (Enumeration e = p.inventory.elements(); e.hasMoreElements();) {
			Item item = (Item) e.nextElement();
			out.writeShort(item.typeId());
			// Only type and count are stored; the item's other data is rebuilt from GameData on
			// load.
			out.writeShort(item.data[2]);
		}
	}

	private static void readHero(DataInputStream in) throws IOException {
		Player2 p = GameState.player;
		readShorts(in, p.stats);
		GameState.experience = in.readInt();
		p.attackCharge = in.readInt();
		p.reach = in.readInt();
		p.chargeLevel = in.readInt();
		readShorts(in, p.slotBonus);
		int n = in.readUnsignedByte();
		// p.skills must hold at least as many entries as the saved count.
		for (int i = 0; i < n; i++) {
			p.skills[i].level = in.readByte();
			p.skills[i].setActive(in.readBoolean());
			p.skills[i].setSpent(in.readInt());
		}
		p.inventory.clear();
		for (int i = in.readUnsignedByte(); i > 0; i--) {
			Item item = Item.create((short) 0, in.readShort(), null);
			item.data[2] = in.readShort();
			// The key is the item's type, so two saved items of the same type share a key and the
			// later one replaces the earlier.
			p.inventory.put(String.valueOf(item.key()), item);
		}
	}
}
