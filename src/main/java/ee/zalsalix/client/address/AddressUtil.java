package ee.zalsalix.client.address;

import android.text.TextUtils;

public class AddressUtil {
  /**
   * The non-empty parts joined by the separator, e.g. "Lenina, Minsk"; "" when both are empty.
   */
  public static String getFullAddress(String name, String address, String separator) {
    StringBuilder result = new StringBuilder();
    for (String part : new String[]{name, address}) {
      if (!TextUtils.isEmpty(part)) {
        if (result.length() > 0) {
          result.append(separator);
        }
        result.append(part);
      }
    }
    return result.toString();
  }
}
