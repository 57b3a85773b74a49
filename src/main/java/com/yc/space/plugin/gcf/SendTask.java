package com.yc.space.plugin.gcf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.yc.space.core.MidletManager;

/**
 * Asks on the UI thread whether a blocking SMS may be sent: yes sets
 * AndroidMessageConnection.setupResult to 1, no to 2.
 */
final class SendTask implements Runnable, DialogInterface.OnClickListener {
	SendTask(AndroidMessageConnection connection) {
	}

	@Override
	public void run() {
		new AlertDialog.Builder(MidletManager.getInstance().getHost().getActivity())
				.setMessage("发送短信？")
				.setPositiveButton("是", this)
				.setNegativeButton("否", this)
				.setCancelable(false)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AndroidMessageConnection.setupResult = which == DialogInterface.BUTTON_POSITIVE ? 1 : 2;
	}
}
