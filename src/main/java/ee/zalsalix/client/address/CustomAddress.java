package ee.zalsalix.client.address;

import java.io.Serializable;

/**
 * What the user typed beside a found address: the house number or entrance.
 */
public class CustomAddress implements Serializable {
  private final String address;

  public CustomAddress(String address) {
    this.address = address;
  }

  public String getAddress() {
    return address;
  }
}
