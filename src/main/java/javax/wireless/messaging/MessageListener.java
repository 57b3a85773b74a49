/*
 * Told of an arrival on the connection, which then supplies it through receive.
 */
package javax.wireless.messaging;

public interface MessageListener {
	void notifyIncomingMessage(MessageConnection conn);
}
