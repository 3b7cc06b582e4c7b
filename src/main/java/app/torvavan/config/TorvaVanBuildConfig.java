/*
 * Build constants for the torvavan package: release type, debugging off, an empty flavor and
 * version name, version code -1, plus a deprecated copy of the application id.
 */
package app.torvavan.config;

public final class TorvaVanBuildConfig {
  public static final String applicationId = "com.example.torvavan";
  /**
   * 类似 applicationId
   * @deprecated 现已被上面的 applicationId 代替, 所以对其访问已被弃用
   */
  @Deprecated
  public static final String applicationIdLegacy = "com.example.torvavan";
  public static final String buildType = "release";
  public static final boolean debug = false;
  public static final String flavor = "";
  public static final int versionCode = -1;
  public static final String versionName = "";
}
