package com.yc.space.core;

import android.content.DialogInterface;

/**
 * Loads the MIDlet picked in the list of the manifest's MIDlets.
 */
final class MidletChoiceListener implements DialogInterface.OnClickListener {
	private final MidletManager manager;
	private final String[] names;

	MidletChoiceListener(MidletManager manager, String[] names) {
		this.manager = manager;
		this.names = names;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.currentMidletClass = (String) manager.midletEntries.get(names[which]);
		manager.loadMidlet(manager.currentMidletClass);
	}
}
