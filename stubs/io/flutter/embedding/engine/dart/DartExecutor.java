// Plain stand-in for the Flutter engine, which is not served: no Dart code runs. As a messenger it
// keeps one handler per channel name and delivers each call to it on the main looper.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private static final String TAG = "DartExecutor";

  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private boolean isApplicationRunning = false;
  private boolean detached = false;

  public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
    if (isApplicationRunning) {
      Log.w(TAG, "Attempted to run a DartExecutor that is already running.");
      return;
    }
    // Only the running flag changes: the bundle path and function name are just logged, where
    // Flutter's executor loads that bundle and runs that function.
    Log.v(TAG, "Executing Dart entrypoint: " + dartEntrypoint);
    isApplicationRunning = true;
  }

  public boolean isExecutingDart() {
    return isApplicationRunning;
  }

  /** Called when its engine is destroyed: handlers are dropped and later calls are ignored. */
  public void onDetachedFromJNI() {
    synchronized (handlers) {
      handlers.clear();
      detached = true;
    }
  }

  @Override
  public void setMethodCallHandler(String channel, @Nullable MethodChannel.MethodCallHandler handler) {
    synchronized (handlers) {
      if (handler == null) {
        handlers.remove(channel);
      } else {
        handlers.put(channel, handler);
      }
    }
  }

  @Override
  public void dispatch(final String channel, final MethodCall call, @Nullable final MethodChannel.Result result) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        MethodChannel.MethodCallHandler handler;
        synchronized (handlers) {
          if (detached) {
            Log.w(TAG, "Dropped a call on channel " + channel + ": the engine was destroyed.");
            return;
          }
          handler = handlers.get(channel);
        }
        MethodChannel.Result reply = result != null ? result : NO_REPLY;
        if (handler == null) {
          reply.notImplemented();
          return;
        }
        try {
          handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
          Log.e(TAG, "Failed to handle method call " + call.method, e);
          reply.error("error", e.getMessage(), null);
        }
      }
    });
  }

  private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
    @Override
    public void success(@Nullable Object result) {
    }

    @Override
    public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
    }

    @Override
    public void notImplemented() {
    }
  };

  public static class DartEntrypoint {
    public final String pathToBundle;
    public final String dartEntrypointFunctionName;

    public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
      this.pathToBundle = pathToBundle;
      this.dartEntrypointFunctionName = dartEntrypointFunctionName;
    }

    public static DartEntrypoint createDefault() {
      return new DartEntrypoint("flutter_assets", "main");
    }

    @Override
    public String toString() {
      return "DartEntrypoint( bundle path: " + pathToBundle + ", function: " + dartEntrypointFunctionName + " )";
    }
  }
}
