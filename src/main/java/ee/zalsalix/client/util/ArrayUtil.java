package ee.zalsalix.client.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtil {
	/**
	 * The given elements in their order, without the nulls.
	 */
	@SafeVarargs
	public static <T> List<T> notNullElements(T... elements) {
		List<T> result = new ArrayList<>();
		for (T element : elements) {
			if (element != null) {
				result.add(element);
			}
		}
		return result;
	}
}
