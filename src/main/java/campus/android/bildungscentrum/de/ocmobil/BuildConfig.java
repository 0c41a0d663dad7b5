package campus.android.bildungscentrum.de.ocmobil;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LOCAL_IP = "n/a";
  public static final String APPLICATION_ID = "de.bildungscentrum.android.campus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "2.5";
  public static final boolean SHOW_LOG = false;
  public static final boolean IS_LOCAL = false;
  public static final boolean ALLOW_PUSH = true;
  public static final boolean SHOW_BUBBLES = false;
  public static final boolean SHOW_CRITICAL_LOG = true;
}
