package ee.zalsalix.client.geocoder;

import android.content.Context;

/**
 * Turns a point into an address line. Blocks on the network, so call it off the main thread.
 */
public interface ReverseGeocoder {
    /**
     * The address line of the point, or null when there is none or the service fails.
     */
    String getAddress(double latitude, double longitude, Context context);
}
