package app.game;

/** The fight of the current scene: cleared once no enemy of the scene is left alive. */
public final class Stage {
	public boolean isCleared() {
		for (int i = 0; i < GameState.objects.length; i++) {
			GameObject o = GameState.objects[i];
			if (o instanceof Enemy && !o.hasFlag(8192) && !o.hasFlag(16384)) {
				return false;
			}
		}
		return true;
	}
}
