// Plain stand-in for the Flutter engine, which is not served: no Dart side runs. Messages are not
// encoded; a method call sent on a channel is handed to the handler set on the same channel name
// of the same messenger, so the app's own channel logic runs.
package io.flutter.plugin.common;

import androidx.annotation.Nullable;

public interface BinaryMessenger {

  /** Sets (or, with null, clears) the handler that receives the calls sent on the channel. */
  void setMethodCallHandler(String channel, @Nullable MethodChannel.MethodCallHandler handler);

  /** Hands the call to the channel's handler; with no handler the result gets notImplemented. */
  void dispatch(String channel, MethodCall call, @Nullable MethodChannel.Result result);
}
