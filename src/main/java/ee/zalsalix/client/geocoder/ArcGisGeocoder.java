/*
 * Reverse-geocodes through a GET built from the arcgis_geocode_url setting, sent with
 * GooglePlacesUtil.performRequest, and picks one line from the reply's address object. A null
 * response, a missing address object, empty fields or bad JSON each give null.
 */
package ee.zalsalix.client.geocoder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ee.zalsalix.client.R;
import ee.zalsalix.client.address.GooglePlacesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ArcGIS World GeocodeServer's reverseGeocode: the address, else the matched address.
 */
public class ArcGisGeocoder implements ReverseGeocoder {

    @Override
    public String getAddress(double latitude, double longitude, Context context) {
        // The point goes longitude first: latitude 59.4 and longitude 24.7 give
        // location=24.7,59.4.
        String response = GooglePlacesUtil.performRequest(context.getString(R.string.arcgis_geocode_url)
                + "reverseGeocode?f=json&location=" + longitude + "," + latitude);
        if (response == null) {
            return null;
        }
        try {
            JSONObject address = new JSONObject(response).optJSONObject("address");
            if (address == null) {
                return null;
            }
            String line = address.optString("Address");
            // optString gives "" for a missing key, so an absent Address falls back to Match_addr.
            if (TextUtils.isEmpty(line)) {
                line = address.optString("Match_addr");
            }
            return TextUtils.isEmpty(line) ? null : line;
        } catch (JSONException e) {
            Log.e(ArcGisGeocoder.class.getSimpleName(), "Cannot process JSON results", e);
            return null;
        }
    }
}
