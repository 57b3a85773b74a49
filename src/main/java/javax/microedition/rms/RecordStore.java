/*
 * openRecordStore only checks for the file or creates it. Every later read goes through load,
 * which checks the open flag, parses the whole file into a TreeMap keyed by Integer ID and
 * refreshes nextId. Every change loads, edits that map and has save rewrite the file.
 * initRecordStore must run before the static calls, because they resolve names against the folder
 * it sets. Enumerations capture IDs at creation and fetch the bytes later through getRecord.
 */
package javax.microedition.rms;

import android.app.Activity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * MIDP RecordStore, one file per store in the folder rms of the app's files, so records outlive
 * the activity. Every call reads the file and every change writes it whole, so all handles of a
 * store see the same records. File: next record ID, record count, then ID, length and bytes of
 * each record.
 */
public class RecordStore {
	/**
	 * Shared by all stores and set by initRecordStore.
	 */
	private static File dir;
	private final File file;
	/**
	 * Cleared by closeRecordStore. load refuses once it is false, so every read or change on a
	 * closed handle throws RecordStoreNotOpenException.
	 */
	private boolean open = true;
	/**
	 * Copied from the file by each load and valid only right after one, which is why every method
	 * that saves with nextId loads first.
	 */
	private int nextId;

	private RecordStore(File file) {
		this.file = file;
	}

