/*
 * Runs the JSR-135 lifecycle as a state field that each step raises by one level, with start
 * calling prefetch and prefetch calling realize, so any step can be called first. With a null
 * MediaPlayer only the state changes and the listener events remain. Registered listeners hear
 * STARTED, STOPPED, END_OF_MEDIA and CLOSED, in the order they were added.
 */
package com.yc.space.plugin.midp.impl;

import android.media.MediaPlayer;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * A JSR-135 Player over an Android MediaPlayer: the player states, the loop count and the media
 * time (in microseconds). With no MediaPlayer it plays nothing (SilentPlayer).
 */
public class MediaPlayerWrapper implements Player, MediaPlayer.OnCompletionListener {
	private final MediaPlayer player;
	private final Vector listeners = new Vector();
	private String contentType;
	private int state = UNREALIZED;
	private int loopCount = 1;
	/**
	 * Plays still due in the current run; each start resets it from loopCount.
	 */
	private int loopsLeft;

	public MediaPlayerWrapper(MediaPlayer player) {
		this.player = player;
		if (player != null) {
			player.setOnCompletionListener(this);
		}
	}

	public void setContentType(String type) {
		contentType = type;
	}

	private void notifyListeners(String event, Object data) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
		}
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("Player is closed.");
		}
	}

	@Override
	public void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	@Override
	public void prefetch() throws MediaException {
		realize();
		// If prepare throws, the state stays REALIZED and the error comes back as a
		// MediaException.
		if (state == REALIZED) {
			try {
				if (player != null) {
					player.prepare();
				}
			} catch (Exception e) {
				throw new MediaException(e.toString());
			}
			state = PREFETCHED;
		}
	}

	@Override
	public void start() throws MediaException {
		prefetch();
		// A second start while already started does nothing and sends no event.
		if (state == PREFETCHED) {
			loopsLeft = loopCount;
			if (player != null) {
				player.start();
			}
			state = STARTED;
			notifyListeners(PlayerListener.STARTED, Long.valueOf(getMediaTime()));
		}
	}

	@Override
	public void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			if (player != null) {
				player.pause();
			}
			state = PREFETCHED;
			notifyListeners(PlayerListener.STOPPED, Long.valueOf(getMediaTime()));
		}
	}

	@Override
	public void deallocate() {
		checkOpen();
		// The comparison relies on JSR-135's state values rising from UNREALIZED to STARTED, with
		// CLOSED below them all. MediaPlayer.stop needs a prepare before playing again, and going
		// back to REALIZED makes the next prefetch do that.
		if (state >= PREFETCHED) {
			if (player != null) {
				player.stop();
			}
			state = REALIZED;
		}
	}

	@Override
	public void close() {
		if (state != CLOSED) {
			if (player != null) {
				player.release();
			}
			state = CLOSED;
			notifyListeners(PlayerListener.CLOSED, null);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Counts down finished plays: loopCount 3 sets loopsLeft to 3 at start, the first two
		// completions restart playback and the third ends it. For -1 the MediaPlayer loops by
		// itself, and the short-circuit leaves loopsLeft alone.
		if (loopCount > 0 && --loopsLeft > 0) {
			mp.start();
		} else {
			state = PREFETCHED;
			notifyListeners(PlayerListener.END_OF_MEDIA, Long.valueOf(getMediaTime()));
		}
	}

	/** -1 plays until stopped; 0 is not allowed. */
	@Override
	public void setLoopCount(int count) {
		checkOpen();
		if (count == 0 || count < -1) {
			throw new IllegalArgumentException("Loop count " + count);
		}
		if (state == STARTED) {
			throw new IllegalStateException("Player is started.");
		}
		loopCount = count;
		if (player != null) {
			player.setLooping(count == -1);
		}
	}

	@Override
	public long setMediaTime(long now) throws MediaException {
		checkOpen();
		if (player != null && state >= PREFETCHED) {
			// Microseconds become milliseconds, so 2,500,000 turns into 2500. Before prefetch the
			// value is ignored, and the value returned is always the one requested.
			player.seekTo((int) (now / 1000));
		}
		return now;
	}

	@Override
	public long getMediaTime() {
		// The long multiplier keeps the product from overflowing int: 2500 ms gives 2,500,000.
		return player != null && state >= PREFETCHED ? player.getCurrentPosition() * 1000L : 0;
	}

	@Override
	public long getDuration() {
		return player != null && state >= PREFETCHED ? player.getDuration() * 1000L : TIME_UNKNOWN;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	@Override
	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	/** No controls are offered. */
	@Override
	public Control getControl(String type) {
		return null;
	}
}
