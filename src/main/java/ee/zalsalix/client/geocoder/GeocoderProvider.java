/*
 * Chooses the reverse geocoder by comparing BuildConfig.GEOCODE_PROVIDER with enum names.
 * OPENSTREETMAP and ARCGIS get their own classes, and any other value falls back to
 * GoogleGeocoder.
 */
package ee.zalsalix.client.geocoder;

import ee.zalsalix.client.BuildConfig;

public class GeocoderProvider {

    public static ReverseGeocoder getReverseGeocoder() {
        if (GeocodeProvider.OPENSTREETMAP.name().equals(BuildConfig.GEOCODE_PROVIDER)) {
            return new OpenstreetGeocoder();
        } else if (GeocodeProvider.ARCGIS.name().equals(BuildConfig.GEOCODE_PROVIDER)) {
            return new ArcGisGeocoder();
        }
        return new GoogleGeocoder();
    }

    private enum GeocodeProvider {
        GOOGLE, OPENSTREETMAP, ARCGIS
    }
}
