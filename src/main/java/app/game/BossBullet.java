package app.game;

/** Ranged attack of an Enemy in state 8: bulletId is a missile group of MapData. */
public final class BossBullet {
    static void fire(String tag, short bulletId, boolean mirrored, int x, int y, int height, GameObject owner) {
        if (bulletId >= MapData.missileGroups.length) {
            System.out.println(">>ERROR: " + tag);
            return;
        }
        Missile.spawnGroup(bulletId, owner);
    }
}
