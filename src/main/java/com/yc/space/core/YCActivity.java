/*
 * Hosts a MIDlet in an Android activity. onCreate stores the activity in the static
 * currentActivity, registers it with the MidletManager singleton as host and URL opener, sets up
 * records, heap, window, display, virtual device and the billing SDK, and parses the manifest if
 * no MIDlet is current. onPause and onResume forward to pauseApp and resumeApp, and views are
 * swapped by posting a ViewSwapper to the handler. The back key goes through exitGame to the
 * billing SDK's exit with an ExitCallback, while exitApp tears everything down and ends the
 * process.
 */
package com.yc.space.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.yc.space.api.DisplayHost;
import com.yc.space.api.UrlOpener;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.io.ConnectionNotFoundException;

import app.game.GameState;

/**
 * Main activity hosting a MIDlet: sets up the window, the system services and the
 * billing SDK, and forwards the activity lifecycle to the {@link MidletManager}.
 */
public class YCActivity extends Activity implements Handler.Callback, DisplayHost, UrlOpener {
	/**
	 * Read from the saved state in onCreate and used by VirtualDeviceManager to locate
	 * device.properties.
	 */
	public static String resBase;
	public MidletManager midletManager = MidletManager.getInstance();
	/**
	 * Set in onCreate; the service getters and ViewSwapper go through it.
	 */
	public static Activity currentActivity;
	FrameLayout contentLayout;
	View currentView;
	/**
	 * Set by the first exitGame call so later back presses do not start another exit.
	 */
	boolean exiting = false;
	/**
	 * Registered without duplicates; ViewSwapper hides the keyboard for each before swapping
	 * views.
	 */
	ArrayList editTexts = new ArrayList();
	private final Handler handler = new Handler(this);
	
	private static Resources appResources;
	
	public static Resources getAppResources() {
		return appResources;
	}

	public final void exitGame() {
		if (! exiting) {
			// Exit billing system.
			GameInterface.exit(this,new ExitCallback(this) );  
			midletManager.pauseApp();
			 
			exiting = true;
		}
	}

