package app.game;

/** GameObject without frames that releases itself when tryActivate() is called.
 *
 * @see GameObject
 */
public final class IdleUnit extends GameObject {

    @Override
    public final void init() {

    }

    @Override
    public final byte[][] getFrames() {return null;}

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final void updateFrame() {

    }

    @Override
    public final boolean tryActivate() {
        release();
        return false;
    }
}
