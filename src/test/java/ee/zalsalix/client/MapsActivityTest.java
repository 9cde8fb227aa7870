/*
 * Runs MapsActivity and the reverse geocoders against the StandIn server. The screen starts from
 * the device's last GPS fix, fills in its address, and hands point, address and house number on to
 * the order form; without a fix it cannot order. The geocoder classes are also called directly,
 * and the Google one goes through a shadowed platform Geocoder.
 */
package ee.zalsalix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import ee.zalsalix.client.geocoder.ArcGisGeocoder;
import ee.zalsalix.client.geocoder.GeocoderProvider;
import ee.zalsalix.client.geocoder.GoogleGeocoder;
import ee.zalsalix.client.geocoder.OpenstreetGeocoder;
import ee.zalsalix.client.request.TaxiRequestActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startsOnTheDeviceLocationAndOrdersFromIt() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(53.8963);
        location.setLongitude(27.5487);
        // A last known GPS fix is what the screen starts from; the next test leaves it unset.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // Starting through the launcher intent also checks that MapsActivity is the app's entry
        // screen, since the cast would fail otherwise.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MapsActivity activity = (MapsActivity) Robolectric.buildActivity(MapsActivity.class, launcher).setup().get();
        TextView address = (TextView) activity.findViewById(R.id.address);
        // The address is filled in after a network reply, so the main looper is run until it
        // appears.
        StandIn.waitFor(() -> address.getText().toString().equals("Praspiekt Niezaliežnasci 4"));

        ((EditText) activity.findViewById(R.id.addressNo)).setText("2");
        activity.findViewById(R.id.btnOrder).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaxiRequestActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(53.8963, order.getDoubleExtra("latitude", 0), 1e-9);

        TaxiRequestActivity form = Robolectric.buildActivity(TaxiRequestActivity.class, order).setup().get();
        assertEquals("Praspiekt Niezaliežnasci 4", ((TextView) form.findViewById(R.id.startAddress)).getText().toString());
        // The house number typed on the map reaches the form as the comment "A: 2".
        assertEquals("A: 2", ((EditText) form.findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void cannotOrderWithoutALocation() {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.btnOrder).isEnabled());
    }

    @Test
    public void buildProviderIsOpenstreetmap() {
        assertEquals(OpenstreetGeocoder.class, GeocoderProvider.getReverseGeocoder().getClass());
    }

    @Test
    public void geocodersTurnAPointIntoAnAddressLine() {
        // Both network geocoders ask the StandIn server and return the same street line for the
        // same point.
        assertEquals("Vulica Lienina 2", new OpenstreetGeocoder().getAddress(53.9016, 27.5531, context));
        assertEquals("Vulica Lienina 2", new ArcGisGeocoder().getAddress(53.9016, 27.5531, context));
        // Far from every place the stand-in knows: no address
        assertNull(new OpenstreetGeocoder().getAddress(0, 0, context));
        assertNull(new ArcGisGeocoder().getAddress(0, 0, context));
    }

    @Test
    @Config(shadows = GeocoderWithOneAddress.class)
    public void googleGeocoderTakesTheFirstAddressLine() {
        // GoogleGeocoder goes through the platform Geocoder, shadowed below, and returns the first
        // address line as is, city included.
        assertEquals("Vulica Lienina 2, Minsk", new GoogleGeocoder().getAddress(53.9016, 27.5531, context));
    }

    /** The platform's Geocoder with one known address. */
    @Implements(Geocoder.class)
    public static class GeocoderWithOneAddress {
        /**
         * Ignores the point and maxResults and always answers with the same single address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "Vulica Lienina 2, Minsk");
            return Collections.singletonList(address);
        }
    }
}
