package ee.zalsalix.client.hub;

/**
 * The server's hubs that the app listens on.
 */
public enum Hub {
	CLIENT_WEB_REQUEST_IS_TAKEN_BY_DRIVER
}
