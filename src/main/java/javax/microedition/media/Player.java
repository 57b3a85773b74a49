/*
 * Media player lifecycle. The state rises from UNREALIZED through REALIZED and PREFETCHED to
 * STARTED as realize, prefetch and start succeed; CLOSED is 0.
 */
package javax.microedition.media;

/**
 * JSR-135 Player; times are in microseconds.
 */
public interface Player {
	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	int CLOSED = 0;
	/**
	 * Returned for a duration or media time that cannot be known.
	 */
	long TIME_UNKNOWN = -1;

	void realize() throws MediaException;

	void prefetch() throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;

	void deallocate();

	void close();

	long setMediaTime(long now) throws MediaException;

	long getMediaTime();

	long getDuration();

	int getState();

	void setLoopCount(int count);

	String getContentType();

	void addPlayerListener(PlayerListener listener);

	void removePlayerListener(PlayerListener listener);

	Control getControl(String controlType);
}
