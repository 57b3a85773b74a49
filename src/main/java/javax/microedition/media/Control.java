/*
 * Marker type for the objects that Player.getControl returns.
 */
package javax.microedition.media;

public interface Control {
}
