/*
 * Reads the PIN the user types and stores it as an int through PreferencesUtil. It then closes
 * with RESULT_OK, so whoever started it for a result can go on; an empty field keeps the screen
 * open.
 */
package ee.zalsalix.client.verification;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import ee.zalsalix.client.R;
import ee.zalsalix.client.util.PreferencesUtil;

/**
 * Takes the PIN that the SMS brought, saves it and returns RESULT_OK.
 */
public class PinInputActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_input);

        findViewById(R.id.btnConfirmPin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText pinCodeView = (EditText) findViewById(R.id.pinCode);
                String pinCode = pinCodeView.getText().toString();
                // Empty input puts the required-field error on the box and focuses it, leaving the
                // screen open with no result set.
                if (TextUtils.isEmpty(pinCode)) {
                    pinCodeView.setError(getString(R.string.error_field_required));
                    pinCodeView.requestFocus();
                } else {
                    PreferencesUtil.savePinCode(Integer.parseInt(pinCode), PinInputActivity.this);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
