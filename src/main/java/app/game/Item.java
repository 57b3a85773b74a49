package app.game;

/**
 * One item of the bag or the equipment. data: [1] type, [2] count, [3] key (the type until a serial
 * replaces it), [4] equipment value, [6] 1 when equipped, [11] sub-slot. The type's values come from
 * the item section of GameData: itemParams[type] = {slot, value}, itemValues[type] = effects,
 * itemSlots[type] = attribute pairs, itemRates[type] = resistance pairs.
 */
public final class Item {
    public short[] data = new short[12];
    public short[] attributes;
    public short[] resistances;

    public static Item create(short count, short type, Object unused) {
        Item item = new Item();
        item.data[1] = type;
        item.data[2] = count;
        item.data[3] = type;
        item.data[11] = -1;
        if (GameData.itemParams != null && type >= 0 && type < GameData.itemParams.length) {
            item.data[4] = GameData.itemParams[type][1];
            item.attributes = GameData.itemSlots[type];
            item.resistances = GameData.itemRates[type];
        }
        return item;
    }

    public static boolean stacksWith(Item a, Item b) {
        return a.typeId() == b.typeId();
    }

    public static Item[] listAll() {
        int n = GameData.itemParams == null ? 0 : GameData.itemParams.length;
        Item[] all = new Item[n];
        for (short i = 0; i < n; i++) all[i] = create((short) 0, i, null);
        return all;
    }

    public final String setId() {
        return "";
    }

    public final int slot() {
        short t = data[1];
        return GameData.itemParams != null && t >= 0 && t < GameData.itemParams.length ? GameData.itemParams[t][0] : 0;
    }

    public final short typeId() {
        return data[1];
    }

    public final short key() {
        return data[3];
    }

    public final short[] effects() {
        short t = data[1];
        return GameData.itemValues != null && t >= 0 && t < GameData.itemValues.length ? GameData.itemValues[t] : new short[0];
    }

    public final int getCategory() {
        return slot();
    }

    public final short getId() {
        return key();
    }

    public final int getType() {
        return typeId();
    }
}
