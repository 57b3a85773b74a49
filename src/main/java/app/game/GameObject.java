package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every object in GameState.objects. attrs is the data record ([0] kind, [1] slot, [2] side,
 * [3] state, [4] 100 while airborne, [6] animation set, [7] action, [8]/[9] foot point, [15]
 * direction, [16] facing with 0 mirrored); stats is the per-class value array; frameState is the
 * frame cursor {frame, tick}.
 */
public abstract class GameObject {
    public static byte[] defaultFrame = {-24, -48, 24, 0};
    public static boolean clearScreen, flashRed, flashWhite;
    public static int pendingCount;
    private static final short[] NO_BOX = {Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE};

    public short[] attrs;
    public short[] stats;
    public short[] frameState;
    public short[] avatarImage;
    public short direction, facing, previousState, priorState, requestedState, nextState;
    public short targetX, targetY, homeX, homeY, lastX, lastY, triggerState;
    public int stateTicks, stuckCount, flags;
    public boolean launched, breakOnHit, idleRequested;
    private boolean animDone;
    private int clock, animStart;

    public GameObject() {
        frameState = new short[2];
    }

    public final void setAttrs(short[] a) {
        attrs = a;
    }

    public final void setStats(short[] s) {
        stats = s;
    }

    public abstract void init();

    public abstract void updateFrame();

    public abstract byte[][] getFrames();

    public abstract boolean isSolid();

    public boolean update() {
        return false;
    }

    public void paint(Graphics g, int x, int y) {
        Animation a = getAnimation();
        if (a == null) return;
        if (avatarImage == null) a.draw(g, attrs[7], frameState[0], x, y, mirrored());
        else a.draw(g, attrs[7], frameState[0], x, y, mirrored(), avatarImage);
        if (!hasFlag(8192)) drawHud(g, x, y - 50);
    }

    public void setState(short s) {
        previousState = attrs[3];
        attrs[3] = s;
        stateTicks = 0;
        updateFrame();
        if (stats != null) stats[1] = (short) getSpeed();
    }

    public final void setAction(short s) { setState(s); }

    public boolean takeDamage(GameObject attacker, int damage) {
        return false;
    }

    public void takeDamage(int delta) {}

    public void heal(int amount) {}

    public boolean tryActivate() {
        return false;
    }

    public void release() {
        setFlag(8192);
        clearFlag(8);
        clearFlag(16);
    }

    public void addExperience(int amount) {}

    public void walkToTarget() {}

    public void actIdle() {}

    public void updateWalk() {}

    public void chaseTarget() {}

    public void updateRest() {}

    public void updateDeath() {}

    public void attackNearby() {}

    public void move() {}

    public void checkOffscreen() {}

    public void applyPath(short[] path) {}

    public void onExit() {}

    public void onEvent(short value) {}

    public void leaveState() {}

    public final boolean hasFlag(int f) { return (flags & f) != 0; }

    public final void setFlag(int f) { flags |= f; }

    public final void clearFlag(int f) { flags &= ~f; }

    public final void updateStatus(int f) { clearFlag(f); }

    public final Animation getAnimation() {
        Animation[] t = GameState.animations;
        return attrs == null || t == null || attrs[6] < 0 || attrs[6] >= t.length ? null : t[attrs[6]];
    }

    private boolean mirrored() {
        return attrs.length > 16 ? attrs[16] == 0 : hasFlag(1);
    }

    /** Selects the action row and restarts its frames. */
    public final void setFrame(short action) {
        attrs[7] = action;
        frameState[0] = 0;
        frameState[1] = 0;
        animDone = false;
        animStart = clock;
    }

    /** Steps the frame cursor by one tick; the action loops, and its first pass marks it done. */
    public final void advanceFrame() {
        Animation a = getAnimation();
        if (a == null || hasFlag(4)) return;
        clock++;
        int n = a.frameCount(attrs[7]);
        if (n <= 0) {
            animDone = true;
            return;
        }
        if (frameState[0] >= n) frameState[0] = 0;
        if (++frameState[1] >= a.frameDuration(attrs[7], frameState[0])) {
            frameState[1] = 0;
            if (++frameState[0] >= n) {
                frameState[0] = 0;
                animDone = true;
            }
        }
    }

    /** Applies the pending facing. */
    public final void resetAnimation() {
        if (attrs.length > 16) attrs[16] = facing;
    }

    /** Applies the pending direction. */
    public final void updateDirection() {
        attrs[15] = direction;
    }

    public final void setDirection(short d) {
        direction = d;
        attrs[15] = d;
    }

    public final boolean isAnimationDone() {
        return animDone || getAnimation() == null;
    }

    /** True on the first tick of the current frame. */
    public final boolean isNewFrame() {
        return frameState[1] == 0;
    }

    /** True when the current frame has an attack box. */
    public final boolean isAttackFrame() {
        Animation a = getAnimation();
        return a != null && a.attackBox(attrs[7], frameState[0]) != null;
    }

    public final int frameStep() { return 1; }

    public void updateFrameOffset() {}

    public int getFrameSpeed() { return 0; }

    /** Step per tick: none while standing (0) or resting (24), double while running (2). */
    public int getSpeed() {
        switch (attrs[3]) {
            case 0: case 24:
                return 0;
            case 2:
                return 6;
        }
        return 3;
    }

