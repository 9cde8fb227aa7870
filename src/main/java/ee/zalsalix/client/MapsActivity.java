/*
 * Finds the device's position once, turns it into an address line and lets the user order a taxi
 * from there. onCreate takes the first cached fix among the enabled providers, or else registers
 * for updates on each of them. onLocationChanged keeps only the first fix, stops updates and
 * reverse-geocodes on a new thread. showAddress then runs back on the main thread, stores the line
 * and enables the order button. orderTaxi hands the stored point, the line and an optional house
 * number to TaxiRequestActivity.
 */
package ee.zalsalix.client;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ee.zalsalix.client.address.CustomAddress;
import ee.zalsalix.client.geocoder.GeocoderProvider;
import ee.zalsalix.client.request.TaxiRequestActivity;

/**
 * The home screen: the address of the device's location and a button that orders a taxi there.
 */
public class MapsActivity extends ActionBarActivity implements LocationListener {
    private LocationManager locationManager;
    private Location location;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        findViewById(R.id.btnOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderTaxi();
            }
        });

        // The last known fix, or else the next one that any enabled provider reports
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers; the first one holding a cached fix
        // wins, and the return skips the registration below.
        for (String provider : locationManager.getProviders(true)) {
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                onLocationChanged(lastKnown);
                return;
            }
        }
        for (String provider : locationManager.getProviders(true)) {
            // Zero time and zero distance ask for every update, and several providers can report,
            // so onLocationChanged ignores all but the first fix.
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    @Override
    public void onLocationChanged(final Location newLocation) {
        // location is set only once; any later fix from any provider is dropped here, so the shown
        // address and the ordered point stay the same.
        if (location != null) {
            return;
        }
        location = newLocation;
        locationManager.removeUpdates(this);
        // The geocoders block on the network
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String foundAddress = GeocoderProvider.getReverseGeocoder()
                        .getAddress(newLocation.getLatitude(), newLocation.getLongitude(), MapsActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAddress(foundAddress);
                    }
                });
            }
        }).start();
    }

    private void showAddress(String foundAddress) {
        address = foundAddress;
        TextView addressView = (TextView) findViewById(R.id.address);
        // A null line shows the not-found text but still enables ordering, so startAddress can
        // reach TaxiRequestActivity as null.
        addressView.setText(address == null ? getString(R.string.address_not_found) : address);
        findViewById(R.id.btnOrder).setEnabled(true);
    }

    private void orderTaxi() {
        Intent intent = new Intent(this, TaxiRequestActivity.class);
        intent.putExtra("latitude", location.getLatitude());
        intent.putExtra("longitude", location.getLongitude());
        intent.putExtra("startAddress", address);
        // The input is trimmed, and a blank field adds no customAddress extra.
        String addressNo = ((EditText) findViewById(R.id.addressNo)).getText().toString().trim();
        if (!addressNo.isEmpty()) {
            intent.putExtra("customAddress", new CustomAddress(addressNo));
        }
        startActivity(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        // This also covers the case where no fix ever came and updates are still registered.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
