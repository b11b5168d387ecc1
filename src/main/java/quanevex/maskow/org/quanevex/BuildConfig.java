package quanevex.maskow.org.quanevex;

public final class BuildConfig {
  public static final String APPLICATION_ID = "quanevex.maskow.org.quanevex";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.4.3";
}
