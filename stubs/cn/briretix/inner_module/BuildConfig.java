// Plain stand-in for the Flutter engine, which is not served: the BuildConfig of the app's Flutter
// module "inner_module". FlutterModule.findModule probes this class to pick InnerModule.
package cn.briretix.inner_module;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cn.briretix.inner_module";
  public static final String BUILD_TYPE = "release";
}
