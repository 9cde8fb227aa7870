/*
 * Reverse-geocodes with a GET built from the nominatim_url setting, sent with
 * GooglePlacesUtil.performRequest, and builds one line from the JSON reply. A null response or bad
 * JSON gives null.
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
 * Nominatim's reverse geocoding: the road and house number, else the display name.
 */
public class OpenstreetGeocoder implements ReverseGeocoder {

    @Override
    public String getAddress(double latitude, double longitude, Context context) {
        String response = GooglePlacesUtil.performRequest(context.getString(R.string.nominatim_url)
                + "reverse?format=json&lat=" + latitude + "&lon=" + longitude);
        if (response == null) {
            return null;
        }
        try {
            JSONObject result = new JSONObject(response);
            JSONObject address = result.optJSONObject("address");
            // Without an address object road is "", so the display name is used instead.
            String road = address == null ? "" : address.optString("road");
            if (!TextUtils.isEmpty(road)) {
                String houseNumber = address.optString("house_number");
                // Road R with house number 5 gives "R 5"; with no house number it gives just "R".
                return TextUtils.isEmpty(houseNumber) ? road : road + " " + houseNumber;
            }
            String displayName = result.optString("display_name");
            return TextUtils.isEmpty(displayName) ? null : displayName;
        } catch (JSONException e) {
            Log.e(OpenstreetGeocoder.class.getSimpleName(), "Cannot process JSON results", e);
            return null;
        }
    }
}
