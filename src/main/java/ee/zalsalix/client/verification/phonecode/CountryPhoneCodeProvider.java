/*
 * Builds the list of dialing prefixes offered to the user, each labelled with a localized country
 * name read from the string resources of the given Context. The list is then sorted by
 * CountryPhoneCode.compareTo, so its order follows the names in the current language rather than
 * the order the entries are added in. The catch-all entry made from the other-country label ends
 * up after all named ones.
 */
package ee.zalsalix.client.verification.phonecode;

import android.content.Context;

import ee.zalsalix.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryPhoneCodeProvider {

    /**
     * A new list is built on each call, so a caller may reorder or change it without affecting
     * later calls.
     */
    public static List<CountryPhoneCode> getPhoneCodes(Context ctx) {
        List<CountryPhoneCode> result = new ArrayList<>();
        result.add(new CountryPhoneCode(55, "BR", ctx.getString(R.string.brazil)));
        result.add(new CountryPhoneCode(359, "BG", ctx.getString(R.string.bulgaria)));
        result.add(new CountryPhoneCode(357, "CY", ctx.getString(R.string.cyprus)));
        result.add(new CountryPhoneCode(372, "EE", ctx.getString(R.string.estonia)));
        result.add(new CountryPhoneCode(49, "DE", ctx.getString(R.string.germany)));
        result.add(new CountryPhoneCode(358, "FI", ctx.getString(R.string.finland)));
        result.add(new CountryPhoneCode(39, "IT", ctx.getString(R.string.italy)));
        // Russia and Kazakhstan share code 7, and only Russia sets the plus flag. getPhoneCode
        // therefore returns "+7" for Russia and "7" for Kazakhstan, while toString shows "+7" for
        // both.
        result.add(new CountryPhoneCode(7, "RU", ctx.getString(R.string.russia)).plusMandatory(true));
        result.add(new CountryPhoneCode(380, "UA", ctx.getString(R.string.ukraine)));
        result.add(new CountryPhoneCode(995, "GE", ctx.getString(R.string.georgia)));
        result.add(new CountryPhoneCode(7, "KZ", ctx.getString(R.string.kazakhstan)));
        result.add(new CountryPhoneCode(370, "LT", ctx.getString(R.string.lithuania)));
        result.add(new CountryPhoneCode(212, "MA", ctx.getString(R.string.morocco)).plusMandatory(true));
        result.add(new CountryPhoneCode(60, "MY", ctx.getString(R.string.malaysia)));
        result.add(new CountryPhoneCode(64, "NZ", ctx.getString(R.string.newzeland)));
        result.add(new CountryPhoneCode(52, "MX", ctx.getString(R.string.mexico)));
        result.add(new CountryPhoneCode(51, "PE", ctx.getString(R.string.peru)));
        result.add(new CountryPhoneCode(597, "SR", ctx.getString(R.string.suriname)));
        result.add(new CountryPhoneCode(351, "PT", ctx.getString(R.string.portugal)));
        result.add(new CountryPhoneCode(382, "ME", ctx.getString(R.string.montenegro)));
        result.add(new CountryPhoneCode(375, "BY", ctx.getString(R.string.belarus)));
        result.add(new CountryPhoneCode(27, "ZA", ctx.getString(R.string.s_africa)));
        result.add(new CountryPhoneCode(46, "SE", ctx.getString(R.string.sweden)));
        result.add(new CountryPhoneCode(91, "IN", ctx.getString(R.string.india)));
        result.add(new CountryPhoneCode(30, "EL", ctx.getString(R.string.greece)));
        result.add(new CountryPhoneCode(591, "BO", ctx.getString(R.string.bolivia)));
        result.add(new CountryPhoneCode(966, "SA", ctx.getString(R.string.saudi_arabia)));
        result.add(new CountryPhoneCode(996, "KG", ctx.getString(R.string.kyrgyzstan)));
        result.add(new CountryPhoneCode(20, "EG", ctx.getString(R.string.egypt)));
        result.add(new CountryPhoneCode(234, "NG", ctx.getString(R.string.nigeria)));
        result.add(new CountryPhoneCode(221, "SN", ctx.getString(R.string.senegal)));
        result.add(new CountryPhoneCode(855, "KH", ctx.getString(R.string.cambodia)));
        result.add(new CountryPhoneCode(33, "FR", ctx.getString(R.string.france)));
        result.add(new CountryPhoneCode(229, "BJ", ctx.getString(R.string.benin)));
        result.add(new CountryPhoneCode(44, "GB", ctx.getString(R.string.unitedkingdom)));
        // The United States and Jamaica share code 1 and differ only in country code and name.
        result.add(new CountryPhoneCode(1, "US", ctx.getString(R.string.usa)));
        result.add(new CountryPhoneCode(1, "JM", ctx.getString(R.string.jamaica)));
        // This entry has no country name. Named entries compare as -1 against it and it compares
        // as 1 against them, so sorting places it last.
        result.add(new OtherCountryPhoneCode(ctx.getString(R.string.other_country_phone_code)));
        // Collections.sort is stable, so entries whose names compare as equal keep the order they
        // were added in.
        Collections.sort(result);
        return result;
    }
}
