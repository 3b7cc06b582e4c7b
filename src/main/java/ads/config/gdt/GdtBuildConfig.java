/*
 * Holds fixed build constants for the gdt library package; as compile-time constants, their values
 * are copied into each class that reads them when it compiles.
 */
package ads.config.gdt;

public final class GdtBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.gdtlibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String BUILD_EXTRA ="";
  @Deprecated
  public static final String APPLICATION_ID_LEGACY = "com.example.gdtlibrary";
}
