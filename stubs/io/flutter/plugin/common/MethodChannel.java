// Plain stand-in for the Flutter engine, which is not served: no Dart side runs. invokeMethod
// delivers the call to the handler set on the same channel name of the same messenger (so the
// app's own handlers receive what it sends), on the main thread, as Flutter delivers replies.
package io.flutter.plugin.common;

import androidx.annotation.Nullable;

public class MethodChannel {
  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(@Nullable MethodCallHandler handler) {
    messenger.setMethodCallHandler(name, handler);
  }

  public void invokeMethod(String method, @Nullable Object arguments) {
    invokeMethod(method, arguments, null);
  }

  public void invokeMethod(String method, @Nullable Object arguments, @Nullable Result callback) {
    messenger.dispatch(name, new MethodCall(method, arguments), callback);
  }

  public interface Result {
    void success(@Nullable Object result);

    void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

    void notImplemented();
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }
}
