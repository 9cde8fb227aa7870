/*
 * Body for the request/submit call, answered with TaxiRequestResponse. Gson sends every private
 * field in upper camel case, such as StartAddressLine1, PinCode and StopPoints. It leaves out null
 * fields, so pickupTime, carClassId and comment appear only once set. The constructor reads the
 * client id, phone number and PIN from preferences at that moment, so later changes to the saved
 * values don't reach an object already built.
 */
package ee.zalsalix.client.request;

import android.content.Context;

import ee.zalsalix.client.BuildConfig;
import ee.zalsalix.client.common.ApiRequestBody;
import ee.zalsalix.client.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The order: who sends it (client id, phone and PIN as saved), where from, when, and where to.
 */
public class TaxiRequest implements ApiRequestBody<TaxiRequestResponse> {
    private final Integer companyId = BuildConfig.COMPANY_ID;
    private final Integer clientId;
    private final String phoneNumber;
    private final Integer pinCode;
    private final String startAddressLine1;
    private final double startLatitude;
    private final double startLongitude;
    /**
     * Sent in the shared Gson's format yyyy-MM-dd'T'HH:mm:ss, which carries no time zone.
     */
    private Date pickupTime;
    private Integer carClassId;
    private String comment;
    private final List<StopPoint> stopPoints = new ArrayList<>();
    /**
     * Being a primitive, it is always sent, as 0.0 when setDistance was never called.
     */
    private double distance;

    public TaxiRequest(String startAddress, double latitude, double longitude, Context context) {
        this.clientId = PreferencesUtil.getClientId(context);
        this.phoneNumber = PreferencesUtil.getFullPhoneNumber(context);
        this.pinCode = PreferencesUtil.getPinCode(context);
        this.startAddressLine1 = startAddress;
        this.startLatitude = latitude;
        this.startLongitude = longitude;
    }

    public void setPickupTime(Date pickupTime) {
        this.pickupTime = pickupTime;
    }

    public void setCarClassId(Integer carClassId) {
        this.carClassId = carClassId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void addStopPoint(String address, double latitude, double longitude) {
        stopPoints.add(new StopPoint(address, latitude, longitude));
    }

    /**
     * In kilometres.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getStartAddressLine1() {
        return startAddressLine1;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    @Override
    public String getPath() {
        return "request/submit";
    }

    @Override
    public Class<TaxiRequestResponse> getResponseClass() {
        return TaxiRequestResponse.class;
    }

    /**
     * Each stop is sent as an object with Address, Latitude and Longitude, in the order of the
     * addStopPoint calls.
     */
    private static class StopPoint {
        private final String address;
        private final double latitude;
        private final double longitude;

        private StopPoint(String address, double latitude, double longitude) {
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
