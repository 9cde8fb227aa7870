package ee.zalsalix.client.common;

import com.android.volley.Response;

/**
 * Both Volley listeners in one: onResponse(T) on success, onErrorResponse(VolleyError) on failure.
 */
public interface ApiResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
