/*
 * Checked exception thrown when a player or manager call fails.
 */
package javax.microedition.media;

public class MediaException extends Exception {
	public MediaException() {
	}

	public MediaException(String reason) {
		super(reason);
	}
}
