/*
 * A file or directory reached as a stream connection: sizes for the file system, a directory and
 * the file; read, write and hidden flags; listing, optionally filtered; create, mkdir, delete,
 * rename and truncate; and name, path, URL and modification time.
 */
package javax.microedition.io.file;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

/**
 * JSR-75 FileConnection.
 */
public interface FileConnection extends StreamConnection {
	boolean isOpen();

	/**
	 * Writing starts at byteOffset within the file instead of at its beginning.
	 */
	OutputStream openOutputStream(long byteOffset) throws IOException;

	long totalSize();

	long availableSize();

	long usedSize();

	long directorySize(boolean includeSubDirs) throws IOException;

	long fileSize() throws IOException;

	boolean canRead();

	boolean canWrite();

	boolean isHidden();

	void setReadable(boolean readable) throws IOException;

	void setWritable(boolean writable) throws IOException;

	void setHidden(boolean hidden) throws IOException;

	Enumeration list() throws IOException;

	Enumeration list(String filter, boolean includeHidden) throws IOException;

	void create() throws IOException;

	void mkdir() throws IOException;

	boolean exists();

	boolean isDirectory();

	void delete() throws IOException;

	void rename(String newName) throws IOException;

	void truncate(long byteOffset) throws IOException;

	/**
	 * Points this connection at another file or directory name instead of opening a new
	 * connection.
	 */
	void setFileConnection(String fileName) throws IOException;

	String getName();

	String getPath();

	String getURL();

	long lastModified();
}
