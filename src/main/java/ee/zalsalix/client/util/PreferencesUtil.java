/*
 * Reads and writes the client's id, GUID, phone, PIN and OAuth token as entries in one private
 * SharedPreferences file. Every save calls commit, which writes synchronously before returning.
 * Integer getters return null when the key is absent; string getters return null, or an empty
 * string for the phone.
 */
package ee.zalsalix.client.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	/**
	 * Every getter and setter shares this file name, so changing it leaves previously stored
	 * values unread.
	 */
	private static final String PREFERENCES_FILENAME = "mtaxiclient";

	private static final String CLIENT_ID = "CLIENT_ID";
	private static final String CLIENT_GUID = "CLIENT_GUID";
	private static final String COUNTRY_PHONE_CODE = "COUNTRY_PHONE_CODE";
	private static final String PHONE_NUMBER = "PHONE_NUMBER";
	private static final String PIN_CODE = "PIN_CODE";
	private static final String OAUTH_TOKEN = "OAUTH_TOKEN";

	/**
	 * Gives null when no PIN has been saved or after removePinCode.
	 */
	public static Integer getPinCode(Context context) {
		return getInt(context, PIN_CODE);
	}

	public static void savePinCode(int pinCode, Context context) {
		getSharedPreferences(context).edit().putInt(PIN_CODE, pinCode).commit();
	}

	public static void removePinCode(Context context) {
		getSharedPreferences(context).edit().remove(PIN_CODE).commit();
	}

	public static Integer getClientId(Context context) {
		return getInt(context, CLIENT_ID);
	}

	public static void saveClientId(int clientId, Context context) {
		getSharedPreferences(context).edit().putInt(CLIENT_ID, clientId).commit();
	}

	public static String getClientGuid(Context context) {
		return getSharedPreferences(context).getString(CLIENT_GUID, null);
	}

	public static void saveClientGuid(String clientGuid, Context context) {
		getSharedPreferences(context).edit().putString(CLIENT_GUID, clientGuid).commit();
	}

	/**
	 * Code and number are committed in two separate edits, so each is stored on its own.
	 */
	public static void savePhone(String countryCode, String phone, Context context) {
		getSharedPreferences(context).edit().putString(COUNTRY_PHONE_CODE, countryCode).commit();
		getSharedPreferences(context).edit().putString(PHONE_NUMBER, phone).commit();
	}

	public static String getFullPhoneNumber(Context context) {
		// Joins code and number with no separator; a missing part contributes an empty string, so
		// with nothing saved the result is empty.
		return getSharedPreferences(context).getString(COUNTRY_PHONE_CODE, "") + getSharedPreferences(context).getString(PHONE_NUMBER, "");
	}

	public static String getOAuthToken(Context context) {
		return getSharedPreferences(context).getString(OAUTH_TOKEN, null);
	}

	public static void saveOAuthToken(String oAuthToken, Context context) {
		getSharedPreferences(context).edit().putString(OAUTH_TOKEN, oAuthToken).commit();
	}

	private static Integer getInt(Context context, String key) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);

		// -1 marks absence, so a saved value of -1 also reads back as null; for example
		// saveClientId(-1) followed by getClientId gives null.
		int value = sharedPreferences.getInt(key, -1);
		return (value == -1) ? null : Integer.valueOf(value);
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
	}
}
