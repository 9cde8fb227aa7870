package ee.zalsalix.client.address;

/**
 * A Places autocomplete result; its place id gives its location.
 */
public class GoogleAddress extends Address {
  private String placeId;

  public String getPlaceId() {
    return placeId;
  }

  public void setPlaceId(String placeId) {
    this.placeId = placeId;
  }
}
