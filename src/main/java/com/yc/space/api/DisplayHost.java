/*
 * Declares what the runtime can ask of the Android host: showing a view or a toast, adding a text
 * field, exiting, and reaching the activity, its current view, a handler and the audio, telephony,
 * notification, location and connectivity services.
 */
package com.yc.space.api;

import android.app.Activity;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

/**
 * The Android host (the activity) as the runtime sees it.
 */
public interface DisplayHost {
	void showView(View view);

	void addEditText(EditText editText);

	void showToast(String msg, int duration);

	void exitApp();

	Activity getActivity();

	View getCurrentView();

	AudioManager getAudioManager();

	TelephonyManager getTelephonyManager();

	NotificationManager getNotificationManager();

	LocationManager getLocationManager();

	ConnectivityManager getConnectivityManager();

	Handler getHandler();
}
