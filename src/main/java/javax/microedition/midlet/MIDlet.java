/*
 * Base of an application. Subclasses implement the three lifecycle callbacks, and the runtime
 * drives them through the MidletAccess handle. The notify, property and platform-request methods
 * all forward to the MidletManager singleton.
 */
package javax.microedition.midlet;

import android.util.Log;

import com.yc.space.api.MidletAccess;
import com.yc.space.core.MidletManager;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * MIDP MIDlet; MidletManager starts and destroys it through getMidletAccess.
 */
public abstract class MIDlet {
	protected MIDlet() {
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/** The runtime's handle on this MIDlet (not MIDP). */
	public final MidletAccess getMidletAccess() {
		// Each call builds a new handle. start and destroy only log a MIDletStateChangeException
		// under tag JAM, so the runtime carries on after a refusal. destroy always passes
		// unconditional = true.
		return new MidletAccess(this) {
			@Override
			public void start() {
				try {
					startApp();
				} catch (MIDletStateChangeException e) {
					Log.w("JAM", "startApp: " + e);
				}
			}

			@Override
			public void destroy() {
				try {
					destroyApp(true);
				} catch (MIDletStateChangeException e) {
					Log.w("JAM", "destroyApp: " + e);
				}
			}
		};
	}

	public final void notifyDestroyed() {
		MidletManager.getInstance().exit();
	}

	public final void notifyPaused() {
		MidletManager.getInstance().pauseApp();
	}

	public final String getAppProperty(String key) {
		return MidletManager.getInstance().getAttribute(key);
	}

	public final boolean platformRequest(String url) throws ConnectionNotFoundException {
		return MidletManager.getInstance().dispatchUrl(url);
	}
}
