package ee.zalsalix.client.request;

import android.text.TextUtils;

import ee.zalsalix.client.util.ArrayUtil;

import java.io.Serializable;

public class TaxiDriver implements Serializable {
    private String name;
    private String phoneNumber;
    private Car car;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Car getCar() {
        return car;
    }

    /**
     * Name and phone number, whichever are known, e.g. "Ivan, +375291234567".
     */
    public String getFormatted() {
        return TextUtils.join(", ", ArrayUtil.notNullElements(name, phoneNumber));
    }

    public static class Car implements Serializable {
        private String color;
        private String model;
        private String registrationNumber;

        /**
         * Colour, model and registration number, whichever are known, e.g. "white Skoda 1234 AB-7".
         */
        public String getFormatted() {
            return TextUtils.join(" ", ArrayUtil.notNullElements(color, model, registrationNumber));
        }
    }
}
