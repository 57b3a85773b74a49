package app.game;

public final class EmptyObject extends GameObject
{
	@Override
	public final void updateFrame() {
	}

	@Override
	public final void init() {
		// The size is 24 because ext slots up to 20 hold copies of props 15 to 21.
		setStats(new short[24]);
		ext[14] = (short) props[15];
		ext[15] = (short) props[16];
		ext[16] = (short) props[17];
		ext[17] = (short) props[18];
		ext[18] = (short) props[19];
		ext[19] = (short) props[20];
		ext[20] = (short) props[21];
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
