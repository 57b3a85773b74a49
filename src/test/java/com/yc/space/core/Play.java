package com.yc.space.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on Robolectric and plays the steps of -Dplay, separated by ";":
 * wait MS (the app runs in real time), key NAME (press and release), down NAME, up NAME,
 * tap X Y (view pixels), shot NAME (the window as target/play/NAME.png), yes / no (answer the
 * dialog on top). NAME is an Android key code without KEYCODE_: DPAD_UP, DPAD_CENTER, 5, STAR,
 * POUND, SOFT_LEFT, SOFT_RIGHT, ENTER, BACK. It prints the app's log and its toasts. Plain test
 * runs skip it (the name is no test name); run it with mvn test -Dtest=Play -Dplay="...".
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h360dp-land")
public class Play {
	private int toasts;

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		Host.start();
		View view = Host.activity.getWindow().getDecorView();
		System.out.println("Play: window " + view.getWidth() + "x" + view.getHeight() + ", game screen 600x360");
		for (String step : System.getProperty("play", "wait 2000;shot start").split(";")) {
			String[] word = step.trim().split("\\s+");
			System.out.println("Play: " + step.trim());
			switch (word[0]) {
				case "wait":
					Host.run(Long.parseLong(word[1]));
					break;
				case "key":
					Host.press(keyCode(word[1]));
					break;
				case "down":
					Host.key(KeyEvent.ACTION_DOWN, keyCode(word[1]));
					break;
				case "up":
					Host.key(KeyEvent.ACTION_UP, keyCode(word[1]));
					break;
				case "tap":
					Host.touch(MotionEvent.ACTION_DOWN, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
					Host.touch(MotionEvent.ACTION_UP, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
					break;
				case "shot":
					shot(view, word[1]);
					break;
				case "yes":
				case "no":
					answer(word[0].equals("yes"));
					break;
				default:
					throw new IllegalArgumentException("Unknown step: " + step);
			}
			printToasts();
		}
	}

	private static int keyCode(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			throw new IllegalArgumentException("Unknown key: " + name);
		}
		return code;
	}

	private static void shot(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/play/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Play: saved " + file);
	}

	private static void answer(boolean yes) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			System.out.println("Play: no dialog to answer");
			return;
		}
		if (yes) {
			System.out.println("Play: yes; if this confirms the exit, the app ends the JVM (Maven then reports the end of its fork)");
		}
		((AlertDialog) dialog).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
	}

	private void printToasts() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("Play: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
	}
}
