package app.game;

import java.util.Vector;

/** The hero's pet: while mounted it keeps to the hero. pickups holds the drops lying on the map. */
public final class Pet extends GameObject {
    public static Vector pickups = new Vector();
    public boolean mounted;

    @Override
    public final void init() {
        setStats(new short[16]);
    }

    @Override
    public final void updateFrame() {
        setFrame(attrs[3]);
    }

    @Override
    public final byte[][] getFrames() {
        return null;
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final boolean update() {
        Player2 p = GameState.player;
        if (mounted && p != null) setPosition(p.attrs[8], (short) (p.attrs[9] - 10));
        return false;
    }
}
