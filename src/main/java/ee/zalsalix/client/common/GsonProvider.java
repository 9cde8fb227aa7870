package ee.zalsalix.client.common;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app, with the server's naming: fields in upper camel case, e.g. "PinCode".
 */
public class GsonProvider {
	private static final Gson GSON = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
			.create();

	public static Gson getGson() {
		return GSON;
	}
}
