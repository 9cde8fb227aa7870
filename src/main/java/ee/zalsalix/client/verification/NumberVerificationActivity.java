/*
 * Collects a country phone code and a local number, confirms the joined number with the user, and
 * requests a PIN from the API. The flow runs from onCreate to the continue button, then
 * validation, a confirmation dialog, and a Volley PIN request. On success the request saves the
 * client id and GUID and opens PinInputActivity. The continue button stays disabled from
 * confirmation until the user declines or cancels or the request finishes, which blocks a second
 * submission while one is pending. Whatever result PinInputActivity returns becomes this
 * activity's result before it finishes.
 */
package ee.zalsalix.client.verification;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import ee.zalsalix.client.BuildConfig;
import ee.zalsalix.client.R;
import ee.zalsalix.client.common.ApiRequest;
import ee.zalsalix.client.common.ApiResponseListener;
import ee.zalsalix.client.util.PreferencesUtil;
import ee.zalsalix.client.util.error.ErrorResponseUtil;
import ee.zalsalix.client.verification.phonecode.CountryPhoneCode;
import ee.zalsalix.client.verification.phonecode.CountryPhoneCodeProvider;
import ee.zalsalix.client.verification.phonecode.CustomCountryPhoneCode;
import ee.zalsalix.client.verification.phonecode.OtherCountryPhoneCode;

import java.text.MessageFormat;
import java.util.List;

