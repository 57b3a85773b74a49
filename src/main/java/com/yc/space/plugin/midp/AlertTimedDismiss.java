package com.yc.space.plugin.midp;

import android.app.AlertDialog;

/**
 * Closes an Alert's dialog when its time is up.
 */
class AlertTimedDismiss implements Runnable {
	private final AlertDialog dialog;

	AlertTimedDismiss(MidpDevice device, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
