package ee.zalsalix.client.address;

import java.util.ArrayList;
import java.util.List;

/**
 * A place found by a search, as terms from the widest to the narrowest: [city, street] or
 * [street].
 */
public abstract class Address {
  private final List<String> terms = new ArrayList<>();

  public void addTerm(String term) {
    terms.add(term);
  }

  /**
   * The narrowest term, the street; null with no terms.
   */
  public String getName() {
    return terms.isEmpty() ? null : terms.get(terms.size() - 1);
  }

  /**
   * The city term, or null when there is only the street.
   */
  public String getAddress() {
    return terms.size() > 1 ? terms.get(0) : null;
  }

  /**
   * The label of the search list: "street, city".
   */
  @Override
  public String toString() {
    return AddressUtil.getFullAddress(getName(), getAddress(), ", ");
  }
}
