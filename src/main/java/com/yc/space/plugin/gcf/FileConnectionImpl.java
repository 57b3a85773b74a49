/*
 * Implements the file connection API on top of java.io.File. The URL given to the constructor is
 * reduced to a filesystem path, and query and change methods go straight to that File. Each open
 * method records the stream it returns in a field so that isOpen() and close() can see it. Data
 * streams wrap streams from the plain open methods, so opening one records both the wrapper and
 * its underlying stream.
 */
package com.yc.space.plugin.gcf;

import android.os.StatFs;

import com.yc.space.plugin.gcf.util.RandomAccessFileOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

public final class FileConnectionImpl implements FileConnection {

	/**
	 * rename() updates this so it keeps matching file.
	 */
	String url;

	File file;

	InputStream rawInput;

	OutputStream rawOutput;

	DataInputStream dataInput;

	DataOutputStream dataOutput;

	public FileConnectionImpl(String url) {
		this.url = url;
		String path = url.substring("file://".length());
		this.file = new File(path);
	}

	public final long availableSize() {
		// StatFs is given the parent directory from getPath(), not the file itself.
		StatFs stat = new StatFs(getPath());
		// Casting to long before multiplying avoids int overflow. For example, 1,000,000 blocks of
		// 4096 bytes is 4,096,000,000, which is beyond int range.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	public final boolean canRead() {
		return file.canRead();
	}

	public final boolean canWrite() {
		return file.canWrite();
	}

	public final void close() throws IOException {
		// Wrappers are closed before the raw streams. Each field is nulled, so isOpen() turns
		// false and a second close() does nothing.
		if (this.dataOutput != null) {
			this.dataOutput.close();
			this.dataOutput = null;
		}

		if (this.dataInput != null) {
			this.dataInput.close();
			this.dataInput = null;
		}
		if (this.rawOutput != null) {
			this.rawOutput.close();
			this.rawOutput = null;
		}
		if (this.rawInput != null) {
			this.rawInput.close();
			this.rawInput = null;
		}
	}

	public final void create() throws IOException {
		// The boolean result of createNewFile is dropped, so an existing file is left untouched
		// and no error is raised.
		file.createNewFile();
	}

	public final void delete() {
		file.delete();
	}

	public final long directorySize(boolean includeSubDirs) {
		// Not implemented.
		return 0;
	}

	public final boolean exists() {
		return file.exists();
	}

	public final long fileSize() {
		return file.length();
	}

	public final String getName() {
		String fullName = file.getName();
		int pos = fullName.lastIndexOf('/');
		if (pos != -1) {
			return fullName.substring(pos);
		}
		return fullName;
	}

	public final String getPath() {
		String fullPath = file.getPath();
		// Returns the text before the last '/', which is the parent directory: "/sdcard/a.txt"
		// gives "/sdcard". A path without '/' is returned whole.
		int pos = fullPath.lastIndexOf('/');
		if (pos != -1) {
			return fullPath.substring(0, pos);
		}
		return fullPath;
	}

	public final String getURL() {
		return this.url;
	}

	public final boolean isDirectory() {
		return file.isDirectory();
	}

	public final boolean isHidden() {
		// Not implemented.
		return false;
	}

	public final boolean isOpen() {
		return ((this.dataInput != null) || (this.dataOutput != null)
				|| (this.rawInput != null) || (this.rawOutput != null));
	}

	public final long lastModified() {
		return file.lastModified();
	}

	/**
	 * Lists the directory's entry names. File.list() returns null for a path that is not a
	 * directory, which is reported as an IOException.
	 */
	public final Enumeration list() throws IOException {
		String[] fileNames = file.list();
		if (fileNames == null) {
			throw new IOException("Not a directory: " + file.getPath());
		}
		// The initial capacity matches the name count, and the order follows File.list(), which is
		// unspecified.
		Vector ret = new Vector(fileNames.length);
		for (int i = 0; i < fileNames.length; i++) {
			ret.addElement(fileNames[i]);
		}
		return ret.elements();
	}

	public final Enumeration list(String filter, boolean includeHidden) {
		// Not implemented.
		return null;
	}

	public final void mkdir() {
		file.mkdir();
	}

	public final DataInputStream openDataInputStream()
			throws FileNotFoundException {
		// Each open call replaces the stored field, so close() only reaches the most recently
		// opened stream of each kind.
		this.dataInput = new DataInputStream(this.openInputStream());
		return this.dataInput;
	}

	public final DataOutputStream openDataOutputStream()
			throws FileNotFoundException {
		this.dataOutput = new DataOutputStream(this.openOutputStream());
		return this.dataOutput;
	}

	public final InputStream openInputStream() throws FileNotFoundException {
		this.rawInput = new FileInputStream(file);
		return this.rawInput;
	}

	public final OutputStream openOutputStream() throws FileNotFoundException {
		// FileOutputStream truncates an existing file and creates a missing one.
		this.rawOutput = new FileOutputStream(file);
		return this.rawOutput;
	}

	public final OutputStream openOutputStream(long byteOffset)
			throws IOException {
		// Mode "rw" creates a missing file and keeps existing contents. Writes start at
		// byteOffset, and seeking past the end is allowed.
		RandomAccessFile accessor = new RandomAccessFile(file, "rw");
		accessor.seek(byteOffset);
		this.rawOutput = new RandomAccessFileOutputStream(accessor);
		return this.rawOutput;
	}

	public final void rename(String newName) {
		// The renamed file stays in the same directory under newName. Once renamed, the connection
		// points to the new path.
		File newFile = new File(getPath(), newName);
		if (file.renameTo(newFile)) {
			this.file = newFile;
			this.url = "file://" + newFile.getPath();
		}
	}

	public final void setFileConnection(String fileName) {
		// Not implemented.
	}

	public final void setHidden(boolean hidden) {
		// Not implemented.
	}

	public final void setReadable(boolean readable) {
		// Not implemented.
	}

	public final void setWritable(boolean writable) {
		// Not implemented.
	}

	public final long totalSize() {
		// Not implemented.
		return 0;
	}

	public final void truncate(long byteOffset) {
		// Not implemented.
	}

	public final long usedSize() {
		// Not implemented.
		return 0;
	}
}
