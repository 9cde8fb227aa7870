package ee.zalsalix.client.common;

/**
 * A request object sent to the API server: where it goes and what the answer is parsed into.
 */
public interface ApiRequestBody<T> {
	/**
	 * Path relative to the api_base_url setting.
	 */
	String getPath();

	/**
	 * Void for an answer with no body.
	 */
	Class<T> getResponseClass();
}
