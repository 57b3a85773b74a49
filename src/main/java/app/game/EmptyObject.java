package app.game;

public final class EmptyObject extends GameObject
{
	@Override
	public final void updateFrame() {
	}

	@Override
	public final void init() {
		// The size is 24 because stats slots up to 20 hold copies of attrs 15 to 21.
		setStats(new short[24]);
		stats[14] = (short) attrs[15];
		stats[15] = (short) attrs[16];
		stats[16] = (short) attrs[17];
		stats[17] = (short) attrs[18];
		stats[18] = (short) attrs[19];
		stats[19] = (short) attrs[20];
		stats[20] = (short) attrs[21];
		// Clearing flag 16 keeps the object inactive; canAct and update also never do anything.
		clearFlag(16);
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
		return false;
	}
}
