// Plain stand-in for the Flutter engine, which is not served: an Activity that shows an empty view
// in place of the FlutterView and takes its engine from FlutterEngineCache.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
  protected static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

  public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
    return new CachedEngineIntentBuilder(FlutterActivity.class, cachedEngineId);
  }

  public static class CachedEngineIntentBuilder {
    private final Class<? extends FlutterActivity> activityClass;
    private final String cachedEngineId;

    public CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
      this.activityClass = activityClass;
      this.cachedEngineId = engineId;
    }

    /**
     * The intent carries only the engine id; Flutter's builder also adds the background mode and
     * whether to destroy the engine with the activity.
     */
    public Intent build(Context context) {
      return new Intent(context, activityClass).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String engineId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
    FlutterEngine flutterEngine = FlutterEngineCache.getInstance().get(engineId);
    if (flutterEngine == null) {
      throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + engineId + "'");
    }
    setContentView(new FrameLayout(this));
  }
}
