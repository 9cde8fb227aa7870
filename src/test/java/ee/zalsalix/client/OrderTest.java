/*
 * Walks the order form, TaxiRequestActivity, through the screens it starts for a result: number
 * verification, PIN entry and destination search. Each result is delivered back by hand with
 * receiveResult, and the app talks to the StandIn server. It checks what is stored once an order
 * goes out, how a rejected PIN is dropped, how a destination is priced, and the pickup-time rule.
 * openForm and text are reused by WaitingTest.
 */
package ee.zalsalix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ee.zalsalix.client.address.AddressSearchActivity;
import ee.zalsalix.client.database.DatabaseHelper;
import ee.zalsalix.client.request.RequestSubmittedActivity;
import ee.zalsalix.client.request.TaxiRequestActivity;
import ee.zalsalix.client.util.PreferencesUtil;
import ee.zalsalix.client.verification.NumberVerificationActivity;
import ee.zalsalix.client.verification.PinInputActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order form and what it opens: verification, destination search, price and sending. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the form with the extras it reads: start point and start address, and no house number.
     */
    static TaxiRequestActivity openForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxiRequestActivity.class)
                .putExtra("latitude", 53.8962).putExtra("longitude", 27.5486)
                .putExtra("startAddress", "Praspiekt Niezaliežnasci 4");
        return Robolectric.buildActivity(TaxiRequestActivity.class, intent).setup().get();
    }

    /**
     * Text of a TextView or EditText by id, as a String.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void verifiesTheNumberThenSendsTheOrder() throws Exception {
        TaxiRequestActivity form = openForm();
        // No PIN is saved yet, so submitting starts verification for a result with request code 13
        // instead of sending.
        form.findViewById(R.id.btnSubmitRequest).performClick();
        IntentForResult verification = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(13, verification.requestCode);

        NumberVerificationActivity numberScreen = Robolectric.buildActivity(NumberVerificationActivity.class,
                verification.intent).setup().get();
        Spinner codes = (Spinner) numberScreen.findViewById(R.id.countryPhoneCode);
        // Belarus is preselected and Other sits at the end of the list.
        assertEquals("+375 Belarus", codes.getSelectedItem().toString());
        assertEquals("+229 Benin", codes.getItemAtPosition(1).toString());
        assertEquals("Other", codes.getItemAtPosition(codes.getCount() - 1).toString());

        EditText number = (EditText) numberScreen.findViewById(R.id.clientPhoneNumber);
        numberScreen.findViewById(R.id.btnContinue).performClick();
        assertEquals("This field is required", number.getError().toString());
        // Validation runs on each Continue: empty gives the required error, the four-digit 2912 is
        // rejected as invalid, and the nine-digit 291234567 passes.
        number.setText("2912");
        numberScreen.findViewById(R.id.btnContinue).performClick();
        assertEquals("Invalid phone number", number.getError().toString());
        number.setText("291234567");
        numberScreen.findViewById(R.id.btnContinue).performClick();
        // A valid number opens a dialog first; cancelling it must enable Continue again, which the
        // second press relies on.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(numberScreen.findViewById(R.id.btnContinue).isEnabled());
        numberScreen.findViewById(R.id.btnContinue).performClick();
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation joins country code and number without the plus: 375 and 291234567 give
        // 375291234567.
        assertTrue(shadowOf(confirmation).getMessage().toString().startsWith("Is 375291234567 your number?"));
        // Confirming registers the number at the StandIn server, which records a PIN in its
        // outbox, and then PinInputActivity is started for a result.
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        StandIn.waitFor(() -> shadowOf(numberScreen).peekNextStartedActivityForResult() != null);
        IntentForResult pinRequest = shadowOf(numberScreen).getNextStartedActivityForResult();
        assertEquals(PinInputActivity.class.getName(), pinRequest.intent.getComponent().getClassName());
        // The PIN is read from the server's outbox for this number, as a user would read it from
        // the message.
        int sentPin = standIn.sentPin("375291234567");

        PinInputActivity pinScreen = Robolectric.buildActivity(PinInputActivity.class, pinRequest.intent).setup().get();
        pinScreen.findViewById(R.id.btnConfirmPin).performClick();
        assertEquals("This field is required", ((EditText) pinScreen.findViewById(R.id.pinCode)).getError().toString());
        ((EditText) pinScreen.findViewById(R.id.pinCode)).setText(String.valueOf(sentPin));
        pinScreen.findViewById(R.id.btnConfirmPin).performClick();
        // A correct PIN closes the screen with RESULT_OK and leaves it saved for the next submit.
        assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
        assertEquals(Integer.valueOf(sentPin), PreferencesUtil.getPinCode(context));

        // Results are passed back by hand, innermost first: the PIN screen's OK makes the number
        // screen finish OK too, and that OK lets the form send the order.
        shadowOf(numberScreen).receiveResult(pinRequest.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(numberScreen).getResultCode());
        shadowOf(form).receiveResult(verification.intent, Activity.RESULT_OK, null);

        StandIn.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent submitted = shadowOf(form).getNextStartedActivity();
        assertEquals(RequestSubmittedActivity.class.getName(), submitted.getComponent().getClassName());
        // The server's answer carries a positive request id that the waiting screen is started
        // with.
        assertTrue(submitted.getIntExtra("requestId", 0) > 0);
        // Sending also stores the start address and point in the last_location table of the app
        // database.
        try (Cursor saved = new DatabaseHelper(context).getReadableDatabase()
                .rawQuery("SELECT address, latitude FROM last_location", null)) {
            assertTrue(saved.moveToFirst());
            assertEquals("Praspiekt Niezaliežnasci 4", saved.getString(0));
            assertEquals(53.8962, saved.getDouble(1), 1e-9);
        }
    }

    @Test
    public void otherTakesATypedCountryCode() {
        NumberVerificationActivity numberScreen = Robolectric.buildActivity(NumberVerificationActivity.class).setup().get();
        Spinner codes = (Spinner) numberScreen.findViewById(R.id.countryPhoneCode);
        // Choosing the last entry, Other, opens a dialog whose only view is the code box; the
        // looper is run so the dialog exists.
        codes.setSelection(codes.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = (EditText) shadowOf(dialog).getView();
        code.getText().append("1242");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The typed 1242 becomes the selected entry, shown with a plus.
        assertEquals("+1242", codes.getSelectedItem().toString());
    }

    @Test
    public void aWrongPinIsClearedAndTheNumberVerifiedAgain() throws Exception {
        int pin = standIn.register(context, "375", "291234567");
        // Saves a PIN one off from the one sent, so the server rejects it; 9999 wraps to 1000
        // instead of becoming 10000.
        PreferencesUtil.savePinCode(pin == 9999 ? 1000 : pin + 1, context);
        TaxiRequestActivity form = openForm();
        form.findViewById(R.id.btnSubmitRequest).performClick();

        // The rejection comes over the network, so the looper is run until verification is started
        // again.
        StandIn.waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        assertEquals(NumberVerificationActivity.class.getName(),
                shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The wrong PIN is removed, so the next submit cannot reuse it.
        assertNull(PreferencesUtil.getPinCode(context));
        assertEquals("Invalid PIN code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDestinationFoundBySearchIsPriced() throws Exception {
        TaxiRequestActivity form = openForm();
        assertEquals(View.GONE, form.findViewById(R.id.layout_car_class).getVisibility());
        form.findViewById(R.id.destinationAddress).performClick();
        IntentForResult search = shadowOf(form).getNextStartedActivityForResult();
        // Tapping the destination opens address search for a result with request code 17.
        assertEquals(17, search.requestCode);

        AddressSearchActivity searchScreen = Robolectric.buildActivity(AddressSearchActivity.class, search.intent).setup().get();
        ((EditText) searchScreen.findViewById(R.id.addressNo)).setText("5");
        ((EditText) searchScreen.findViewById(R.id.searchAddress)).setText("lien");
        ListView places = (ListView) searchScreen.findViewById(R.id.addressList);
        // The list fills from a server reply; "lien" matches one place at the StandIn server.
        StandIn.waitFor(() -> places.getCount() == 1);
        assertEquals("Vulica Lienina, Minsk", places.getItemAtPosition(0).toString());
        // Picking the place finishes the search screen with RESULT_OK and a result intent holding
        // the place.
        shadowOf(places).performItemClick(0);
        StandIn.waitFor(searchScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(searchScreen).getResultCode());

        shadowOf(form).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());
        assertEquals("Vulica Lienina, Minsk", text(form, R.id.destinationAddress));
        // The form got no start house number, so the comment holds only the destination part after
        // the separator.
        assertEquals("; B: 5", text(form, R.id.comment));
        // 0.68 km as the crow flies, 0.879 km by road: 2.5 + 0.6 per km
        StandIn.waitFor(() -> text(form, R.id.price).equals("3.03"));
        // The awaited price is 2.5 + 0.6 × 0.879 = 3.0274, shown to two places.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_price).getVisibility());
    }

    @Test
    public void aDestinationWithNoRouteCannotBePriced() {
        TaxiRequestActivity form = openForm();
        form.findViewById(R.id.destinationAddress).performClick();
        IntentForResult search = shadowOf(form).getNextStartedActivityForResult();
        // A hand-made result with the extras search returns: a name and a point the server has no
        // route to.
        shadowOf(form).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra("name", "Null Island").putExtra("latitude", 0.0).putExtra("longitude", 0.0));
        // Without a route the price row still shows, with a message in place of a price.
        assertEquals("Unable to calculate price", text(form, R.id.price));
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_price).getVisibility());
    }

    @Test
    public void aSearchWithNoMatchSaysSo() throws Exception {
        AddressSearchActivity searchScreen = Robolectric.buildActivity(AddressSearchActivity.class).setup().get();
        ((EditText) searchScreen.findViewById(R.id.searchAddress)).setText("narva");
        // The toast comes after the server's empty answer, so it is waited for.
        StandIn.waitFor(() -> "No matching places".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) searchScreen.findViewById(R.id.addressList)).getCount());
    }

    @Test
    public void pickupTimeMustBeInTheFuture() {
        TaxiRequestActivity form = openForm();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A time a day back is refused with a toast, and the field stays empty.
        pickTime(form, yesterday);
        assertEquals("The pickup time should be in the future", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.pickup_time));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        pickTime(form, tomorrow);
        // An accepted time is shown as day.month hour:minute.
        assertEquals(new SimpleDateFormat("dd.MM HH:mm").format(tomorrow.getTime()), text(form, R.id.pickup_time));
    }

    /**
     * Sets the date, then the time, through the two pickers the field opens; the looper is run
     * after the date so the time picker is shown.
     */
    private static void pickTime(TaxiRequestActivity form, Calendar time) {
        form.findViewById(R.id.pickup_time).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
