/*
 * Error kinds the client recognizes from API error responses.
 */
package ee.zalsalix.client.util.error;

public enum ApiError {
	INVALID_PIN
}
