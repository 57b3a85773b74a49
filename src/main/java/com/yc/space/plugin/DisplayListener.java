package com.yc.space.plugin;

import android.view.KeyEvent;

/**
 * Key role: gets the key events of the screen view.
 */
public interface DisplayListener {
	boolean handleKey(KeyEvent event);
}
