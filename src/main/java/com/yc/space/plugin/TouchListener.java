package com.yc.space.plugin;

/**
 * Gesture role, kept by VirtualDeviceManager for its gesture detector.
 */
public interface TouchListener {
}
