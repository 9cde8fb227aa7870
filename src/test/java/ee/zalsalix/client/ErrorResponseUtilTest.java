/*
 * Checks ErrorResponseUtil.handleError under Robolectric: which ApiError it returns for a Volley
 * error, which toast it shows, and that a server error body is written to the app's private
 * response_errors file.
 */
package ee.zalsalix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import ee.zalsalix.client.util.error.ApiError;
import ee.zalsalix.client.util.error.ErrorResponseUtil;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ErrorResponseUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps a UTF-8 body as the response data of a Volley ServerError, the shape a failed API call
     * arrives in.
     */
    private static ServerError serverError(String body) {
        return new ServerError(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void theServerMessageIsShownAndTheBodyKept() throws Exception {
        String body = "{\"Message\": \"Invalid PIN code\", \"Field\": \"PinCode\"}";
        // This Message and Field pair maps to INVALID_PIN.
        assertEquals(ApiError.INVALID_PIN, ErrorResponseUtil.handleError(serverError(body), context));
        assertEquals("Invalid PIN code", ShadowToast.getTextOfLatestToast());
        try (FileInputStream saved = context.openFileInput("response_errors")) {
            assertEquals(body, new String(saved.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A readable message with no matching error kind makes handleError return null.
        assertNull(ErrorResponseUtil.handleError(serverError("{\"Message\": \"Request 5 not found\"}"), context));
    }

    @Test
    public void noConnectionAndOtherErrorsHaveTheirOwnTexts() {
        assertNull(ErrorResponseUtil.handleError(new NoConnectionError(), context));
        assertEquals("No connection to the server", ShadowToast.getTextOfLatestToast());
        ErrorResponseUtil.handleError(new TimeoutError(), context);
        assertEquals("Error: TimeoutError", ShadowToast.getTextOfLatestToast());
        // A body that is not JSON falls back to the error's class name, as the timeout did.
        ErrorResponseUtil.handleError(serverError("<html>502 Bad Gateway</html>"), context);
        assertEquals("Error: ServerError", ShadowToast.getTextOfLatestToast());
        // A null error shows no toast, so only the three above are counted.
        ErrorResponseUtil.handleError(null, context);
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
