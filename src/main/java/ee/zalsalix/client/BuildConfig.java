package ee.zalsalix.client;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ee.zalsalix.client.bibi";
  public static final String BUILD_TYPE = "bibi";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "1.0";
  public static final String COUNTRY_CODE = "BY";
  public static final String ENABLED_CAR_CLASSES = "1";
  public static final boolean DISABLE_DESTINATION_ADDRESS = false;
  public static final String GEOCODE_PROVIDER = "OPENSTREETMAP";
  public static final Integer COMPANY_ID = 7842;
}
