/*
 * Plain holder for a text message's address and payload text, each null until set; the text is
 * stored and returned as given, and getTimestamp always returns null.
 */
package com.yc.space.plugin.gcf.util;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

public final class TextMessageImpl implements TextMessage {
	private String address;
	private String text;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getTimestamp() {
		return null;
	}

	public String getPayloadText() {
		return text;
	}

	public void setPayloadText(String text) {
		this.text = text;
	}
}
