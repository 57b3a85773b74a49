package app.game;

/** A fighter of the hero's kind whose hits only mark contact (triggered) and deal no damage. */
public final class Shooter extends Player2 {
    public boolean triggered;

    public final void fire(boolean contact) {
        triggered = contact;
    }

    public final void setTriggered(boolean contact) {
        triggered = contact;
    }
}
