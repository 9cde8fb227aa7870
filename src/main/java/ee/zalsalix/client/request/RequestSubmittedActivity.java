/*
 * Shows the waiting screen after a ride request is submitted and waits for a driver to take it.
 * onCreate reads the request id and registers a hub listener. When a message arrives, the listener
 * posts a notification, disconnects and opens driver tracking with the taken request, the id and
 * the request location. The menu's cancel item asks for confirmation, cancels through
 * RequestCancellationUtil, and then disconnects and returns home. The new-order button disconnects
 * and returns home directly.
 */
package ee.zalsalix.client.request;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ee.zalsalix.client.BuildConfig;
import ee.zalsalix.client.MapsActivity;
import ee.zalsalix.client.R;
import ee.zalsalix.client.SelfFinishingActivity;
import ee.zalsalix.client.hub.BaseHubListener;
import ee.zalsalix.client.hub.Hub;
import ee.zalsalix.client.hub.HubConnectionHolder;
import ee.zalsalix.client.tracker.DriverTrackingActivity;
import ee.zalsalix.client.util.ArrayUtil;

public class RequestSubmittedActivity extends ActionBarActivity {

  /**
   * Kept so that disconnectFromHub passes the same hub and event name the listener registered
   * with.
   */
  private RequestIsTakenHubListener requestIsTakenHubListener;
  private int requestId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Defaults to 0 when the extra is absent. The value feeds cancellation, the group token and
    // the tracking intent.
    requestId = getIntent().getIntExtra("requestId", 0);
    setContentView(R.layout.activity_request_submitted);
    View btnNewOrder = findViewById(R.id.btnNewOrder);
    btnNewOrder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        disconnectFromHub();
        redirectToHome();
      }
    });
    requestIsTakenHubListener = new RequestIsTakenHubListener();
    HubConnectionHolder.addListener(requestIsTakenHubListener, this);
  }

  private void redirectToHome() {
    // return to the home screen, clearing activities above it
    Intent returnIntent = new Intent(RequestSubmittedActivity.this, MapsActivity.class);
    returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(returnIntent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.request_submitted, menu);
    return true;
  }

  @Override
  public void onBackPressed() {
    // Back leads to the home screen instead of the previous screen. Unlike the new-order button,
    // it does not disconnect from the hub.
    redirectToHome();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_cancel) {
      showCancelConfirmation();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void showCancelConfirmation() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.cancel_request_dialog)
            .setTitle(R.string.request_cancellation);
    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // Runs only after the user confirms; "no" just closes the dialog.
        RequestCancellationUtil.cancelRequest(requestId, RequestSubmittedActivity.this,
                new RequestCancellationUtil.RequestCancellationListener() {
                  @Override
                  public void onRequestCancelled() {
                    // Disconnecting and navigating happen only once the server confirms the
                    // cancellation.
                    disconnectFromHub();
                    redirectToHome();
                  }
                });
      }
    });
    builder.setNegativeButton(R.string.no, null);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  private void disconnectFromHub() {
    HubConnectionHolder.disconnect(requestIsTakenHubListener.getHub(), requestIsTakenHubListener.getEventName());
  }

  private void showNotification(final TakenRequest request) {
    // Building and issuing the notification run on the UI thread, whichever thread the hub message
    // arrives on.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        RequestSubmittedActivity context = RequestSubmittedActivity.this;
        Intent resultIntent = new Intent(RequestSubmittedActivity.this, SelfFinishingActivity.class);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(RequestSubmittedActivity.this)
                .setSmallIcon(R.drawable.ic_taxi_light)
                .setContentTitle(getString(R.string.request_accepted_title))
                .setContentText(getShortMessage(request))
                .setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, 0))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getFullMessage(request)))
                .setAutoCancel(true);

        // The call action is added only when both a driver and a phone number are present.
        if (request.getDriver() != null && request.getDriver().getPhoneNumber() != null) {
          Intent callIntent = new Intent(Intent.ACTION_DIAL);
          callIntent.setData(Uri.parse("tel:" + request.getDriver().getPhoneNumber()));
          PendingIntent callPendingIntent = PendingIntent.getActivity(context, 0, callIntent, 0);
          builder.addAction(R.drawable.ic_phone, getString(R.string.call_driver), callPendingIntent);
        }

        // Sets an ID for the notification
        int notificationId = 17;
        // Gets an instance of the NotificationManager service
        NotificationManager notifyMgr
                = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        Notification notification = builder.build();
        // Adds vibration to the defaults, while the sound is set separately to the app's raw
        // new_message resource.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_message);
        // Because the id is fixed, a newer acceptance notification replaces an older one instead
        // of stacking.
        notifyMgr.notify(notificationId, notification);
      }
    });
  }

  private String getShortMessage(TakenRequest request) {
    TaxiDriver driver = request.getDriver();
    String car = null;
    if (driver != null) {
      if (driver.getCar() != null) {
        car = driver.getCar().getFormatted();
      }
    }
    // The car stays null when there is no driver or no car. Both values pass through
    // ArrayUtil.notNullElements and are then joined with newlines.
    return TextUtils.join("\n", ArrayUtil.notNullElements(request.getFormattedArrivalTime(), car));
  }

  private String getFullMessage(TakenRequest request) {
    String driver = null;
    if (request.getDriver() != null) {
      driver = request.getDriver().getFormatted();
    }
    // The full text is the short message followed by the driver's formatted details on the next
    // line, when a driver is present.
    return TextUtils.join("\n", ArrayUtil.notNullElements(getShortMessage(request), driver));
  }

  private class RequestIsTakenHubListener extends BaseHubListener<RequestIsTakenHubMessage> {
    public RequestIsTakenHubListener() {
      super(RequestIsTakenHubMessage.class);
    }

    @Override
    public void onMessage(RequestIsTakenHubMessage message) {
      showNotification(message.getTaxiRequest());

      Intent intent = new Intent(RequestSubmittedActivity.this, DriverTrackingActivity.class);
      intent.putExtra("takenRequest", message.getTaxiRequest());
      intent.putExtra("requestId", requestId);
      // The request location is forwarded unchanged from the intent that started this activity.
      intent.putExtra("requestLocation", (Parcelable) getIntent().getParcelableExtra("requestLocation"));
      // disconnect from event, if any
      disconnectFromHub();
      startActivity(intent);
    }

    @Override
    public Hub getHub() {
      // This hub and the event name below identify the subscription, and disconnectFromHub reuses
      // both.
      return Hub.CLIENT_WEB_REQUEST_IS_TAKEN_BY_DRIVER;
    }

    @Override
    public String getEventName() {
      return "requestistaken";
    }

    @Override
    public String getCustomGroupToken() {
      // With COMPANY_ID 7842 and requestId 55, the token is "client:7842:0:55", which ties the
      // subscription to this company and request.
      return "client:" + BuildConfig.COMPANY_ID + ":0:" + requestId;
    }
  }
}