	/** Keeps the folder of the stores (not MIDP). */
	public static void initRecordStore(Activity activity) {
		// Files under getFilesDir belong to the app and persist across restarts. mkdirs does
		// nothing when the folder already exists.
		dir = new File(activity.getFilesDir(), "rms");
		dir.mkdirs();
	}

	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
		// Each open makes a fresh handle with its own open flag, so closing one handle leaves
		// other handles on the same name open.
		RecordStore store = new RecordStore(new File(dir, name));
		if (!store.file.exists()) {
			if (!createIfNecessary) {
				throw new RecordStoreNotFoundException(name);
			}
			// A new store is written empty with next ID 1, so the file holds just the ints 1 and 0
			// (8 bytes) and the first addRecord returns 1.
			store.save(new TreeMap(), 1);
		}
		return store;
	}

	public static void deleteRecordStore(String name) throws RecordStoreException {
		File file = new File(dir, name);
		if (!file.exists()) {
			throw new RecordStoreNotFoundException(name);
		}
		// Handles still open on this name then fail at their next load: FileInputStream cannot
		// find the file, and that is reported as RecordStoreNotOpenException.
		file.delete();
	}

	public static String[] listRecordStores() {
		String[] names = dir.list();
		// null instead of an empty array when there are no stores. File.list also gives null when
		// the folder cannot be read.
		return names == null || names.length == 0 ? null : names;
	}

	/**
	 * The raw TreeMap iterates in ascending ID order, so the saved file and the default
	 * enumeration order follow the IDs. Any read error, including a truncated file (EOFException
	 * from readInt or readFully), becomes RecordStoreNotOpenException with the cause appended.
	 */
	private TreeMap load() throws RecordStoreNotOpenException {
		if (!open) {
			throw new RecordStoreNotOpenException(file.getName());
		}
		TreeMap records = new TreeMap();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			// Refreshes nextId as a side effect, before the records are read.
			nextId = in.readInt();
			for (int n = in.readInt(); n > 0; n--) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				records.put(Integer.valueOf(id), data);
			}
		} catch (IOException e) {
			throw new RecordStoreNotOpenException(file.getName() + ": " + e);
		}
		return records;
	}

	/**
	 * Truncates the file and rewrites it whole, entries in ascending ID order. For example, one
	 * record with ID 1 and bytes {7, 8}, saved with next 2, gives the ints 2, 1, 1, 2 and then 07
	 * 08: 18 bytes. save does not check the open flag itself. try-with-resources closes the
	 * buffered stream, which flushes it, before save returns.
	 */
	private void save(TreeMap records, int next) throws RecordStoreException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeInt(next);
			out.writeInt(records.size());
			for (Iterator it = records.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				byte[] data = (byte[]) entry.getValue();
				out.writeInt(((Integer) entry.getKey()).intValue());
				out.writeInt(data.length);
				out.write(data);
			}
		} catch (IOException e) {
			throw new RecordStoreException(file.getName() + ": " + e);
		}
	}

	private static byte[] record(TreeMap records, int recordId) throws InvalidRecordIDException {
		// Stored arrays are never null (load and copy always allocate), so null here means the ID
		// is absent. That covers IDs never added, deleted, zero or negative. The message is the
		// ID.
		byte[] data = (byte[]) records.get(Integer.valueOf(recordId));
		if (data == null) {
			throw new InvalidRecordIDException(String.valueOf(recordId));
		}
		return data;
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		// Always allocates, so the store never keeps the caller's array. When numBytes is 0, data
		// is not read, so an empty record can come from a null array. A negative numBytes throws
		// NegativeArraySizeException.
		byte[] copy = new byte[numBytes];
		if (numBytes > 0) {
			System.arraycopy(data, offset, copy, 0, numBytes);
		}
		return copy;
	}

	public void closeRecordStore() throws RecordStoreException {
		// Only marks this handle closed; no file is touched. A second close throws.
		if (!open) {
			throw new RecordStoreNotOpenException(file.getName());
		}
		open = false;
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		TreeMap records = load();
		// The new ID is the stored next ID, and the file is saved with that plus one, so IDs rise
		// and a deleted ID is not handed out again. For example, with next 3 and records {1, 2},
		// deleting 2 and then adding gives ID 3 and next 4.
		int id = nextId;
		records.put(Integer.valueOf(id), copy(data, offset, numBytes));
		// At Integer.MAX_VALUE, id + 1 wraps to Integer.MIN_VALUE.
		save(records, id + 1);
		return id;
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		TreeMap records = load();
		// Called only to validate the ID: a missing ID throws here, before anything is written.
		// The whole record is replaced, and the next ID just loaded is saved back unchanged.
		record(records, recordId);
		records.put(Integer.valueOf(recordId), copy(newData, offset, numBytes));
		save(records, nextId);
	}

	public void deleteRecord(int recordId) throws RecordStoreException {
		TreeMap records = load();
		// Validates first, so deleting a missing ID writes nothing. The next ID is kept, so the
		// freed ID stays used.
		record(records, recordId);
		records.remove(Integer.valueOf(recordId));
		save(records, nextId);
	}

	/** An empty record gives null, as in MIDP. */
	public byte[] getRecord(int recordId) throws RecordStoreException {
		// The array comes fresh from this load and is not shared with the store, so the caller may
		// change it.
		byte[] data = record(load(), recordId);
		return data.length == 0 ? null : data;
	}

	public int getRecord(int recordId, byte[] buffer, int offset) throws RecordStoreException {
		byte[] data = record(load(), recordId);
		// Copies the whole record to buffer[offset...]. If the buffer is too small, arraycopy
		// throws ArrayIndexOutOfBoundsException and copies nothing; a 5-byte record at offset 2
		// needs length 7 or more.
		System.arraycopy(data, 0, buffer, offset, data.length);
		return data.length;
	}

	public int getNumRecords() throws RecordStoreNotOpenException {
		// Parses the whole file just to count.
		return load().size();
	}

	public int getNextRecordID() throws RecordStoreException {
		// Called for its side effect of reading nextId from the file, which another handle may
		// have advanced.
		load();
		return nextId;
	}

	/** The records as they are now, in ID order unless a comparator is given; keepUpdated is not followed. */
	public RecordEnumeration enumerateRecords(RecordFilter filter, final RecordComparator comparator, boolean keepUpdated) throws RecordStoreNotOpenException {
		// A snapshot: the filter sees each record's bytes once, now, and later adds and deletes
		// are not reflected.
		ArrayList entries = new ArrayList();
		for (Iterator it = load().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (filter == null || filter.matches((byte[]) entry.getValue())) {
				entries.add(entry);
			}
		}
		// Without a comparator, the TreeMap's ascending-ID order stands. Collections.sort is
		// stable, so records the comparator finds EQUIVALENT keep ID order.
		if (comparator != null) {
			Collections.sort(entries, new Comparator() {
				@Override
				public int compare(Object a, Object b) {
					return comparator.compare((byte[]) ((Map.Entry) a).getValue(), (byte[]) ((Map.Entry) b).getValue());
				}
			});
		}
		// Only the IDs are kept, not the bytes. Each nextRecord reloads the file through
		// getRecord.
		final int[] ids = new int[entries.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Integer) ((Map.Entry) entries.get(i)).getKey()).intValue();
		}
		return new RecordEnumeration() {
			private int index;

			@Override
			public int numRecords() {
				return ids.length;
			}

			@Override
			public boolean hasNextElement() {
				return index < ids.length;
			}

			@Override
			public int nextRecordId() throws InvalidRecordIDException {
				// Past the end, including after destroy, a bare InvalidRecordIDException.
				if (index >= ids.length) {
					throw new InvalidRecordIDException();
				}
				return ids[index++];
			}

			@Override
			public byte[] nextRecord() throws RecordStoreException {
				// Goes through the outer getRecord. It throws RecordStoreNotOpenException after
				// the store is closed and InvalidRecordIDException for a record deleted since the
				// snapshot, and gives null for an empty record. The index has already advanced
				// when the fetch fails.
				return getRecord(nextRecordId());
			}

			@Override
			public void destroy() {
				// Jumps to the end, so hasNextElement is false from then on.
				index = ids.length;
			}
		};
	}
}
