/*
 * Cancels a submitted request on the server while a progress dialog covers the screen. It sends a
 * TaxiCancelRequest carrying the stored client id and the request id through a fresh queue. Either
 * callback stops the queue and dismisses the dialog, and only success shows a toast and notifies
 * the listener.
 */
package ee.zalsalix.client.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import ee.zalsalix.client.R;
import ee.zalsalix.client.common.ApiRequest;
import ee.zalsalix.client.common.ApiResponseListener;
import ee.zalsalix.client.util.PreferencesUtil;
import ee.zalsalix.client.util.error.ErrorResponseUtil;

public class RequestCancellationUtil {

  public static void cancelRequest(final int requestId, final Context context,
                                   final RequestCancellationListener listener) {
    final ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setTitle(R.string.cancelling_request);
    progressDialog.setMessage(context.getString(R.string.please_wait));
    // Because the dialog is not cancelable, the user cannot leave it until one of the callbacks
    // dismisses it.
    progressDialog.setCancelable(false);
    progressDialog.setIndeterminate(true);
    progressDialog.show();

    // Creates a new request queue on each call, stopped once answered.
    final RequestQueue queue = Volley.newRequestQueue(context);
    TaxiCancelRequest taxiRequest = new TaxiCancelRequest(PreferencesUtil.getClientId(context), requestId);
    ApiRequest request = new ApiRequest(taxiRequest, context, new ApiResponseListener<Void>() {
      @Override
      public void onErrorResponse(VolleyError error) {
        queue.stop();
        // On error the listener is not called, so the caller stays on its current screen.
        ErrorResponseUtil.handleError(error, context);
        progressDialog.dismiss();
      }

      @Override
      public void onResponse(Void o) {
        queue.stop();
        progressDialog.dismiss();
        Toast.makeText(context, R.string.request_cancelled, Toast.LENGTH_LONG).show();
        listener.onRequestCancelled();
      }
    });
    queue.add(request);
  }

  /**
   * Invoked only after the server confirms the cancellation.
   */
  public interface RequestCancellationListener {
    void onRequestCancelled();
  }
}
