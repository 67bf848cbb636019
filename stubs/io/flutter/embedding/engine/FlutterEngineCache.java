// Plain stand-in for the Flutter engine, which is not served: engines kept by id for the process.
package io.flutter.embedding.engine;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
  private static FlutterEngineCache instance;

  private final Map<String, FlutterEngine> cachedEngines = new HashMap<>();

  public static synchronized FlutterEngineCache getInstance() {
    if (instance == null) {
      instance = new FlutterEngineCache();
    }
    return instance;
  }

  FlutterEngineCache() {
  }

  public synchronized boolean contains(String engineId) {
    return cachedEngines.containsKey(engineId);
  }

  @Nullable
  public synchronized FlutterEngine get(String engineId) {
    return cachedEngines.get(engineId);
  }

  /** A null engine removes the id, as in Flutter. */
  public synchronized void put(String engineId, @Nullable FlutterEngine engine) {
    if (engine != null) {
      cachedEngines.put(engineId, engine);
    } else {
      cachedEngines.remove(engineId);
    }
  }

  public synchronized void remove(String engineId) {
    put(engineId, null);
  }
}
