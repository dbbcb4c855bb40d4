package jp.co.welvelix.growsnap;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.welvelix.growsnap";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GsProduction";
  public static final int VERSION_CODE = 2010601;
  public static final String VERSION_NAME = "2.1.6";
}
