/*
 * A stream connection that also reports content type, encoding and length.
 */
package javax.microedition.io;

public interface ContentConnection extends StreamConnection {
	String getType();

	String getEncoding();

	long getLength();
}
