package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to the largest circle centred in it: avatars, and the colour dots of the
 * eraser size menu (a ColorDrawable fills the view, so it shows as a round dot).
 */
public class CircleImage extends AppCompatImageView {
    /**
     * Empty until the first onSizeChanged. Clipping to an empty path hides everything drawn before
     * then.
     */
    private final Path path = new Path();

    public CircleImage(Context context) {
        this(context, null);
    }

    public CircleImage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset so the old circle is not kept alongside the new one.
        path.reset();
        // The radius comes from the shorter side: a 200x100 view gets radius 50 centred at
        // (100,50), and the side strips are cut off.
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping must come before super.onDraw so the image itself is clipped.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
