/*
 * Reads the asset META-INF/MANIFEST.MF, sorting lines that contain MIDlet-<digit> into
 * name-to-class entries and all other name: value lines into attributes, then loads the sole entry
 * or offers a chooser when there are several. parseManifest, exit and a failing loadMidlet all go
 * through the host set by setActivity, so it must be set first. The paused and destroyed flags
 * guard pauseApp, resumeApp and destroyApp so each acts once per transition, and every lifecycle
 * change calls EventDispatcher.update().
 */
package com.yc.space.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.yc.space.api.DisplayHost;
import com.yc.space.api.MidletAccess;
import com.yc.space.api.UrlOpener;
import com.yc.space.plugin.gcf.util.SmsReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Singleton that reads the MIDlet entries from META-INF/MANIFEST.MF in the assets
 * and drives the lifecycle of the current MIDlet.
 */
public final class MidletManager {
	private static MidletManager instance;
	private static final int[] buffer = new int[100];
	private MidletAccess currentMidlet;
	private SmsReceiver smsReceiver;
	private DisplayHost host;
	private UrlOpener urlOpener;
	private boolean autoStart = true;
	private boolean paused = false;
	/**
	 * Starts true, so destroyApp does nothing until loadMidlet has created a MIDlet.
	 */
	private boolean destroyed = true;
	/**
	 * Maps display name to class name in manifest order; a repeated name keeps the later class but
	 * its first position.
	 */
	Map midletEntries;
	String currentMidletClass;
	private Map attributes;

	private MidletManager() {
		this.midletEntries = new LinkedHashMap();
		this.attributes = new LinkedHashMap();
	}

	public static final MidletManager getInstance() {
		if (instance == null) {
			instance = new MidletManager();
		}

		return instance;
	}

	public static void initRecords(Activity activity) {
		RecordStore.initRecordStore(activity);
	}

	/**
	 * Returns false for a null access; otherwise records it as current before start() and returns
	 * true.
	 */
	private boolean startMidlet(MidletAccess midletAccess) {
		try {
			if (false) {
				// start() declares no checked exception; this keeps the catch below legal
				throw new MIDletStateChangeException();
			}

			if (midletAccess != null) {
				this.currentMidlet = midletAccess;
				midletAccess.start();
				EventDispatcher.update();
			} else {
				Log.w("JAM", "Start Null MIDlet.");
				return false;
			}
		} catch (MIDletStateChangeException e) {
			
			e.printStackTrace();
			Log.w("JAM", "StartApp exception!" + e.toString());
			
			return false;
		}

		Log.d("JAM", "StartApp " + midletAccess.midlet.getClass().getName());
		return true;
	}

	/**
	 * The class needs a public no-arg constructor and must be a MIDlet. On any failure the toast
	 * shows and currentMidlet keeps its earlier value, which startMidlet then receives; when that
	 * is null it only logs a warning.
	 */
	final void loadMidlet(String midletClass) {
		try {
			MIDlet midlet = (MIDlet)Class.forName(midletClass).newInstance();
			this.currentMidlet = midlet.getMidletAccess();
			EventDispatcher.update();
			this.destroyed = false;
		} catch (Exception e) {
			Log.w("JAM", e.toString());
			this.host.showToast("", Toast.LENGTH_SHORT);
		}

		this.startMidlet(this.currentMidlet);
	}


	public final String getAttribute(String name) {
		return (String)this.attributes.get(name);
	}

	public final void setUrlOpener(UrlOpener urlOpener) {
		this.urlOpener = urlOpener;
	}

	public final void setActivity(YCActivity activity) {
		this.host = activity;
	}


	public final void setSmsReceiver(SmsReceiver smsReceiver) {
		this.smsReceiver = smsReceiver;
	}

