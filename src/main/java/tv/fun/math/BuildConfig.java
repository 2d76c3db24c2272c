package tv.fun.math;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tv.fun.math";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei_math";
  public static final int VERSION_CODE = 1000101;
  public static final String VERSION_NAME = "1.0.1.1";
}