	/**
	 * The layout is built once, full size on black; the swap itself runs later, when the handler
	 * processes the posted ViewSwapper, in post order.
	 */
	@Override
	public final void showView(View view) {
		if (contentLayout == null) {
			contentLayout = new FrameLayout(currentActivity);
			contentLayout.setBackgroundColor(Color.BLACK);
			contentLayout.setId(0x2F44308A);
			contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		handler.post(new ViewSwapper(this, view));
	}

	@Override
	public final void addEditText(EditText edittext) {
		if (! editTexts.contains(edittext)) {
			editTexts.add(edittext);
		}
	}

	@Override
	public final void showToast(String msg, int dur) {
		Toast.makeText(this, msg, dur).show();
	}
	
	@Override
	public final boolean openUrl(String url) throws ConnectionNotFoundException {
		if (url.startsWith("http://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else if (url.startsWith("tel:")) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
		} else {
			Log.w("DroidLib", "Not supported " + url);
			throw new ConnectionNotFoundException(url);
		}
		return true;
	}

	/**
	 * Teardown runs before finish() and System.exit(0): notifications 254 and 255 are cancelled,
	 * then event dispatch, display, virtual device and Avatar are shut down in that order.
	 */
	@Override
	public final void exitApp() {
		getNotificationManager().cancel(254);
		getNotificationManager().cancel(255);
		EventDispatcher.shutdown();
		DisplayManager.instance.release();
		VirtualDeviceManager.virtualDevice.onStop();

		Avatar.dispose();
		
		System.gc();

		finish();
		System.exit(0);
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Falls back to this while the static currentActivity is unset.
	 */
	@Override
	public final Activity getActivity() {
		return currentActivity != null ? currentActivity : this;
	}

	@Override
	public final View getCurrentView() { return currentView; }

	@Override
	public final AudioManager getAudioManager() {
		return (AudioManager)currentActivity.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public final TelephonyManager getTelephonyManager() {
		return (TelephonyManager)currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public final NotificationManager getNotificationManager() {
		return (NotificationManager)currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public final LocationManager getLocationManager() {
		return (LocationManager)currentActivity.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public final ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager)currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public final Handler getHandler() {
		return handler;
	}

	/**
	 * Posted runnables such as ViewSwapper bypass this callback; a plain message gets false and
	 * goes on to the Handler's own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("DroidLib", "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		currentActivity = this;

		Log.d("DroidLib", "OnCreate.");

		try {
			// On a fresh launch savedInstanceState is null, so the exception is printed and
			// resBase keeps its earlier value.
			resBase = savedInstanceState.getString("RES_BASE");
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}		

		// The host must be set before parseManifest below, which opens the manifest through it.
		midletManager.setActivity(this); 
		Log.d("DroidLib", "Bind Activity success.");
		midletManager.setUrlOpener(this);

		MidletManager.initRecords(currentActivity);
		Log.d("DroidLib", "RMS initilized complete.");

		// Asks the runtime for a minimum heap of 0xC00000 bytes (12 MiB) and a target utilization
		// of 0.75.
		VMRuntime.getRuntime().setMinimumHeapSize(0xC00000);
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75F);

		currentActivity.getWindow().setBackgroundDrawable(null);
		
		currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before any content is set, which happens only later
		// through ViewSwapper.
		currentActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (Avatar.isAvailable()) { 
			Avatar.setGameManager(new GameManager(this)); 
			Avatar.setCallback(new AvatarCallback(this)); 
		}

		// The display must exist before initVirtualDevice, which binds listeners to its screen
		// view.
		DisplayManager.init(currentActivity);
		Log.d("DroidLib", "DeviceManager.loadDevice(this);");
		VirtualDeviceManager.initVirtualDevice(currentActivity);
		
		GameInterface.initializeApp(this); 
		
		// The game's sound flag follows the billing SDK's music setting.
		GameState.soundOn = GameInterface.isMusicEnabled();
		
		// MidletManager is a singleton, so an activity recreated in the same process skips parsing
		// while a MIDlet is still current.
		if (midletManager.getCurrentMidlet() == null) {
			Log.d("DroidLib", "No current MIDlet load. Start to request MIDlet Launcher.");
			midletManager.parseManifest();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("DroidLib", "OnDestroy.");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rt;
		// Only the first back event of a press is consumed; repeats and other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitGame();
			rt = true;
		} else {
			rt = super.onKeyDown(keyCode, event);
		}
		return rt;
	}

	@Override
	public void onLowMemory() {
		ActivityManager activityManager = (ActivityManager)currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		int myPid = Process.myPid();
		Iterator iterator = activityManager.getRunningAppProcesses().iterator();

		while(iterator.hasNext()) {
			RunningAppProcessInfo processInfo = (RunningAppProcessInfo)iterator.next();
			// Kills every other process whose importance value is above IMPORTANCE_SERVICE,
			// meaning less important than a service.
			if (processInfo.pid != myPid && processInfo.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				Process.killProcess(processInfo.pid);
				Log.d("DroidLib", "Kill background process:" + processInfo.processName + " pid:" + processInfo.pid);
			}
		}

		super.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Pausing and resuming the MIDlet follow the activity's own calls, and pauseApp ignores
		// repeats.
		midletManager.pauseApp();
		Log.d("DroidLib", "OnPause.");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("DroidLib", "OnRestart.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		midletManager.resumeApp();

		// contentLayout is null until the first showView.
		if (contentLayout != null) {
			contentLayout.invalidate();
		}

		Log.d("DroidLib", "OnResume.");
	}

	@Override
	protected void onStart() {
		Log.d("DroidLib", "OnStart.");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("DroidLib", "OnStop.");
	}
}
