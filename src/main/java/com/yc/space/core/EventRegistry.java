package com.yc.space.core;

/**
 * Second name of the event hub, used where callbacks register.
 */
public class EventRegistry extends EventDispatcher {
}
