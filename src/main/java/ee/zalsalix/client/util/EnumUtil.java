/*
 * Looks up an enum constant by exact name, giving null for a null, empty or unmatched name.
 */
package ee.zalsalix.client.util;

import android.text.TextUtils;

public class EnumUtil {
	public static <E extends Enum<E>> E valueOf(Class<E> enumClass, String name) {
		E value = null;
		if (!TextUtils.isEmpty(name)) {
			try {
				value = Enum.valueOf(enumClass, name);
			}
			catch (IllegalArgumentException e) {
				//ignore
			}
		}

		return value;
	}
}
