/*
 * Drives the waiting screen, RequestSubmittedActivity, after a real order is sent to the StandIn
 * server, and plays the driver's side through the server's driver take endpoint. It checks the
 * notification and the tracking screen when a driver takes the order. It also checks that leaving
 * the screen stops listening for the take, and what cancelling a known and an unknown order does.
 */
package ee.zalsalix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ee.zalsalix.client.request.RequestSubmittedActivity;
import ee.zalsalix.client.request.TaxiRequestActivity;
import ee.zalsalix.client.tracker.DriverTrackingActivity;
import ee.zalsalix.client.util.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The waiting screen after an order is sent: the driver's taking, leaving and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class WaitingTest {
    /**
     * A taken-order answer with driver, phone, car and arrival; the screen shows only the time
     * part of ArrivalTime, as 12:30.
     */
    private static final String DRIVER = "{\"Driver\": {\"Name\": \"Ivan\", \"PhoneNumber\": \"+375291112233\", "
            + "\"Car\": {\"Color\": \"white\", \"Model\": \"Skoda\", \"RegistrationNumber\": \"1234 AB-7\"}}, "
            + "\"ArrivalTime\": \"2026-12-18T12:30:00\"}";

    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Sends an order from the form, as a verified user; the waiting screen that it opens. */
    private RequestSubmittedActivity sendOrder() throws Exception {
        // Registering and saving the right PIN first lets the submit send the order at once, with
        // no verification screen.
        PreferencesUtil.savePinCode(standIn.register(context, "375", "291234567"), context);
        TaxiRequestActivity form = OrderTest.openForm();
        form.findViewById(R.id.btnSubmitRequest).performClick();
        StandIn.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        // The waiting screen is built from the intent the form started, so it carries the new
        // requestId.
        return Robolectric.buildActivity(RequestSubmittedActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    /** Takes the order in a driver's place once the waiting screen listens; how many listened. */
    private String take(RequestSubmittedActivity waiting, String takenRequest) throws Exception {
        // The server answers each take with a Listeners count, and the call repeats until that
        // count is not 0, meaning the waiting screen is connected. The one-element array lets the
        // lambda keep the last answer.
        String path = "/driver/take?request=" + waiting.getIntent().getIntExtra("requestId", 0);
        String[] answer = new String[1];
        StandIn.waitFor(() -> !(answer[0] = standIn.call("POST", path, takenRequest)).contains("\"Listeners\":0"));
        return answer[0];
    }

    private static void assertStarted(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void aDriverTakingTheOrderIsShown() throws Exception {
        RequestSubmittedActivity waiting = sendOrder();
        take(waiting, DRIVER);
        StandIn.waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null);

        // The take is shown as notification 17: a title, a text of arrival and car, and a big text
        // that adds the driver's name and phone.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(17);
        assertEquals("A driver has taken your order", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("12:30\nwhite Skoda 1234 AB-7", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("12:30\nwhite Skoda 1234 AB-7\nIvan, +375291112233",
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The first action dials the driver's phone, and the sound is the app's raw new_message
        // resource.
        assertEquals("tel:+375291112233", shadowOf(notification.actions[0].actionIntent).getSavedIntent().getDataString());
        assertEquals("android.resource://ee.zalsalix.client/" + R.raw.new_message, notification.sound.toString());

        // The screen also opens driver tracking with the same details, each behind its label.
        Intent tracking = shadowOf(waiting).getNextStartedActivity();
        assertStarted(DriverTrackingActivity.class, tracking);
        DriverTrackingActivity driverScreen = Robolectric.buildActivity(DriverTrackingActivity.class, tracking).setup().get();
        assertEquals("Driver: Ivan, +375291112233", OrderTest.text(driverScreen, R.id.driver));
        assertEquals("Car: white Skoda 1234 AB-7", OrderTest.text(driverScreen, R.id.car));
        assertEquals("Arrival: 12:30", OrderTest.text(driverScreen, R.id.arrivalTime));
    }

    @Test
    public void anOrderTakenWithNoDriverNamedIsShown() throws Exception {
        RequestSubmittedActivity waiting = sendOrder();
        take(waiting, "{\"ArrivalTime\": \"2026-12-18T12:30:00\"}");
        StandIn.waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(17);
        // With no Driver in the take, the text is the arrival time alone and no dial action is
        // added.
        assertEquals("12:30", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(notification.actions);
    }

    @Test
    public void leavingGoesHomeAndNewOrderStopsListening() throws Exception {
        RequestSubmittedActivity waiting = sendOrder();
        // Back goes to the map rather than closing the order.
        waiting.onBackPressed();
        assertStarted(MapsActivity.class, shadowOf(waiting).getNextStartedActivity());

        // Pausing lets the screen's listener connect before the new order button is pressed.
        Thread.sleep(500);
        waiting.findViewById(R.id.btnNewOrder).performClick();
        assertStarted(MapsActivity.class, shadowOf(waiting).getNextStartedActivity());
        // A driver takes the order after the new order is started. The pause, plus one looper run
        // from an always-true condition, give any listener time to react, and none starts an
        // activity.
        standIn.call("POST", "/driver/take?request=" + waiting.getIntent().getIntExtra("requestId", 0), DRIVER);
        Thread.sleep(500);
        StandIn.waitFor(() -> true);
        assertNull(shadowOf(waiting).getNextStartedActivity());
    }

    @Test
    public void cancellingTheOrderGoesHome() throws Exception {
        RequestSubmittedActivity waiting = sendOrder();
        // Cancelling asks for confirmation first; once the server agrees, the screen returns to
        // the map with a toast.
        shadowOf(waiting).clickMenuItem(R.id.action_cancel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        assertStarted(MapsActivity.class, shadowOf(waiting).getNextStartedActivity());
        assertEquals("Your order has been cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingAnUnknownOrderKeepsTheScreen() throws Exception {
        // A saved client id and request 9999, which the server does not know, with the screen
        // built straight from an intent.
        PreferencesUtil.saveClientId(5, context);
        Intent intent = new Intent(context, RequestSubmittedActivity.class).putExtra("requestId", 9999);
        RequestSubmittedActivity waiting = Robolectric.buildActivity(RequestSubmittedActivity.class, intent).setup().get();
        shadowOf(waiting).clickMenuItem(R.id.action_cancel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's own error message is shown as the toast, and no screen is started.
        StandIn.waitFor(() -> "Request 9999 not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(waiting).getNextStartedActivity());
    }
}
