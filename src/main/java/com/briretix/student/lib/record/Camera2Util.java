package com.briretix.student.lib.record;

import android.util.Size;

/**
 * Chooses the camera preview size for Camera2RecorderFragment from the sizes the camera offers.
 */
public class Camera2Util {

    /**
     * The smallest offered size that covers width x height (either orientation) and whose longer side is at
     * least minLong; the largest offered size when none does.
     */
    public static Size getMinPreSize(Size[] sizes, int width, int height, int minLong) {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        Size best = null;
        Size largest = null;
        for (Size size : sizes) {
            int l = Math.max(size.getWidth(), size.getHeight());
            int s = Math.min(size.getWidth(), size.getHeight());
            if (largest == null || l * s > largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
            if (l >= longSide && s >= shortSide && l >= minLong
                    && (best == null || l * s < best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    /** Whether the two sizes have the same aspect ratio. */
    public static boolean checkSizeIsExcept(Size a, Size b) {
        if (a == null || b == null) {
            return false;
        }
        return (long) a.getWidth() * b.getHeight() == (long) a.getHeight() * b.getWidth();
    }

    /** The offered size whose aspect ratio, then area, is nearest to width x height. */
    public static Size getNearestSize(Size[] sizes, int width, int height) {
        double ratio = (double) Math.max(width, height) / Math.max(1, Math.min(width, height));
        Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        for (Size size : sizes) {
            double r = (double) Math.max(size.getWidth(), size.getHeight())
                    / Math.max(1, Math.min(size.getWidth(), size.getHeight()));
            double ratioDiff = Math.abs(r - ratio);
            long areaDiff = Math.abs((long) size.getWidth() * size.getHeight() - (long) width * height);
            if (ratioDiff < bestRatioDiff - 1e-6 || (Math.abs(ratioDiff - bestRatioDiff) <= 1e-6 && areaDiff < bestAreaDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return best;
    }
}
