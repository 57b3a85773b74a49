/*
 * Wraps a java.net.Socket as a MIDP SocketConnection. The constructor checks for an active
 * network, parses the address as a URI and connects at once, so a live socket exists from
 * construction until close(). The mode chosen at construction decides which stream directions may
 * be opened. The socket option methods translate the MIDP option constants into Socket settings.
 */
package com.yc.space.plugin.gcf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.yc.space.core.MidletManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketConnectionImpl implements SocketConnection {


	private Socket socket;

	/**
	 * In WRITE mode input streams are refused, and in READ mode output streams are refused.
	 */
	private int mode;

	public SocketConnectionImpl(String host, int mode) throws IOException {
		this.mode = mode;
		try {
			if (!isNetworkAvailable()) {
				throw new IOException("No avaliable connection.");
			}
			URI uri = new URI(host);
			this.socket = new Socket(uri.getHost(), uri.getPort());
			Log.d("SocketConnection", "Connection " + uri.toString()
					+ " established.");
		} catch (Exception e) {
			// Every failure becomes an IOException with this same message, whether it is no
			// network, a bad URI or a refused connection, and the cause is not attached.
			throw new IOException("URISyntaxException");
		}
	}

	/**
	 * An active, connected network is required, and any exception during the lookup counts as no
	 * network.
	 */
	private static boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivity = MidletManager.getInstance()
					.getHost().getConnectivityManager();

			if (connectivity != null) {
				NetworkInfo activeNetwork = connectivity
						.getActiveNetworkInfo();
				if (activeNetwork != null) {
					if (activeNetwork.isConnected()
							&& activeNetwork.getState() == NetworkInfo.State.CONNECTED) {

						return true;
					}
				}
			}

		} catch (Exception ex) {
			Log.v("error", ex.toString());
		}
		return false;
	}

	public final void close() throws IOException {
		// The address is read after closing, because Socket keeps the remote address once closed.
		this.socket.close();
		Log.d("SocketConnection", "Connection "
				+ socket.getInetAddress().getHostAddress() + " close.");
		this.socket = null;
		System.gc();
	}

	public final String getAddress() {
		return this.socket.getInetAddress().getHostAddress();
	}

	public final String getLocalAddress() {
		return this.socket.getLocalAddress().getHostAddress();
	}

	public final int getLocalPort() {
		return this.socket.getLocalPort();
	}

	public final int getPort() {
		return this.socket.getPort();
	}

	public final int getSocketOption(byte option) throws SocketException {
		int value;
		switch (option) {
		case DELAY:
			// Boolean options are reported as 1 for on and 0 for off.
			if (this.socket.getTcpNoDelay()) {
				value = 1;
			} else {
				value = 0;
			}
			break;
		case LINGER:
			// getSoLinger returns -1 when lingering is disabled, otherwise the timeout in seconds.
			value = this.socket.getSoLinger();
			break;
		case KEEPALIVE:
			if (this.socket.getKeepAlive()) {
				value = 1;
			} else {
				value = 0;
			}
			break;
		case RCVBUF:
			value = this.socket.getReceiveBufferSize();
			break;
		case SNDBUF:
			value = this.socket.getSendBufferSize();
			break;
		default:
			// Unknown options throw here, while setSocketOption ignores them.
			throw new IllegalArgumentException("Invalid socket option");
		}
		return value;
	}

	public final DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(this.openInputStream());
	}

	public final DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(this.openOutputStream());
	}

	public final InputStream openInputStream() throws IOException {
		// Only WRITE mode is rejected, so READ and READ_WRITE may read.
		if (mode == Connector.WRITE) {
			throw new IOException("Connection is write only.");
		}
		Log.d("SocketConnection", "Connection "
				+ socket.getInetAddress().getHostAddress()
				+ " openInputStream.");
		return this.socket.getInputStream();
	}

	public final OutputStream openOutputStream() throws IOException {
		if (mode == Connector.READ) {
			throw new IOException("Connection is read only.");
		}
		Log.d("SocketConnection", "Connection "
				+ socket.getInetAddress().getHostAddress()
				+ " openOutputStream.");
		return this.socket.getOutputStream();
	}

	public final void setSocketOption(byte option, int value)
			throws SocketException {
		switch (option) {
		case DELAY:
			// Any non-zero value turns a boolean option on.
			this.socket.setTcpNoDelay(value != 0);
			break;
		case LINGER:
			// 0 turns lingering off, and a positive value turns it on with that many seconds.
			this.socket.setSoLinger(value != 0, value);
			break;
		case KEEPALIVE:
			this.socket.setKeepAlive(value != 0);
			break;
		case RCVBUF:
			this.socket.setReceiveBufferSize(value);
			break;
		case SNDBUF:
			// No break follows, but the default case only breaks, so nothing else runs.
			this.socket.setSendBufferSize(value);
		default:
			break;
		}
	}
}
