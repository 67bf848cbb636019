// Plain stand-in for the Flutter engine, which is not served: it holds only the DartExecutor that
// carries the method channels.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
  private final DartExecutor dartExecutor;

  /**
   * The context is unused here, and no native engine is started.
   */
  public FlutterEngine(Context context) {
    this.dartExecutor = new DartExecutor();
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public void destroy() {
    dartExecutor.onDetachedFromJNI();
  }
}
