// Plain stand-in for the Flutter engine, which is not served: a Fragment that shows an empty view
// in place of the FlutterView and takes its engine from FlutterEngineCache.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragment extends Fragment {
  protected static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
  protected static final String ARG_FLUTTERVIEW_RENDER_MODE = "flutterview_render_mode";
  protected static final String ARG_FLUTTERVIEW_TRANSPARENCY_MODE = "flutterview_transparency_mode";
  protected static final String ARG_DESTROY_ENGINE_WITH_FRAGMENT = "destroy_engine_with_fragment";

  @Nullable
  private FlutterEngine flutterEngine;

  public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
    return new CachedEngineFragmentBuilder(FlutterFragment.class, engineId);
  }

  public static class CachedEngineFragmentBuilder {
    private final Class<? extends FlutterFragment> fragmentClass;
    private final String engineId;
    private boolean destroyEngineWithFragment = false;
    private RenderMode renderMode = RenderMode.surface;
    private TransparencyMode transparencyMode = TransparencyMode.transparent;

    protected CachedEngineFragmentBuilder(Class<? extends FlutterFragment> subclass, String engineId) {
      this.fragmentClass = subclass;
      this.engineId = engineId;
    }

    public CachedEngineFragmentBuilder destroyEngineWithFragment(boolean destroyEngineWithFragment) {
      this.destroyEngineWithFragment = destroyEngineWithFragment;
      return this;
    }

    public CachedEngineFragmentBuilder renderMode(RenderMode renderMode) {
      this.renderMode = renderMode;
      return this;
    }

    public CachedEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
      this.transparencyMode = transparencyMode;
      return this;
    }

    protected Bundle createArgs() {
      Bundle args = new Bundle();
      args.putString(ARG_CACHED_ENGINE_ID, engineId);
      args.putBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, destroyEngineWithFragment);
      // Both modes are stored by name, but nothing in this stub reads them back; Flutter uses them
      // to set up its FlutterView.
      args.putString(ARG_FLUTTERVIEW_RENDER_MODE, renderMode.name());
      args.putString(ARG_FLUTTERVIEW_TRANSPARENCY_MODE, transparencyMode.name());
      return args;
    }

    @SuppressWarnings("unchecked")
    public <T extends FlutterFragment> T build() {
      try {
        T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
        fragment.setArguments(createArgs());
        return fragment;
      } catch (Exception e) {
        throw new RuntimeException("Could not instantiate FlutterFragment subclass (" + fragmentClass.getName() + ")", e);
      }
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    String engineId = getArguments() == null ? null : getArguments().getString(ARG_CACHED_ENGINE_ID);
    flutterEngine = FlutterEngineCache.getInstance().get(engineId);
    if (flutterEngine == null) {
      throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + engineId + "'");
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return new FrameLayout(inflater.getContext());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The engine is destroyed here in onDestroy; Flutter's fragment does this when it detaches, in
    // onDetach.
    if (flutterEngine != null && getArguments() != null
        && getArguments().getBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, false)) {
      flutterEngine.destroy();
    }
  }
}
