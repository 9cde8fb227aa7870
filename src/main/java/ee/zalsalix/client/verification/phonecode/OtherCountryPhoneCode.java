/*
 * A catch-all entry shown by its label, with phone code 0 and no country; compareTo returns 1, so
 * sorting places it last.
 */
package ee.zalsalix.client.verification.phonecode;

public class OtherCountryPhoneCode extends CountryPhoneCode {
    private final String label;

    OtherCountryPhoneCode(String label) {
        super(0, null, null);
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int compareTo(Object another) {
        return 1;
    }
}
