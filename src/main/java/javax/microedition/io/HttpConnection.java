/*
 * HTTP over a content connection. Getters split the URL into protocol, host, file, query, ref and
 * port; the request method and request properties are set and read by name; and the response code,
 * message, date values and header fields are read either by name or by index. getHeaderFieldInt
 * and getHeaderFieldDate return the given default in their own cases.
 */
package javax.microedition.io;

import java.io.IOException;

public interface HttpConnection extends ContentConnection {
	String GET = "GET";
	String POST = "POST";
	String HEAD = "HEAD";
	int HTTP_OK = 200;

	String getURL();

	String getProtocol();

	String getHost();

	String getFile();

	String getRef();

	String getQuery();

	int getPort();

	String getRequestMethod();

	void setRequestMethod(String method) throws IOException;

	String getRequestProperty(String key);

	void setRequestProperty(String key, String value) throws IOException;

	int getResponseCode() throws IOException;

	String getResponseMessage() throws IOException;

	long getExpiration() throws IOException;

	long getDate() throws IOException;

	long getLastModified() throws IOException;

	String getHeaderField(String name) throws IOException;

	int getHeaderFieldInt(String name, int def) throws IOException;

	long getHeaderFieldDate(String name, long def) throws IOException;

	String getHeaderField(int n) throws IOException;

	String getHeaderFieldKey(int n) throws IOException;
}
