/*
 * Base of sent and received messages: address and timestamp.
 */
package javax.wireless.messaging;

import java.util.Date;

public interface Message {
	String getAddress();

	void setAddress(String addr);

	Date getTimestamp();
}
