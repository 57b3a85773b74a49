/*
 * Runs on the activity's handler after showView posts it: hides the soft keyboard for each
 * registered EditText, makes the given view the only child of contentLayout and the currentView,
 * then sets that layout as the window content and focuses the view.
 */
package com.yc.space.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Iterator;

/**
 * Hides the soft keyboard of all registered edit texts and makes the given view
 * the activity's content.
 */
final class ViewSwapper implements Runnable {
	final YCActivity activity;
	private final View view;

	ViewSwapper(YCActivity activity , View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		InputMethodManager inputMethodManager = (InputMethodManager)YCActivity.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		Iterator iterator = activity.editTexts.iterator();
		while (iterator.hasNext()) {
			EditText editText = (EditText)iterator.next();
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}

		activity.contentLayout.removeAllViews();
		activity.contentLayout.addView(view);
		activity.currentView = view;

		EventDispatcher.update();
		 
		// Content goes on the static currentActivity, which may differ from the activity passed
		// in.
		YCActivity.currentActivity.setContentView(activity.contentLayout);
		  
		EventDispatcher.update();
		
		view.requestFocus();
	}
}
