/*
 * Build constants for the calvelix package: release type, debugging off, version code 10 and name
 * "1.0", an empty flavor, plus a deprecated copy of the application id.
 */
package app.calvelix.config;

public final class CalvelixBuildConfig {
  public static final String applicationId = "com.example.calvelix";
  /**
   * 类似 applicationId
   * @deprecated 现已被上面的 applicationId 代替, 所以对其访问已被弃用
   */
  @Deprecated
  public static final String applicationIdLegacy = "com.example.calvelix";
  public static final String flavor = "";
  public static final String buildType = "release";
  public static final boolean debug = false;
  public static final int versionCode = 10;
  public static final String versionName = "1.0";
}
