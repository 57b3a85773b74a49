/*
 * Joins the input and output connection types and declares nothing else.
 */
package javax.microedition.io;

public interface StreamConnection extends InputConnection, OutputConnection {
}