public class NumberVerificationActivity extends ActionBarActivity {
    /**
     * Request code used for PinInputActivity; onActivityResult does not check it, so any returned
     * result ends this activity.
     */
    public static final int PIN_REQUEST_ACTION_CODE = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_verification);

        populateCountryPhoneCodeSpinner();
        addContinueButtonListener();
    }


    private void populateCountryPhoneCodeSpinner() {
        Spinner countryPhoneCode = (Spinner) findViewById(R.id.countryPhoneCode);
        // Entries are added one by one in provider order, so spinner positions match the list
        // indices that getCurrentCountryIndex counts.
        ArrayAdapter<CountryPhoneCode> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);

        List<CountryPhoneCode> phoneCodes = CountryPhoneCodeProvider.getPhoneCodes(this);
        for (CountryPhoneCode phoneCode : phoneCodes) {
            adapter.add(phoneCode);
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        countryPhoneCode.setAdapter(adapter);
        countryPhoneCode.setSelection(getCurrentCountryIndex(phoneCodes));
        // Picking an OtherCountryPhoneCode entry opens a prompt for a custom code, which is added
        // to this same adapter.
        countryPhoneCode.setOnItemSelectedListener(new CountryCodeSelectListener(countryPhoneCode, adapter));
    }

    /**
     * Preselects the entry of the build's country (BuildConfig.COUNTRY_CODE), or the first entry
     * when none matches.
     */
    private int getCurrentCountryIndex(List<CountryPhoneCode> phoneCodes) {
        int idx = 0;
        for (CountryPhoneCode phoneCode : phoneCodes) {
            if (BuildConfig.COUNTRY_CODE.equals(phoneCode.getCountryCode())) {
                return idx;
            }

            idx++;
        }

        return 0;
    }

    /**
     * Watches the country spinner and, when the OtherCountryPhoneCode entry is picked, asks for a
     * code and appends it as a new selected entry. It keeps the spinner and adapter so that it can
     * add and select that entry.
     */
    private class CountryCodeSelectListener implements AdapterView.OnItemSelectedListener {
        private final Spinner spinner;
        private final ArrayAdapter<CountryPhoneCode> adapter;

        public CountryCodeSelectListener(Spinner spinner, ArrayAdapter<CountryPhoneCode> adapter) {
            this.spinner = spinner;
            this.adapter = adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Object selectedItem = parent.getItemAtPosition(position);
            // Regular entries need no action here; their value is read from the spinner when
            // continue is pressed.
            if (selectedItem instanceof OtherCountryPhoneCode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NumberVerificationActivity.this);

                builder.setTitle(getString(R.string.provide_country_phone_code));

                final EditText input = new EditText(NumberVerificationActivity.this);

                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // Prefilled with '+' and the cursor placed after it, so the user only types
                // digits.
                input.setText("+");
                input.setSelection(1,1);

                builder.setView(input);

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addCustomCode(input);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves the other entry selected, and requestVerificationSms
                        // rejects it until a real code is chosen.
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        }

        private void addCustomCode(EditText input) {
            // Trims the dialog text and records whether a leading '+' was typed: '+372' gives 372
            // with plusMandatory true, and '372' gives 372 with it false.
            String newCodeValue = input.getText().toString().trim();

            boolean plusMandatory = false;
            if (newCodeValue.startsWith("+")) {
                newCodeValue = newCodeValue.substring(1);
                plusMandatory = true;
            }

            int newCode;
            try {
                newCode = Integer.parseInt(newCodeValue);
            }
            catch (NumberFormatException e) {
                // Non-numeric input, such as '+' alone or '37a', adds nothing and leaves the other
                // entry selected.
                return;
            }

            CustomCountryPhoneCode customCountryPhoneCode = new CustomCountryPhoneCode(newCode);
            adapter.add(customCountryPhoneCode.plusMandatory(plusMandatory));
            // Selects the added entry by looking up the constructed instance in the adapter.
            spinner.setSelection(adapter.getPosition(customCountryPhoneCode));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            //do nothing
        }
    }

    private void addContinueButtonListener() {
        Button btnContinue = (Button) findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationSms();
            }
        });
    }

    /**
     * Validates in order and stops at the first failure, flagging and focusing only that field;
     * confirmation starts only when every check passes.
     */
    private void requestVerificationSms() {
        final Spinner sCountryPhoneCode = (Spinner) findViewById(R.id.countryPhoneCode);
        final EditText etClientPhoneNumber = (EditText) findViewById(R.id.clientPhoneNumber);

        CountryPhoneCode countryPhoneCode = (CountryPhoneCode) sCountryPhoneCode.getSelectedItem();
        String clientPhoneNumber = etClientPhoneNumber.getText().toString();

        View requestFocus = null;
        if (countryPhoneCode == null || countryPhoneCode instanceof OtherCountryPhoneCode) {
            ((TextView) sCountryPhoneCode.getSelectedView()).setError(getString(R.string.error_field_required));
            requestFocus = sCountryPhoneCode;
        }
        else if (TextUtils.isEmpty(clientPhoneNumber)) {
            etClientPhoneNumber.setError(getString(R.string.error_field_required));
            requestFocus = etClientPhoneNumber;
        }
        else if (!TextUtils.isDigitsOnly(clientPhoneNumber) || clientPhoneNumber.length() < 5) {
            etClientPhoneNumber.setError(getString(R.string.error_invalid_phone_number));
            requestFocus = etClientPhoneNumber;
        }

        if (requestFocus != null) {
            requestFocus.requestFocus();
        }
        else {
            confirmNumberAndRequestPin(countryPhoneCode, clientPhoneNumber);
        }
    }

    private void confirmNumberAndRequestPin(CountryPhoneCode countryPhoneCode, final String clientPhoneNumber) {
        final Button continueButton = (Button) findViewById(R.id.btnContinue);
        // Stays disabled until the confirmation dialog is declined or cancelled or the PIN request
        // finishes, which blocks a second submission.
        continueButton.setEnabled(false);

        String phoneCode = countryPhoneCode.getPhoneCode();

        showPhoneNumberConfirmationDialog(phoneCode, clientPhoneNumber);
    }

    private void showPhoneNumberConfirmationDialog(final String phoneCode, final String clientPhoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_check_number);
        // Shows the code and number joined with no separator, the same string that is saved and
        // sent.
        builder.setMessage(MessageFormat.format(getString(R.string.msg_is_number_correct), phoneCode + clientPhoneNumber))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On yes the button stays disabled; requestPin's callbacks re-enable it.
                        requestPin(clientPhoneNumber, phoneCode);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Button btnContinue = (Button) findViewById(R.id.btnContinue);
                        btnContinue.setEnabled(true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        findViewById(R.id.btnContinue).setEnabled(true);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void requestPin(final String clientPhoneNumber, String phoneCode) {
        // The phone is saved before the request is sent, so it stays stored even when the request
        // fails.
        PreferencesUtil.savePhone(phoneCode, clientPhoneNumber, this);
        PinRequest request = new PinRequest(BuildConfig.COMPANY_ID, (phoneCode + clientPhoneNumber));

        final ProgressDialog loader = new ProgressDialog(NumberVerificationActivity.this);
        loader.setTitle(R.string.title_requesting_pin);
        loader.setMessage(getString(R.string.please_wait));
        // Not cancelable, so the user waits until one of the callbacks dismisses it.
        loader.setCancelable(false);
        loader.setIndeterminate(true);
        loader.show();

        // A new queue is made for each request; each callback stops it once it has delivered its
        // single result.
        final RequestQueue queue = Volley.newRequestQueue(this);
        ApiRequest<PinResponse> pinRequest = new ApiRequest<>(request, this, new ApiResponseListener<PinResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                ErrorResponseUtil.handleError(error, NumberVerificationActivity.this);
                loader.dismiss();

                findViewById(R.id.btnContinue).setEnabled(true);
            }

            @Override
            public void onResponse(PinResponse response) {
                queue.stop();
                // Client id and GUID are committed before PinInputActivity starts.
                PreferencesUtil.saveClientId(response.getId(), NumberVerificationActivity.this);
                PreferencesUtil.saveClientGuid(response.getUserGuid(), NumberVerificationActivity.this);

                Intent pinInputActivity = new Intent(NumberVerificationActivity.this, PinInputActivity.class);
                startActivityForResult(pinInputActivity, PIN_REQUEST_ACTION_CODE);

                loader.dismiss();

                findViewById(R.id.btnContinue).setEnabled(true);
            }
        });
        queue.add(pinRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, including cancel, is forwarded to the caller, and this activity closes
        // whatever requestCode arrived.
        setResult(resultCode);
        finish();
    }
}
