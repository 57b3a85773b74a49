package com.yc.space.api;

import javax.microedition.midlet.MIDlet;

/**
 * MidletAccess gives the Android side access to a MIDlet's lifecycle.
 */
public abstract class MidletAccess {
	
	public MIDlet midlet;
	private MidletListener listener;
	
	public MidletAccess(MIDlet midlet) {
		this.midlet = midlet;
	}
	
	public abstract void start();
	
	public abstract void destroy();
	
	public void setListener(MidletListener listener) {
		this.listener = listener;
	}
}
