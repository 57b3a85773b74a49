/*
 * Keeps an alert's title, text, type and timeout for the device to read. Its view is a TextView
 * holding the text, built with the host activity on first request and reused after that.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.widget.TextView;

import com.yc.space.core.MidletManager;

/**
 * MIDP Alert, shown by the device as a dialog with the alert's text.
 */
public class Alert extends Screen {
	public static final int FOREVER = -2;
	private String title;
	private String text;
	private AlertType type;
	/**
	 * Starts at getDefaultTimeout, 2000; FOREVER is -2.
	 */
	private int timeout = getDefaultTimeout();

	public Alert(String title) {
		this(title, null, null, null);
	}

	public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
		this.title = title;
		this.text = alertText;
		this.type = alertType;
	}

	@Override
	public int getDisplayableType() {
		// 5 marks an Alert, which Display.setCurrent shows without making it current.
		return 5;
	}

	@Override
	public View getView() {
		if (super.getView() == null) {
			TextView view = new TextView(MidletManager.getInstance().getHost().getActivity());
			view.setText(text);
			setView(view);
		}
		return super.getView();
	}

	public String getTitle() {
		return title;
	}

	public AlertType getType() {
		return type;
	}

	public int getDefaultTimeout() {
		return 2000;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int time) {
		timeout = time;
	}
}
