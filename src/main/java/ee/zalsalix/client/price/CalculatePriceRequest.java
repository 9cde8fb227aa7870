/*
 * Body for the price/calculate call, answered with CalculatePriceResponse. The shared Gson sends
 * its private fields in upper camel case, such as ClientId, Distance and RoutePoints. The client
 * id comes from saved preferences and the company id from the build. Gson leaves out null fields,
 * so CarClassId appears only once it has been set.
 */
package ee.zalsalix.client.price;

import android.content.Context;

import com.google.maps.model.LatLng;

import ee.zalsalix.client.BuildConfig;
import ee.zalsalix.client.common.ApiRequestBody;
import ee.zalsalix.client.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server to price a route of the given length for a car class.
 */
public class CalculatePriceRequest implements ApiRequestBody<CalculatePriceResponse> {
    private final Integer companyId = BuildConfig.COMPANY_ID;
    private final Integer clientId;
    private final double distance;
    private Integer carClassId;
    private final List<LatLng> routePoints = new ArrayList<>();

    public CalculatePriceRequest(double distanceInKm, Context context) {
        this.distance = distanceInKm;
        this.clientId = PreferencesUtil.getClientId(context);
    }

    public void setCarClassId(Integer carClassId) {
        this.carClassId = carClassId;
    }

    /**
     * Returns this so calls can be chained; the points are sent in the order they were added.
     */
    public CalculatePriceRequest addRoutePoint(LatLng point) {
        routePoints.add(point);
        return this;
    }

    @Override
    public String getPath() {
        return "price/calculate";
    }

    @Override
    public Class<CalculatePriceResponse> getResponseClass() {
        return CalculatePriceResponse.class;
    }
}
