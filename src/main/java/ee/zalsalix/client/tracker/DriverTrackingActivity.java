/*
 * Reads the TakenRequest passed as the takenRequest extra and fills the driver, car and arrival
 * lines, each only when its data exists. A line without data keeps whatever the layout gives it.
 */
package ee.zalsalix.client.tracker;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import ee.zalsalix.client.R;
import ee.zalsalix.client.request.TakenRequest;
import ee.zalsalix.client.request.TaxiDriver;

/**
 * Shows who took the request: the driver, the car and the arrival time.
 */
public class DriverTrackingActivity extends ActionBarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_driver_tracking);

    TakenRequest takenRequest = (TakenRequest) getIntent().getSerializableExtra("takenRequest");
    TaxiDriver driver = takenRequest.getDriver();
    if (driver != null) {
      showLine(R.id.driver, R.string.driver_format, driver.getFormatted());
      if (driver.getCar() != null) {
        showLine(R.id.car, R.string.car_format, driver.getCar().getFormatted());
      }
    }
    if (takenRequest.getFormattedArrivalTime() != null) {
      showLine(R.id.arrivalTime, R.string.arrival_format, takenRequest.getFormattedArrivalTime());
    }
  }

  /**
   * getString puts value into the format resource's placeholder, so each format string given here
   * must take one string argument.
   */
  private void showLine(int viewId, int formatId, String value) {
    ((TextView) findViewById(viewId)).setText(getString(formatId, value));
  }
}
