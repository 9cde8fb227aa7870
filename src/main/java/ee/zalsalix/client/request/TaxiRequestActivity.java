/*
 * Collects the details of a taxi order on one screen and sends it to the server. The origin comes
 * from the launching intent, the destination from an address search, the pickup time from a date
 * dialog followed by a time dialog, and the car class from a list dialog. Once both a destination
 * and a car class are known, the route distance is measured and a price is requested and shown.
 * Submitting first makes sure a PIN is stored, running number verification otherwise. A successful
 * order saves the origin locally and opens the confirmation screen, using fields that the dialogs
 * and results filled in earlier.
 */
package ee.zalsalix.client.request;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.maps.model.Distance;
import com.google.maps.model.LatLng;

import ee.zalsalix.client.BuildConfig;
import ee.zalsalix.client.R;
import ee.zalsalix.client.address.AddressSearchActivity;
import ee.zalsalix.client.address.AddressUtil;
import ee.zalsalix.client.address.CustomAddress;
import ee.zalsalix.client.common.ApiRequest;
import ee.zalsalix.client.common.ApiResponseListener;
import ee.zalsalix.client.database.DatabaseHelper;
import ee.zalsalix.client.distance.DistanceUtil;
import ee.zalsalix.client.price.CalculatePriceRequest;
import ee.zalsalix.client.price.CalculatePriceResponse;
import ee.zalsalix.client.util.PreferencesUtil;
import ee.zalsalix.client.util.error.ApiError;
import ee.zalsalix.client.util.error.ErrorResponseUtil;
import ee.zalsalix.client.verification.NumberVerificationActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fields below are set piecemeal by dialog listeners and activity results, so pickupTime,
 * destinationAddress and selectedCarClass may still be null when calculatePrice or prepareRequest
 * run; calculatePrice checks the last two itself.
 */
public class TaxiRequestActivity extends ActionBarActivity {
    /**
     * Has no year, so a pickup at 14:30 on 5 March is shown as "05.03 14:30".
     */
    private final String DATE_FORMAT_PICKUP_TIME = "dd.MM HH:mm";

    /**
     * Origin coordinates from the launching intent, 0 when the extra is missing; they are the
     * start point for both the price request and the order.
     */
    private double latitude;
    private double longitude;

    /**
     * Null until the user confirms a time that is not in the past, and sent as null in that case.
     */
    private Date pickupTime;
    private DestinationAddress destinationAddress;
    /**
     * Kilometres from the last price calculation; it is reset to 0 whenever the distance lookup
     * returns null, even if an earlier lookup succeeded.
     */
    private double distanceInKm;
    /**
     * The exact "; B: ..." suffix last appended to the comment field, kept so the next destination
     * can remove it by text replacement.
     */
    private String destinationComment;

