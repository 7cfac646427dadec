package cl.elrivo.portal;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "cl.elrivo.portal";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "native";
  public static final int VERSION_CODE = 56;
  public static final String VERSION_NAME = "2.0.43";
  public static final Boolean FCM_ENABLED = true;
  public static final Boolean USE_NATIVE_LOGIN = true;
}
