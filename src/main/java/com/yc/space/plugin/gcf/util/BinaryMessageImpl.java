/*
 * Plain holder for a binary message's address and payload, each null until set; the payload array
 * is stored and returned as given, and getTimestamp always returns null.
 */
package com.yc.space.plugin.gcf.util;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;

public final class BinaryMessageImpl implements BinaryMessage {
	private String address;
	private byte[] data;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getTimestamp() {
		return null;
	}

	public byte[] getPayloadData() {
		return data;
	}

	public void setPayloadData(byte[] data) {
		this.data = data;
	}
}
