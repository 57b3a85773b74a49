/*
 * Five constants with no state that differ only by identity; the protected constructor leaves room
 * for subclasses.
 */
package javax.microedition.lcdui;

/**
 * MIDP AlertType.
 */
public class AlertType {
	public static final AlertType ALARM = new AlertType();
	public static final AlertType CONFIRMATION = new AlertType();
	public static final AlertType ERROR = new AlertType();
	public static final AlertType INFO = new AlertType();
	public static final AlertType WARNING = new AlertType();

	protected AlertType() {
	}
}
