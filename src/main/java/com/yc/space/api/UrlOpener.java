package com.yc.space.api;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Opens a URL for MIDlet.platformRequest.
 */
public interface UrlOpener {
	boolean openUrl(String url) throws ConnectionNotFoundException;
}
