/*
 * IOException reporting that a connection was not found, optionally with a message.
 */
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
	public ConnectionNotFoundException() {
	}

	public ConnectionNotFoundException(String s) {
		super(s);
	}
}
