package com.yc.space.api;

/**
 * Listener of a MIDlet's state; MidletAccess keeps one.
 */
public interface MidletListener {
}
