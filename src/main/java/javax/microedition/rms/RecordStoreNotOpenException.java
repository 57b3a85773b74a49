/*
 * Thrown by closed handles, and by load for any file read error.
 */
package javax.microedition.rms;

public class RecordStoreNotOpenException extends RecordStoreException {
	public RecordStoreNotOpenException() {
	}

	public RecordStoreNotOpenException(String message) {
		super(message);
	}
}
