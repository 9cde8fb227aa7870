package ee.zalsalix.client.util.error;

/**
 * The server's error body: a message for the user and, optionally, the field it is about.
 */
public class ErrorResponse {
	private String message;
	private String field;

	public String getMessage() {
		return message;
	}

	public String getField() {
		return field;
	}
}
