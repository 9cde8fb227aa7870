/*
 * Turns a Volley request failure into a long toast, writes the raw response body to a private
 * file, and reports a PIN error to the caller. handleError parses the body as JSON into
 * ErrorResponse, then picks the message from connectivity, the server message or the exception
 * class name, and finally maps the error field.
 */
package ee.zalsalix.client.util.error;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;

import ee.zalsalix.client.R;
import ee.zalsalix.client.common.GsonProvider;

import java.io.FileOutputStream;

public class ErrorResponseUtil {
	public static ApiError handleError(VolleyError error, Context context) {
		ApiError apiError = null;

		if (error != null) {
			ErrorResponse errorData = getErrorData(error);

			String message;
			// Exact class comparison, so only NoConnectionError itself, not a subclass, gets the
			// no-connection text.
			if (error.getClass().equals(NoConnectionError.class)) {
				message = context.getString(R.string.error_no_connection);
			}
			else if (errorData != null && !TextUtils.isEmpty(errorData.getMessage())) {
				message = errorData.getMessage();
			}
			else {
				// Fallback; for example, a TimeoutError with no JSON message shows the error
				// string followed by ': TimeoutError'.
				message = context.getString(R.string.error) + ": " + error.getClass().getSimpleName();
			}

			Toast.makeText(context, message, Toast.LENGTH_LONG).show();

			saveErrorToFile(error, context);

			// Only an error whose field equals "PinCode" maps to INVALID_PIN; every other error
			// returns null after the toast.
			if (errorData != null && ErrorField.PIN_CODE.getFieldName().equals(errorData.getField())) {
				apiError = ApiError.INVALID_PIN;
			}
		}

		return apiError;
	}

	/**
	 * Parses the body with the platform default charset; a body that is not JSON, such as an HTML
	 * error page, gives null.
	 */
	private static ErrorResponse getErrorData(VolleyError error) {
		if (error.networkResponse != null && error.networkResponse.data != null) {
			String errorData = new String(error.networkResponse.data);
			if (!TextUtils.isEmpty(errorData)) {
				try {
					return GsonProvider.getGson().fromJson(errorData, ErrorResponse.class);
				}
				catch (JsonParseException e) {
					return null;
				}
			}
		}
		return null;
	}

	public static void saveErrorToFile(VolleyError error, Context context) {
		String FILENAME = "response_errors";
		if (error != null) {
			if (error.networkResponse != null && error.networkResponse.data != null) {
				FileOutputStream fos = null;
				try {
					// MODE_PRIVATE without append truncates, so the file holds only the latest
					// error body.
					fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
					fos.write(error.networkResponse.data);
				}
				catch (Exception e) {
					//ignore
				}
				finally {
					if (fos != null) {
						try {
							fos.close();
						}
						catch (Exception e) {
							//ignore
						}
					}
				}
			}
		}
	}

}
