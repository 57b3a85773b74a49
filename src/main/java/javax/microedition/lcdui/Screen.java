package javax.microedition.lcdui;

/**
 * A MIDP Screen; its view is made by the subclass.
 */
public abstract class Screen extends Displayable {
}
