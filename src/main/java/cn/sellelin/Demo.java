package cn.sellelin;

import android.app.Activity;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The billing demo activity that PayCallbackImpl reports a purchase to.
 */
public class Demo extends Activity {
	/** Adds a line for a purchase to pay.log in the app's files. */
	public void writeLogToFile() {
		try (FileWriter out = new FileWriter(getFileStreamPath("pay.log"), true)) {
			out.write(System.currentTimeMillis() + " paid\n");
		} catch (IOException e) {
			Log.w("Demo", e.toString());
		}
	}
}
