/*
 * Adapts java.net.HttpURLConnection to the MIDP HttpConnection interface. The constructor will not
 * proceed without an active network; it parses the URL and creates the connection object, which
 * does not yet contact the server. Getters then delegate either to the parsed URL or to that
 * connection. getResponseCode connects explicitly, and the request method and properties take
 * effect only if set before the first call that connects. The stored mode only decides whether
 * openOutputStream enables output.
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpConnectionImpl implements HttpConnection {

	private URL url;

	private HttpURLConnection connection;

	/**
	 * The Connector mode passed by the caller, read only by openOutputStream.
	 */
	private int mode;

	public HttpConnectionImpl(String url, int mode, boolean timeouts) throws IOException {
		this.mode = mode;
		// IO and URL errors are logged and thrown on to the caller.
		try {
			if (!isNetworkAvailable()) {
				throw new IOException("No avaliable connection.");
			}
			this.url = new URL(url);
			connection = (HttpURLConnection) this.url.openConnection();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		connection.setDoInput(true);
		if (timeouts) {
			// 10000 ms is a 10-second connect limit. Without timeouts the platform default
			// applies.
			connection.setConnectTimeout(10000);
		}
	}

	/**
	 * Any exception while reaching the host or its network service is logged and treated as no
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
					// Both checks must pass, so a network that is still connecting reports false.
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

	public final void close() {
		Log.d("HTTPConnection", "Connection " + url.toString()
				+ " disconnected.");
		connection.disconnect();
	}

	public final long getDate() {
		return connection.getDate();
	}

	public final String getEncoding() {
		return connection.getContentEncoding();
	}

	public final long getExpiration() {
		return connection.getExpiration();
	}

	public final String getFile() {
		return url.getFile();
	}

	public final String getHeaderField(int n) {
		return connection.getHeaderField(n);
	}

	public final String getHeaderField(String name) {
		return connection.getHeaderField(name);
	}

	public final long getHeaderFieldDate(String name, long def) {
		return connection.getHeaderFieldDate(name, def);
	}

	public final int getHeaderFieldInt(String name, int def) {
		return connection.getHeaderFieldInt(name, def);
	}

	public final String getHeaderFieldKey(int n) {
		return connection.getHeaderFieldKey(n);
	}

	public final String getHost() {
		return url.getHost();
	}

	public final long getLastModified() {
		return connection.getLastModified();
	}

	public final long getLength() {
		// HttpURLConnection reports -1 when the length is unknown.
		return connection.getContentLength();
	}

	public final int getPort() {
		return url.getPort();
	}

	public final String getProtocol() {
		return url.getProtocol();
	}

	public final String getQuery() {
		return url.getQuery();
	}

	public final String getRef() {
		return url.getRef();
	}

	public final String getRequestMethod() {
		return connection.getRequestMethod();
	}

	public final String getRequestProperty(String key) {
		return connection.getRequestProperty(key);
	}

	public final int getResponseCode() throws IOException {
		Log.d("HTTPConnection", "Connection " + url.toString()
				+ " established.");
		// This header is only logged; the request carries whatever properties were set beforehand.
		String onlineHost = connection.getRequestProperty("X-Online-Host");
		if (onlineHost != null) {
			Log.d("HTTPConnection", "Connection X-Online-Host is" + onlineHost
					+ ".");
		}
		// connect() does nothing if the connection is already made, so a repeat call does not
		// reconnect.
		connection.connect();
		int code = connection.getResponseCode();
		Log.d("HTTPConnection", "Connection " + url.toString() + " response "
				+ code);
		return code;
	}

	public final String getResponseMessage() throws IOException {
		return connection.getResponseMessage();
	}

	public final String getType() {
		return connection.getContentType();
	}

	public final String getURL() {
		return url.getPath();
	}

	public final DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public final DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * getInputStream connects if needed and throws an IOException for error response codes.
	 */
	public final InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	public final OutputStream openOutputStream() throws IOException {
		// Output is enabled, only once it is opened, for every mode other than Connector.READ, so
		// both WRITE and READ_WRITE can post and a plain fetch stays a GET.
		if (mode != Connector.READ) {
			connection.setDoOutput(true);
		}
		// In READ mode doOutput stays false, so HttpURLConnection throws ProtocolException here.
		return connection.getOutputStream();
	}

	public final void setRequestMethod(String method) throws ProtocolException {
		// The method can only be changed before the connection is made; once connected,
		// HttpURLConnection rejects it.
		connection.setRequestMethod(method);

	}

	public final void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}

}
