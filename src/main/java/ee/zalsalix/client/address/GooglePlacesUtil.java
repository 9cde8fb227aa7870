/*
 * Queries the Places web service over HTTP to turn typed text into address suggestions and a
 * chosen place id into coordinates. Both public lookups build a URL from the base-URL and key
 * string resources, fetch it through performRequest and parse the JSON reply with org.json.
 * performRequest returns null on any URL or I/O failure, and each caller turns that null into its
 * own fallback result.
 */
package ee.zalsalix.client.address;

import android.content.Context;
import android.util.Log;

import com.google.maps.model.LatLng;

import ee.zalsalix.client.BuildConfig;
import ee.zalsalix.client.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlacesUtil {

  // After the google_maps_api_url setting
  private static final String PLACES_API_BASE = "/maps/api/place";
  /**
   * Always sent as the autocomplete radius; the location it applies to is added only when a center
   * is given.
   */
  private static final int RADIUS = 100; // in meters

  /**
   * Returns one address per prediction that has at least one term. The list is empty when the
   * request fails and null when the reply cannot be parsed as expected.
   */
  public static ArrayList<Address> autocomplete(String input, LatLng center, Context context) {
    String url = context.getString(R.string.google_maps_api_url) + PLACES_API_BASE + "/autocomplete/json" +
            "?key=" + context.getString(R.string.google_maps_key);
    url += "&radius=" + RADIUS;
    if (center != null) {
      url += "&location=" + center.lat + "," + center.lng;
    }
    // BuildConfig.COUNTRY_CODE "BY" becomes components=country:by, which limits suggestions to
    // that country.
    url += "&components=country:" + BuildConfig.COUNTRY_CODE.toLowerCase();
    try {
      // The input is URL-encoded so that spaces and commas survive the query string. The placeId
      // in getPlaceLocation is appended as is.
      url += "&input=" + URLEncoder.encode(input, "utf8");
    } catch (UnsupportedEncodingException e) {
      // Should never happen because encoding is set
    }
    ArrayList<Address> resultList = null;
    String response = performRequest(url);
    if (response == null) {
      // Request failed, return an empty list
      resultList = new ArrayList<Address>();
    } else {
      try {
        // Create a JSON object hierarchy from the results
        JSONObject jsonObj = new JSONObject(response);
        JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
        // Extract the Place descriptions from the results
        resultList = new ArrayList<Address>(predsJsonArray.length());
        for (int i = 0; i < predsJsonArray.length(); i++) {
          JSONObject prediction = predsJsonArray.getJSONObject(i);
          JSONArray terms = prediction.getJSONArray("terms");
          GoogleAddress address = new GoogleAddress();
          // add city, if present
          if (terms.length() > 1) {
            JSONObject name = terms.getJSONObject(1);
            address.addTerm(name.getString("value"));
          }
          // add street name
          if (terms.length() > 0) {
            JSONObject name = terms.getJSONObject(0);
            address.addTerm(name.getString("value"));
            address.setPlaceId(prediction.getString("place_id"));
            resultList.add(address);
          }
        }
      } catch (JSONException e) {
        Log.e(GooglePlacesUtil.class.getSimpleName(), "Cannot process JSON results", e);
        // A missing key or a wrong type discards any partly built list and returns null.
        resultList = null;
      }
    }
    return resultList;
  }

  /**
   * Follows result.geometry.location in the details reply. Returns null if the request fails or
   * that path is missing.
   */
  public static LatLng getPlaceLocation(String placeId, Context context) {
    String url = context.getString(R.string.google_maps_api_url) + PLACES_API_BASE + "/details/json" +
            "?key=" + context.getString(R.string.google_maps_key) +
            "&placeid=" + placeId;
    String response = performRequest(url);
    if (response == null) {
      return null;
    }
    LatLng latLng = null;
    try {
      JSONObject jsonObj = new JSONObject(response);
      JSONObject location = jsonObj.getJSONObject("result")
              .getJSONObject("geometry")
              .getJSONObject("location");
      latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    } catch (JSONException e) {
      Log.e(GooglePlacesUtil.class.getSimpleName(), "Cannot process JSON results", e);
    }
    return latLng;
  }

  public static String performRequest(String url) {
    HttpURLConnection conn = null;
    StringBuilder jsonResults = new StringBuilder();
    try {
      URL placesUrl = new URL(url);
      conn = (HttpURLConnection) placesUrl.openConnection();
      // An HTTP error status also surfaces here, as an IOException from getInputStream, and so
      // gives null.
      InputStreamReader in = new InputStreamReader(conn.getInputStream());
      // Load the results into a StringBuilder
      int read;
      char[] buff = new char[1024];
      // Reads 1024-char chunks until end of stream and appends only the count actually read each
      // time.
      while ((read = in.read(buff)) != -1) {
        jsonResults.append(buff, 0, read);
      }
    } catch (MalformedURLException e) {
      Log.e(GooglePlacesUtil.class.getSimpleName(),
              "Error processing Places API URL", e);
      return null;
    } catch (IOException e) {
      Log.e(GooglePlacesUtil.class.getSimpleName(), "Error connecting to Places API", e);
      return null;
    } finally {
      // The connection is disconnected on success and on both failure paths.
      if (conn != null) {
        conn.disconnect();
      }
    }
    return jsonResults.toString();
  }
}
