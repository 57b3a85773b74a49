package com.yc.space.core;

import cn.cmgame.billing.api.GameInterface;

/**
 * Answer of the exit dialog: confirm destroys the MIDlet and exits, cancel resumes it.
 */
final class ExitCallback implements GameInterface.GameExitCallback {
	private final YCActivity activity;

	ExitCallback(YCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirmExit() {
		activity.midletManager.destroyApp();
		activity.midletManager.exit();
	}

	@Override
	public void onCancelExit() {
		activity.exiting = false;
		activity.midletManager.resumeApp();
	}
}