    /** Launch speed of the hit reactions that throw the object up. */
    public int getJumpSpeed() {
        switch (attrs[3]) {
            case 11: case 13: case 18: case 26:
                return -8;
        }
        return 0;
    }

    public int getGravity() { return 2; }

    /** Ticks stepped so far, and the tick at which the current action started. */
    public final int currentTick() { return clock; }

    public final int startTick() { return animStart; }

    public final boolean isPaused() { return hasFlag(4); }

    public void drawHud(Graphics g, int x, int y) {}

    /** Parameter of the current frame: the attack level. */
    public int hitType() {
        Animation a = getAnimation();
        return a == null ? 0 : a.frameValue(attrs[7], frameState[0]);
    }

    public final short[] getAttackBox() { return box(true); }

    public final short[] getBodyBox() { return box(false); }

    /** World box {l,t,r,b}; getFrames() (when given) overrides the animation's boxes. */
    private short[] box(boolean attack) {
        short[] r = null;
        byte[][] f = getFrames();
        if (f != null) {
            byte[] b = f[attack ? 1 : 0];
            if (b != null && b.length >= 4) r = new short[] {b[0], b[1], b[2], b[3]};
        } else {
            Animation a = getAnimation();
            if (a != null) r = attack ? a.attackBox(attrs[7], frameState[0]) : a.bodyBox(attrs[7], frameState[0]);
        }
        if (r == null) return NO_BOX;
        int x = attrs[8], y = attrs[9];
        if (mirrored()) return new short[] {(short) (x - r[2]), (short) (y + r[1]), (short) (x - r[0]), (short) (y + r[3])};
        return new short[] {(short) (x + r[0]), (short) (y + r[1]), (short) (x + r[2]), (short) (y + r[3])};
    }

    /** Opponents are objects of another side (attrs[2]). */
    public boolean canAttack(GameObject o) {
        return o != null && o != this && o.attrs[2] != attrs[2];
    }

    public boolean isVulnerable() {
        return !hasFlag(16384) && !hasFlag(8192);
    }

    public void knockDown() {
        setFlag(4096);
    }

    /** Direction that leads away from x: 0 left, 1 right. */
    public final short directionTo(int tx, int x) {
        return tx < x ? (short) 0 : (short) 1;
    }

    public final short directionFor(short f) {
        return f == 0 ? (short) 0 : (short) 1;
    }

    /** Directions: 0 left, 1 right, 2 up, 3 down, 4 up-left, 5 up-right, 6 down-left, 7 down-right. */
    public final short facingFor(short d) {
        switch (d) {
            case 0: case 4: case 6:
                return 0;
            case 1: case 5: case 7:
                return 1;
        }
        return attrs.length > 16 ? attrs[16] : facing;
    }

    /** The opposite direction. */
    public final short mirrorSector(short d) {
        return d < 4 ? (short) (d ^ 1) : (short) (11 - d);
    }

    /**
     * Moves the foot point one step in direction dir (14: backwards from the facing), by dx
     * horizontally and dy vertically, or by stats[1] when both are 0. The step stops at blocked tiles
     * (sliding along one axis when the other is free) and at the map edges; false when it did not
     * reach the full step.
     */
    public final boolean move(int dir, int dx, int dy) {
        lastX = attrs[8];
        lastY = attrs[9];
        if (dx == 0 && dy == 0 && stats != null) dx = dy = stats[1];
        int mx = 0, my = 0;
        switch (dir) {
            case 0: mx = -dx; break;
            case 1: mx = dx; break;
            case 2: my = -dy; break;
            case 3: my = dy; break;
            case 4: mx = -dx; my = -dy; break;
            case 5: mx = dx; my = -dy; break;
            case 6: mx = -dx; my = dy; break;
            case 7: mx = dx; my = dy; break;
            case 14: mx = mirrored() ? dx : -dx; break;
            default: return false;
        }
        int x = lastX + mx, y = lastY + my;
        TileMap map = GameState.map;
        if (map != null) {
            x = Math.max(0, Math.min(x, map.getPixelWidth() - 1));
            y = Math.max(0, Math.min(y, map.getPixelHeight() - 1));
            if (map.isBlocked(x, y)) {
                if (!map.isBlocked(x, lastY)) y = lastY;
                else if (!map.isBlocked(lastX, y)) x = lastX;
                else {
                    x = lastX;
                    y = lastY;
                }
            }
        }
        attrs[8] = (short) x;
        attrs[9] = (short) y;
        return x == lastX + mx && y == lastY + my;
    }

    public final void setPosition(short x, short y) {
        attrs[8] = x;
        attrs[9] = y;
    }

    /** Keeps hp and stamina within 0 and their maximums. */
    public void refreshStatus() {
        if (stats == null || stats.length < 6) return;
        if (stats[2] > stats[3]) stats[2] = stats[3];
        if (stats[4] > stats[5]) stats[4] = stats[5];
        if (stats[4] < 0) stats[4] = 0;
    }

    public final void changeStamina(int delta) {
        stats[4] += delta;
        refreshStatus();
    }

    /** Replaces one sprite part; the parts start as the animation's defaults. */
    public final void setPart(int part, int id) {
        if (avatarImage == null) {
            Animation a = getAnimation();
            short[] d = a == null ? null : a.getFrames();
            if (d == null) return;
            avatarImage = new short[d.length];
            System.arraycopy(d, 0, avatarImage, 0, d.length);
        }
        avatarImage[part] = (short) id;
    }
}
