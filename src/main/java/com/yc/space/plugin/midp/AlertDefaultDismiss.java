package com.yc.space.plugin.midp;

import android.app.AlertDialog;

/**
 * Closes the dialog of an Alert of the other types; the same as AlertTimedDismiss.
 */
final class AlertDefaultDismiss extends AlertTimedDismiss {
	AlertDefaultDismiss(MidpDevice device, AlertDialog dialog) {
		super(device, dialog);
	}
}
