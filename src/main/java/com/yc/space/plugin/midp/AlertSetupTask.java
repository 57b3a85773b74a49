/*
 * Carries an Alert's title, content view and prepared dialog over to the UI thread; run sets the
 * title and view before calling show, so the dialog opens with both in place.
 */
package com.yc.space.plugin.midp;

import android.app.AlertDialog;
import android.view.View;

/**
 * Shows an Alert's dialog on the UI thread.
 */
final class AlertSetupTask implements Runnable {
	private final String title;
	private final AlertDialog dialog;
	private final View view;

	AlertSetupTask(MidpDevice device, String title, AlertDialog dialog, View view) {
		this.title = title;
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public void run() {
		dialog.setTitle(title);
		dialog.setView(view);
		dialog.show();
	}
}
