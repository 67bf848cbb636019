package cn.briretix.bridge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import io.flutter.embedding.android.FlutterFragment;

/**
 * The fragment that shows the board of the cached engine.
 */
public class BriretixFragment extends FlutterFragment {

    /**
     * The empty anonymous subclass reaches the builder's protected constructor, so the engine's
     * fragment is made as a BriretixFragment.
     */
    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(BriretixFragment.class, engineId) {
        };
    }

    /**
     * What the board shows now, or null before it is laid out.
     */
    public Bitmap getBitmap() {
        View view = getView();
        // Bitmap.createBitmap throws for a zero width or height, hence this check.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // A new bitmap each call, 4 bytes a pixel: 1080 x 1920 is about 8 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