	public final void parseManifest() {
		try {
			InputStream stream = this.host.getActivity().getAssets().open("META-INF/MANIFEST.MF");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			Log.d("JAM", "Start to analyze META-INF/MANIFEST.MF.");

			// Every path through the loop body returns, so it runs only once.
			while (true) {
				String line;
				while ((line = reader.readLine()) != null) {
					line.trim();
					int p1 = line.indexOf(':');
					if (p1 >= 0) {
						String name = line.substring(0, p1).trim();
						String value = line.substring(p1 + 1).trim();
						// The pattern is tested on the whole line and needs a digit after the
						// dash, so MIDlet-Name goes to attributes while MIDlet-1 becomes an entry.
						if (Pattern.compile("\\bMIDlet-\\d").matcher(line).find()) {
							// Example: the value Game, /g.png, app.Main puts p1 at the first comma
							// and p2 at the last, giving name Game and class app.Main; with a
							// single comma p1 equals p2 and the icon part is empty, but the entry
							// is still added.
							p1 = value.indexOf(',');
							int p2 = value.lastIndexOf(',');
							if (p1 >= 0 && p2 >= 0) {
								String midletName = value.substring(0, p1).trim();
								String iconName = value.substring(p1 + 1, p2).trim();
								String midletClass = value.substring(p2 + 1).trim();
								this.midletEntries.put(midletName, midletClass);
								Log.d("JAM", "The midlet " + line + " has added.");
							} else {
								Log.w("JAM", "The midlet " + name + ":" + value +
										" where p1=" + p1 + " p2=" + p2);
							}
						} else {
							this.attributes.put(name, value);
						}
					}
				}

				reader.close();
				if (this.midletEntries.isEmpty()) {
					Log.w("JAM", "No midlets found in MANIFEST.MF.");
					Toast.makeText(host.getActivity(), "", Toast.LENGTH_LONG).show();
					
					return;
				}

				int size = this.midletEntries.size();
				// A single entry is loaded straight away only when autoStart is set.
				if (size == 1) {
					this.currentMidletClass = (String)this.midletEntries.values().toArray()[0];

					if (this.autoStart) {
						this.loadMidlet(this.currentMidletClass);
					}

					return;
				}

				String[] names = (String[])this.midletEntries.keySet().toArray(new String[size]);
				AlertDialog.Builder builder = new AlertDialog.Builder(this.host.getActivity());
				builder.setTitle("");
				// Picking a name is left to MidletChoiceListener, which gets this manager and the
				// names in manifest order.
				builder.setItems(names, new MidletChoiceListener(this, names));
				builder.create().show();
				return;
			}
		} catch (IOException e) {
			// Reached when the asset is missing or a read fails; nothing is loaded.
			Log.w("JAM", "MANIFEST.MF may not exist or invalid.");
			this.host.showToast("", 2000);
		}
	}
	

	public final boolean dispatchUrl(String url) throws ConnectionNotFoundException {
		return this.urlOpener != null ? this.urlOpener.openUrl(url) : false;
	}

	public final void destroyApp() {
		try {
			if (false) {
				// destroy() declares no checked exception; this keeps the catch below legal
				throw new MIDletStateChangeException();
			}

			// The flag is set before destroy() so a repeated call cannot destroy twice.
			if (this.currentMidlet != null && !this.destroyed) {
				this.destroyed = true;
				this.currentMidlet.destroy();
				EventDispatcher.update();
				Log.d("JAM", "DestroyApp " + this.currentMidlet.midlet.getClass().getName());
			}

			// Both maps are cleared even when no MIDlet was destroyed, so a later parseManifest
			// starts from empty.
			this.attributes.clear();
			this.midletEntries.clear();
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
			Log.w("JAM", e.toString());
		}
	}
	
	public final void exit() {
		this.host.exitApp();
	}

	public final void pauseApp() {
		if (this.currentMidlet != null && !this.paused) {
			this.paused = true;
			EventDispatcher.update();
			// The display is paused only when something is shown.
			if (DisplayManager.instance.getCurrentDisplayable() != null){
				DisplayManager.instance.pause();
			
			}

			Log.d("JAM", "PauseApp " + this.currentMidlet.midlet.getClass().getName());
		}
	}

	public final void resumeApp() {
		if (this.currentMidlet != null && this.paused) {
			this.paused = false;
			EventDispatcher.update();
			Displayable currentDisplayable = DisplayManager.instance.getCurrentDisplayable();
			// The view regains focus before the display resumes; both steps are skipped when no
			// displayable or view exists.
			if (currentDisplayable != null && currentDisplayable.getView() != null) {
				currentDisplayable.getView().requestFocus();
				DisplayManager.instance.resume();
			}

			Log.d("JAM", "ResumeApp " + this.currentMidlet.midlet.getClass().getName());
		}
	}

	public final MidletAccess getCurrentMidlet() { return this.currentMidlet; }

	public final boolean isAutoStart() { return this.autoStart; }

	public final DisplayHost getHost() { return this.host; }

	public final SmsReceiver getSmsReceiver() { return this.smsReceiver; }

	public final boolean isPaused() { return this.paused; }

	public final boolean isDestroyed() { return this.destroyed; }
}
