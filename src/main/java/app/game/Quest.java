package app.game;

import java.io.DataInputStream;

import yc.billing.ResourcePaths;

/**
 * A quest: type 1 is active, 99 done but not handed in, 100 completed. A quest that counts kills
 * keeps its counter in GameState.questData as four strings: quest index, enemy kind, kills needed,
 * kills so far.
 */
public final class Quest {
	public static Quest[] all = new Quest[0];
	public static int currentIndex = -1;
	public int type;
	public String name;
	private String description;
	private String detail;

	/**
	 * Reads the quests from the script file: a u8 count, then per quest its name, description and detail (UTF), its
	 * type, the enemy kind it counts (-1 for none) and the kills needed (i16 each).
	 */
	static void load() {
		GameState.questData.removeAllElements();
		try {
			DataInputStream in = GameState.openStream(ResourcePaths.script);
			all = new Quest[in.readUnsignedByte()];
			for (int i = 0; i < all.length; i++) {
				Quest q = all[i] = new Quest();
				q.name = in.readUTF();
				q.description = in.readUTF();
				q.detail = in.readUTF();
				q.type = in.readShort();
				short enemy = in.readShort();
				short need = in.readShort();
				if (enemy >= 0) {
					GameState.questData.addElement(String.valueOf(i));
					GameState.questData.addElement(String.valueOf(enemy));
					GameState.questData.addElement(String.valueOf(need));
					GameState.questData.addElement("0");
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** An active quest whose kills are all made is done. */
	static void check() {
		for (int i = 0; i < GameState.questData.size(); i += 4) {
			Quest q = all[Integer.parseInt((String) GameState.questData.elementAt(i))];
			if (q.type == 1 && GameState.questData.elementAt(i + 3).equals(GameState.questData.elementAt(i + 2))) {
				q.type = 99;
			}
		}
	}

	public String getDescription() {
		return description;
	}

	/** The detail text, with the kills so far for a quest that counts them. */
	public String getDetail() {
		for (int i = 0; i < GameState.questData.size(); i += 4) {
			if (all[Integer.parseInt((String) GameState.questData.elementAt(i))] == this) {
				return detail + " " + GameState.questData.elementAt(i + 3) + "/" + GameState.questData.elementAt(i + 2);
			}
		}
		return detail;
	}
}
