/*
 * Walks record IDs fixed when the enumeration was made; each next call advances one step.
 */
package javax.microedition.rms;

public interface RecordEnumeration {
	int numRecords();

	boolean hasNextElement();

	int nextRecordId() throws InvalidRecordIDException;

	byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException;

	void destroy();
}
