/*
 * Opens connections by name through the current device, whose openConnection gets the name, mode
 * and timeouts flag. The shorter forms default to READ_WRITE and no timeouts; READ_WRITE equals
 * READ | WRITE.
 */
package javax.microedition.io;

import com.yc.space.core.DisplayManager;

import java.io.IOException;

/**
 * Generic Connection Framework: the device opens http, socket, file and sms connections.
 */
public class Connector {
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	public static Connection open(String name) throws IOException {
		return open(name, READ_WRITE);
	}

	public static Connection open(String name, int mode) throws IOException {
		return open(name, mode, false);
	}

	public static Connection open(String name, int mode, boolean timeouts) throws IOException {
		return DisplayManager.getDevice().openConnection(name, mode, timeouts);
	}
}
