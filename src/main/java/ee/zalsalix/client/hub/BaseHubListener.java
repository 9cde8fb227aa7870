package ee.zalsalix.client.hub;

/**
 * Listens for one event of a hub within one group; its messages are parsed into the given class.
 */
public abstract class BaseHubListener<T> {
	private final Class<T> messageClass;

	public BaseHubListener(Class<T> messageClass) {
		this.messageClass = messageClass;
	}

	public Class<T> getMessageClass() {
		return messageClass;
	}

	/**
	 * Called on the hub connection's own thread.
	 */
	public abstract void onMessage(T message);

	public abstract Hub getHub();

	public abstract String getEventName();

	public abstract String getCustomGroupToken();
}
