/*
 * Holds one selectable dialing prefix: the numeric code, a country code and a display name.
 * getPhoneCode and toString render the number, and compareTo orders entries by display name, so a
 * list of them can be sorted alphabetically with nameless entries pushed to the end.
 */
package ee.zalsalix.client.verification.phonecode;

public class CountryPhoneCode implements Comparable {
    protected final int phoneCode;
    private final String countryCode;
    private final String countryName;
    /**
     * Set after construction through plusMandatory, which returns the same object so it can be
     * chained onto the constructor call.
     */
    protected boolean plusMandatory;

    CountryPhoneCode(int phoneCode, String countryCode, String countryName) {
        this.phoneCode = phoneCode;
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    public String getPhoneCode() {
        // For example, code 212 with the flag set yields "+212", while code 372 without it yields
        // "372".
        return plusMandatory ? "+" + phoneCode : String.valueOf(phoneCode);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public CountryPhoneCode plusMandatory(boolean plusMandatory) {
        this.plusMandatory = plusMandatory;
        return this;
    }

    @Override
    public String toString() {
        return "+" + phoneCode + " " + (countryName == null ? "" : countryName);
    }

    @Override
    public int compareTo(Object another) {
        int result = 0;
        if (another instanceof CountryPhoneCode) {
            CountryPhoneCode otherCode = (CountryPhoneCode) another;
            // A missing name sorts after any named entry, which keeps the nameless subclasses at
            // the end of a sorted list.
            if (countryName == null) {
                result = 1;
            } else if (otherCode.countryName == null) {
                result = -1;
            } else {
                result = countryName.compareTo(otherCode.countryName);
            }
        }
        return result;
    }

}
