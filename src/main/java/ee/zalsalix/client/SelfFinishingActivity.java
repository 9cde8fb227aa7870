package ee.zalsalix.client;

import android.app.Activity;
import android.os.Bundle;

/**
 * The notification's target: it finishes as it starts, so the app comes back as it was.
 */
public class SelfFinishingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
