// Plain stand-in for the Flutter engine, which is not served.
package io.flutter.embedding.android;

public enum RenderMode {
  surface,
  texture,
  image
}
