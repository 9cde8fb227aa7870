/*
 * Sends an ApiRequestBody as a POST to api_base_url plus the body's path, with JSON from the
 * shared Gson, and turns the reply into the body's response class. Volley parses the reply on its
 * worker thread and then calls deliverResponse with the result. Failures, including the ParseError
 * made here, go to the same listener's onErrorResponse, because the listener is also passed to the
 * superclass as the error listener.
 */
package ee.zalsalix.client.common;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonParseException;

import ee.zalsalix.client.R;

import java.nio.charset.Charset;

/**
 * POSTs a request object as JSON to the API server and parses the answer into the class the
 * request object names.
 */
public class ApiRequest<T> extends Request<T> {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final ApiRequestBody<T> body;
	private final ApiResponseListener<T> listener;

	public ApiRequest(ApiRequestBody<T> body, Context context, ApiResponseListener<T> listener) {
		super(Method.POST, context.getString(R.string.api_base_url) + body.getPath(), listener);
		this.body = body;
		this.listener = listener;
		setShouldCache(false);
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		return GsonProvider.getGson().toJson(body).getBytes(UTF_8);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		T result = null;
		// For Void nothing is parsed and success carries null, so an empty reply is never read as
		// JSON.
		if (body.getResponseClass() != Void.class) {
			try {
				result = GsonProvider.getGson().fromJson(new String(response.data, UTF_8), body.getResponseClass());
			}
			catch (JsonParseException e) {
				return Response.error(new ParseError(e));
			}
		}
		return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