    /**
     * Built once in initCarClassView; its first entry becomes the default selection.
     */
    private List<CarClass> enabledCarClasses;
    private CarClass selectedCarClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_request);

        // Fill comment with addressNo (from intent)
        if (getIntent().hasExtra("customAddress")) {
            CustomAddress customAddress = (CustomAddress) getIntent().getSerializableExtra("customAddress");
            String addressNo = customAddress == null ? null : customAddress.getAddress();
            if (!TextUtils.isEmpty(addressNo)) {
                EditText commentView = (EditText) findViewById(R.id.comment);
                commentView.setText("A: " + addressNo);
            }
        }

        // Retrieve lat-lng
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);

        View submitButton = findViewById(R.id.btnSubmitRequest);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Number verification is required
                Integer pinCode = PreferencesUtil.getPinCode(TaxiRequestActivity.this);
                // With a null PIN the order is sent later from onActivityResult once verification
                // returns RESULT_OK, so submitOrder runs only after a PIN has been stored on this
                // path.
                if (pinCode == null) {
                    // Pin-code is not available - verify the number first
                    startNumberVerificationActivity();
                    // We'll continue in onActivityResult()
                } else {
                    submitOrder();
                }
            }
        });

        TextView startAddress = (TextView) findViewById(R.id.startAddress);
        startAddress.setText(getIntent().getStringExtra("startAddress"));

        initDestinationAddressView();

        initPickupTimeView();

        initCarClassView();
    }

    /**
     * Uses PIN_REQUEST_ACTION_CODE so onActivityResult can tell this result apart from the
     * destination search (code 17); it is started both from the submit button and after the server
     * rejects the PIN.
     */
    private void startNumberVerificationActivity() {
        Intent intent = new Intent(TaxiRequestActivity.this, NumberVerificationActivity.class);
        startActivityForResult(intent, NumberVerificationActivity.PIN_REQUEST_ACTION_CODE);
    }

    private void initDestinationAddressView() {
        View destinationAddressView = findViewById(R.id.destinationAddress);
        destinationAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDestinationAddress();
            }
        });
    }

    private void initPickupTimeView() {
        final TextView pickupTimeView = (TextView) findViewById(R.id.pickup_time);
        pickupTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the previously chosen time, or on now plus 30 minutes the
                // first time; at 23:50 that default lands on the next day at 00:20.
                final Calendar cldr = Calendar.getInstance();
                if (pickupTime == null) {
                    cldr.setTime(new Date());
                    cldr.add(Calendar.MINUTE, 30);
                } else {
                    cldr.setTime(pickupTime);
                }

                DatePickerDialog picker = new DatePickerDialog(TaxiRequestActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                    // The flag belongs to this listener, and a new listener is made on each tap,
                    // so each opened picker leads to at most one time dialog.
                    boolean dateSet = false; // This onDateSet() called twice!
                    // Captured when the picker is created, not when a time is chosen, so the
                    // future check compares against the moment the dialogs were opened.
                    Date now = new Date();
                    Calendar cal = Calendar.getInstance();

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        if (dateSet) {
                            return;
                        } else {
                            dateSet = true;
                        }

                        // Starting from now keeps its seconds and milliseconds; if now is 10:15:42
                        // and the user picks today at 10:15, the result is 10:15:42, which is not
                        // before now and is accepted.
                        cal.setTime(now);
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DATE, day);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(TaxiRequestActivity.this,
                                new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                cal.set(Calendar.HOUR_OF_DAY, hour);
                                cal.set(Calendar.MINUTE, minute);

                                // A past choice only shows a toast; pickupTime and the label keep
                                // their previous values and the user must tap again.
                                if (cal.getTime().before(now)) {
                                    Toast.makeText(TaxiRequestActivity.this,
                                            getString(R.string.error_date_should_be_in_future),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    pickupTime = cal.getTime();
                                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PICKUP_TIME);
                                    pickupTimeView.setText(sdf.format(pickupTime));
                                }
                            }
                        }, cldr.get(Calendar.HOUR_OF_DAY), cldr.get(Calendar.MINUTE), true);
                        timePickerDialog.show();
                    }
                }, cldr.get(Calendar.YEAR), cldr.get(Calendar.MONTH), cldr.get(Calendar.DAY_OF_MONTH));
                picker.show();
            }
        });
    }

    private void initCarClassView() {
        final TextView carClassView = (TextView) findViewById(R.id.car_class);
        enabledCarClasses = getEnabledCarClasses();
        // With no enabled class, selectedCarClass stays null, the row is left as laid out, and
        // calculatePrice never sends a request.
        if (!enabledCarClasses.isEmpty()) {
            selectedCarClass = enabledCarClasses.get(0);
            // Show Car Class if and only if several Classes (types) are available
            if (enabledCarClasses.size() == 1) {
                findViewById(R.id.layout_car_class).setVisibility(View.GONE);

            } else {
                // Car class view
                carClassView.setText(selectedCarClass.getName());
                carClassView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TaxiRequestActivity.this);
                        builder.setTitle(getString(R.string.select_car_class))
                                .setItems(getCarClassNames(enabledCarClasses), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int idx) {
                                selectedCarClass = enabledCarClasses.get(idx);
                                carClassView.setText(selectedCarClass.getName());
                                // Changing the class reprices at once, but calculatePrice returns
                                // early until a destination has been chosen.
                                calculatePrice();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        }
    }

    private List<CarClass> getEnabledCarClasses() {
        // Ids are 1-based positions in this resource array, so id 2 maps to allCarClasses[1].
        String[] allCarClasses = getResources().getStringArray(R.array.car_classes);
        List<CarClass> result = new ArrayList<>();
        // The build's comma-separated ids; a single id (as in this build) hides the car class row.
        String[] enabledClassIds = BuildConfig.ENABLED_CAR_CLASSES.split(",");
        for (String enabledClassId : enabledClassIds) {
            try {
                // An entry that does not parse, such as "x", is logged and skipped, so the list
                // can be shorter than the configured string.
                Integer classId = Integer.valueOf(enabledClassId);
                result.add(new CarClass(classId, allCarClasses[classId - 1]));
            } catch (NumberFormatException nfe) {
                Log.e(TaxiRequestActivity.class.getSimpleName(), enabledClassId + " is not a number!", nfe);
            }
        }

        return result;
    }

    private String[] getCarClassNames(List<CarClass> carClasses) {
        List<String> result = new ArrayList<>();
        for (CarClass carClass : carClasses) {
            result.add(carClass.getName());
        }

        // Keeps the order of carClasses, so the dialog item index idx equals the list index used
        // in the click handler.
        return result.toArray(new String[]{});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PIN_REQUEST_ACTION_CODE is the number verification started from the submit button or
        // after an invalid PIN; returning OK resubmits the order automatically.
        if (requestCode == NumberVerificationActivity.PIN_REQUEST_ACTION_CODE && resultCode == RESULT_OK) {
            // New pin-code saved, we can submit the order now
            submitOrder();
        } else if (requestCode == 17 && resultCode == RESULT_OK) {
            TextView destinationAddressView = (TextView) findViewById(R.id.destinationAddress);
            // An earlier destination's "; B: " part is taken out; the "A: " prefix is only set once
            // in onCreate.
            EditText commentView = (EditText) findViewById(R.id.comment);
            if (destinationComment != null) {
                // replace removes every occurrence of the old suffix; with the comment "A: 5; B:
                // 12" and a new destination number 7, the field becomes "A: 5; B: 7".
                commentView.setText(commentView.getText().toString().replace(destinationComment, ""));
                destinationComment = null;
            }
            // Fill comment with addressNo (from intent)
            if (data.hasExtra("customAddress")) {
                CustomAddress customAddress = (CustomAddress) data.getSerializableExtra("customAddress");
                String addressNo = customAddress == null ? null : customAddress.getAddress();
                if (!TextUtils.isEmpty(addressNo)) {
                    // When the new destination has no address number, destinationComment stays
                    // null and nothing is appended.
                    destinationComment = "; B: " + addressNo;
                    commentView.getText().append(destinationComment);
                }
            }
            // Retrieve Destination Address
            String adrsName = data.getStringExtra("name");
            String fullAddress = data.getStringExtra("address");
            destinationAddressView.setText(AddressUtil.getFullAddress(adrsName, fullAddress, ", "));
            // Coordinates default to 0 when missing; the previous destination object is replaced,
            // not merged.
            destinationAddress = new DestinationAddress(adrsName, fullAddress,
                    data.getDoubleExtra("latitude", 0),
                    data.getDoubleExtra("longitude", 0));

            // Each new destination triggers a fresh price calculation with the current car class.
            calculatePrice();
        }
    }

    private void calculatePrice() {
        if (selectedCarClass == null || destinationAddress == null) {
            return;
        }
        // The dialog cannot be cancelled, so every branch below dismisses it: directly when the
        // distance is null, otherwise in one of the two Volley callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(TaxiRequestActivity.this);
        progressDialog.setTitle(R.string.calculating_price);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // These google-maps model points serve both for measuring the distance and as the route
        // points of the price request.
        LatLng startLatLng = new LatLng(latitude, longitude);
        LatLng endLatLng = new LatLng(destinationAddress.latitude, destinationAddress.longitude);
        // Calculate distance between the start and end points
        Distance distance = DistanceUtil.getDistance(startLatLng, endLatLng, this);

        // A null distance means the route could not be measured
        if (distance == null) {
            distanceInKm = 0;
            progressDialog.dismiss();
            findViewById(R.id.layout_price).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_price_separator).setVisibility(View.VISIBLE);
            TextView priceView = (TextView) findViewById(R.id.price);
            priceView.setText(R.string.unable_to_calculate_price);
        } else {
            // inMeters is a whole number of metres; dividing by 1000.0 keeps the fraction, so 2500
            // m gives 2.5 km instead of the 2 that integer division would give.
            distanceInKm = distance.inMeters / 1000.0;
            // A new Volley queue is created per call rather than shared, and stopped once answered.
            final RequestQueue queue = Volley.newRequestQueue(this);
            CalculatePriceRequest calculatePriceRequest = new CalculatePriceRequest(distanceInKm, this);
            // Route points are added start first, then end, in the same order as the distance just
            // measured.
            calculatePriceRequest.setCarClassId(selectedCarClass.getId());
            calculatePriceRequest.addRoutePoint(startLatLng)
                    .addRoutePoint(endLatLng);
            ApiRequest apiRequest = new ApiRequest(calculatePriceRequest, this,
                    new ApiResponseListener<CalculatePriceResponse>() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    queue.stop();
                    // Whatever handleError reports, the price row is still shown with the
                    // unable-to-calculate text.
                    ErrorResponseUtil.handleError(volleyError, TaxiRequestActivity.this);
                    findViewById(R.id.layout_price).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_price_separator).setVisibility(View.VISIBLE);
                    TextView priceView = (TextView) findViewById(R.id.price);
                    priceView.setText(R.string.unable_to_calculate_price);
                    // Dismiss the progress popup dialog
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(CalculatePriceResponse response) {
                    queue.stop();
                    // Dismiss the progress popup dialog
                    progressDialog.dismiss();
                    // Show Price view
                    Double totalPrice = response.getTotalPrice();
                    View layoutPrice = findViewById(R.id.layout_price);
                    layoutPrice.setVisibility(View.VISIBLE);
                    View layoutPriceSeparator = findViewById(R.id.layout_price_separator);
                    layoutPriceSeparator.setVisibility(View.VISIBLE);
                    // Set totalPrice value or error message
                    TextView priceView = (TextView) findViewById(R.id.price);
                    // A response without a total is shown the same way as a failed request; a
                    // total of 7.5 appears through Double.toString as "7.5", with no currency or
                    // fixed decimals.
                    priceView.setText(totalPrice == null
                            ? getString(R.string.unable_to_calculate_price)
                            : totalPrice.toString());
                }
            });

            queue.add(apiRequest);
        }
    }

    private void searchDestinationAddress() {
        Intent intent = new Intent(this, AddressSearchActivity.class);
        // Put origin's LatLng
        intent.putExtra("latitude", getIntent().getDoubleExtra("latitude", 0));
        intent.putExtra("longitude", getIntent().getDoubleExtra("longitude", 0));
        // Hide Foursquare's nearest venues
        intent.putExtra("hideFoursquareNearestVenues", true);
        // 17 is matched in onActivityResult to route the chosen address back into the form.
        startActivityForResult(intent, 17);
    }

    /**
     * The submit button stays disabled while a request is pending; only the error path enables it
     * again, while success moves on to the confirmation screen.
     */
    private void submitOrder() {
        // Disable the Submit button on form and display the progress dialog
        findViewById(R.id.btnSubmitRequest).setEnabled(false);
        final ProgressDialog progressDialog = new ProgressDialog(TaxiRequestActivity.this);
        progressDialog.setTitle(R.string.submitting_request);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        final RequestQueue queue = Volley.newRequestQueue(this);
        // Built before the request is queued so onResponse can save the same start point that was
        // sent.
        final TaxiRequest taxiRequest = prepareRequest();
        ApiRequest apiRequest = new ApiRequest(taxiRequest, this,
                new ApiResponseListener<TaxiRequestResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                queue.stop();
                progressDialog.dismiss();
                findViewById(R.id.btnSubmitRequest).setEnabled(true);
                ApiError apiError = ErrorResponseUtil.handleError(volleyError, TaxiRequestActivity.this);
                // Only an invalid PIN restarts verification, and a RESULT_OK from it resubmits
                // through onActivityResult; after other errors the user must press submit again.
                if (apiError == ApiError.INVALID_PIN) {
                    // Bad PIN code entered, remove it from the Preferences
                    PreferencesUtil.removePinCode(TaxiRequestActivity.this);
                    // And verify the number again
                    startNumberVerificationActivity();
                }
            }

            @Override
            public void onResponse(TaxiRequestResponse response) {
                queue.stop();
                progressDialog.dismiss();
                // Save origin's location
                saveLocation(taxiRequest);

                Toast.makeText(TaxiRequestActivity.this, R.string.request_submitted, Toast.LENGTH_LONG).show();

                Intent intent = new Intent(TaxiRequestActivity.this, RequestSubmittedActivity.class);
                // The origin is passed as a Play Services LatLng, not the google-maps model LatLng
                // used for routing.
                intent.putExtra("requestId", response.getTaxiRequestId());
                intent.putExtra("requestLocation", new com.google.android.gms.maps.model.LatLng(
                        latitude, longitude));
                startActivity(intent);
            }
        });

        queue.add(apiRequest);
    }

    /**
     * Called from the success callback before the confirmation screen opens, so an exception from
     * the insert stops that callback there.
     */
    private void saveLocation(TaxiRequest taxiRequest) {
        // Opens a new helper and database on each call and closes the database after the single
        // insert.
        SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("latitude", taxiRequest.getStartLatitude());
        values.put("longitude", taxiRequest.getStartLongitude());
        values.put("address", taxiRequest.getStartAddressLine1());
        // Milliseconds since the epoch, recording when the order succeeded.
        values.put("added_on", new Date().getTime());

        // insertOrThrow raises SQLException on failure instead of returning -1 as insert does.
        db.insertOrThrow("last_location", null, values);

        db.close();
    }

    private TaxiRequest prepareRequest() {
        // The start address text, coordinates, time, class and free comment, including any "A: "
        // and "; B: " parts, all go into one request.
        String start = getIntent().getStringExtra("startAddress");
        TaxiRequest taxiRequest = new TaxiRequest(start, latitude, longitude, this);
        taxiRequest.setPickupTime(pickupTime);
        // Relies on a selected class; initCarClassView preselects the first enabled class when
        // there is one.
        taxiRequest.setCarClassId(selectedCarClass.getId());

        EditText commentView = (EditText) findViewById(R.id.comment);
        taxiRequest.setComment(commentView.getText().toString());

        // Without a destination the order carries no stop point and no distance.
        if (destinationAddress != null) {
            String fullAddress = AddressUtil.getFullAddress(
                    destinationAddress.name, destinationAddress.address, ", ");
            taxiRequest.addStopPoint(fullAddress,
                    destinationAddress.latitude, destinationAddress.longitude);
            // If the distance lookup failed, this is 0.
            taxiRequest.setDistance(distanceInKm);
        }

        return taxiRequest;
    }

    /**
     * Class containing data about destination address entered by user.
     */
    private class DestinationAddress {

        /**
         * The search result's name and address are kept apart; AddressUtil joins them with ", "
         * both for the label and for the stop point sent in the order.
         */
        private String name;
        private String address;
        /**
         * Filled from getDoubleExtra, which returns a primitive, so these boxed values are never
         * null here when calculatePrice and prepareRequest unbox them.
         */
        private Double latitude;
        private Double longitude;

        private DestinationAddress(String name, String address, Double latitude, Double longitude) {
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
