/*
 * Thrown for an ID absent from the store, or for reading past the end of an enumeration.
 */
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException() {
	}

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
