package app.game;

/**
 * A pickup: Enemy drops one from the itemTemplate record and adds it to Pet.pickups; stats[15] is
 * its drop id, whose row of the effect table gives its look and the item the hero collects.
 * ChasingMonster is the homing variant spawned from minionTemplate.
 */
public class AnimatedObject extends GameObject {
    public static short itemTemplate = 5;
    public static short minionTemplate = 4;
    public int tickCounter;

    @Override
    public void init() {
        setStats(new short[16]);
    }

    @Override
    public void updateFrame() {}

    @Override
    public byte[][] getFrames() {
        return null;
    }

    @Override
    public boolean isSolid() {
        return false;
    }

    public void onFrameEnd() {}

    public final boolean touches(GameObject o) {
        return !hasFlag(8192) && Math.abs(o.attrs[8] - attrs[8]) <= 32 && Math.abs(o.attrs[9] - attrs[9]) <= 24;
    }

    /** Puts one item of the drop's type (effectParams[drop id][1]) into the hero's bag and removes the pickup. */
    public final void collect() {
        GameState.player.storeItem(Item.create((short) 0, GameData.effectParams[stats[15]][1], null));
        release();
    }
}
