/*
 * Calls helper code directly with no screen: enum lookup by name, phone and PIN preferences, and
 * the country phone code list with its plus rules.
 */
package ee.zalsalix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ee.zalsalix.client.util.EnumUtil;
import ee.zalsalix.client.util.PreferencesUtil;
import ee.zalsalix.client.util.error.ApiError;
import ee.zalsalix.client.verification.phonecode.CountryPhoneCode;
import ee.zalsalix.client.verification.phonecode.CountryPhoneCodeProvider;
import ee.zalsalix.client.verification.phonecode.CustomCountryPhoneCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void enumValueOfGivesNullRatherThanThrowing() {
        assertEquals(ApiError.INVALID_PIN, EnumUtil.valueOf(ApiError.class, "INVALID_PIN"));
        // An empty name and a partial one, PIN, both give null.
        assertNull(EnumUtil.valueOf(ApiError.class, ""));
        assertNull(EnumUtil.valueOf(ApiError.class, "PIN"));
    }

    @Test
    public void preferencesReadMissingValuesAsTheirCommentsSay() {
        // Nothing saved reads as an empty number; saving joins code and number, so +7 and
        // 9161234567 read back as +79161234567.
        assertEquals("", PreferencesUtil.getFullPhoneNumber(context));
        PreferencesUtil.savePhone("+7", "9161234567", context);
        assertEquals("+79161234567", PreferencesUtil.getFullPhoneNumber(context));
        // A stored -1 reads back as no PIN, the same as a removed one.
        PreferencesUtil.savePinCode(-1, context);
        assertNull(PreferencesUtil.getPinCode(context));
        PreferencesUtil.savePinCode(4321, context);
        PreferencesUtil.removePinCode(context);
        assertNull(PreferencesUtil.getPinCode(context));
    }

    @Test
    public void phoneCodesKeepTheirPlusRules() {
        boolean cambodia = false;
        for (CountryPhoneCode code : CountryPhoneCodeProvider.getPhoneCodes(context)) {
            cambodia |= code.toString().equals("+855 Cambodia");
            // Russia's code keeps its plus and Kazakhstan's has none; each is checked only if it
            // is in the list.
            if ("RU".equals(code.getCountryCode())) {
                assertEquals("+7", code.getPhoneCode());
            } else if ("KZ".equals(code.getCountryCode())) {
                assertEquals("7", code.getPhoneCode());
            }
        }
        assertTrue(cambodia);
        // A typed code prints as the bare number, with neither plus nor country name.
        assertEquals("44", new CustomCountryPhoneCode(44).toString());
    }
}
