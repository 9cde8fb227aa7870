/*
 * A bare numeric prefix with no country: toString shows only the number, and sorting puts it after
 * named entries.
 */
package ee.zalsalix.client.verification.phonecode;

public class CustomCountryPhoneCode extends CountryPhoneCode {
    public CustomCountryPhoneCode(int phoneCode) {
        super(phoneCode, null, null);
    }

    @Override
    public String toString() {
        return plusMandatory ? "+" + phoneCode : String.valueOf(phoneCode);
    }
}
