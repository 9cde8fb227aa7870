/*
 * Asks the platform Geocoder for at most one result at the point and returns that result's first
 * address line. No result or a null list gives null. An IOException, which the Geocoder throws
 * when its service can't be reached, is logged and also gives null.
 */
package ee.zalsalix.client.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * The platform's Geocoder: the first address line of the first result.
 */
public class GoogleGeocoder implements ReverseGeocoder {

    @Override
    public String getAddress(double latitude, double longitude, Context context) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            Log.e(GoogleGeocoder.class.getSimpleName(), "Geocoder failed", e);
            return null;
        }
    }
}
