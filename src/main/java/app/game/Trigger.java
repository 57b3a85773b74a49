/*
 * Keeps GameState.activeTrigger on one trigger at a time. tryActivate retires the current holder
 * through flag changes, then records this trigger and, as triggerTarget, the object found by its
 * attrs[1].
 */
package app.game;

/** Area trigger that becomes the active trigger once the player is inside its bounds
 * or after it has been activated explicitly.
 *
 * @see GameObject
 */
public final class Trigger extends GameObject {
    private boolean activated;

    @Override
    public final void init() {

    }

    @Override
    public final void updateFrame() {

    }

    @Override
    public final byte[][] getFrames() {
        return new byte[][] { GameObject.defaultFrame, new byte[0] };
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final boolean tryActivate() {
		boolean result = true;

		// Returns false while this trigger is already active, and also when it is neither
		// activated nor containing the player.
		if (GameState.activeTrigger != this) {
			Player2 player = GameState.player;
			short[] bounds = getBodyBox();
			if (activated
					|| MathUtil.contains(player.attrs[8],
							player.attrs[9],
							bounds)) {
				if (GameState.activeTrigger != null
						&& GameState.activeTrigger != this) {
					GameState.activeTrigger.triggerState = -1;
					GameState.activeTrigger.setFlag(8192);
					GameState.activeTrigger.clearFlag(8);
					GameState.activeTrigger.clearFlag(16);
				}

				GameState.triggerTarget = GameState
						.findById(attrs[1]);

				GameState.activeTrigger = this;
				return result;
			}
		}

		return false;
	}

	public final void activate() {
		// The flag is never cleared here, so later calls skip the bounds test.
		activated = true;
	}
}
