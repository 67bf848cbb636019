/*
 * Draws another view scaled to fit inside this one with its aspect ratio kept, centring it with
 * empty bands on the short side. setV registers a draw listener on the source view's tree, so each
 * source redraw schedules a repaint here, at most once per 50 ms.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class MirrorView extends View implements ViewTreeObserver.OnDrawListener {

    public MirrorView(Context context) {
        super(context);
    }

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    View v;

    public void setV(View v) {
        this.v = v;
        v.getViewTreeObserver().addOnDrawListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (v == null) return;
        canvas.save();

        float vHeight = v.getHeight();
        float vWidth = v.getWidth();

        float cHeight = canvas.getHeight();
        float cWidth = canvas.getWidth();

        // If the source is taller in proportion than the canvas, height decides the scale. For
        // example, a 100×400 source on a 300×600 canvas scales by 1.5 and is shifted right by 75.
        if (vHeight / vWidth > cHeight / cWidth) {
            // 长画面
            float scale = 1f * cHeight / vHeight;
            float nowW = cHeight * vWidth / vHeight;
            if (nowW < cWidth) canvas.translate((cWidth - nowW)/ 2, 0);
            canvas.scale(scale,scale);
        } else {
            // 宽画面
            float scale = 1f * cWidth / vWidth;
            // Otherwise width decides the scale, and any leftover height is split evenly above and
            // below.
            float nowH = cWidth * vHeight / vWidth;
            if (nowH < cHeight) {
                canvas.translate(0, (cHeight - nowH) / 2);
            }
            canvas.scale(scale,scale);
        }

        v.draw(canvas);
        canvas.restore();
    }

    long lastDrawTime = 0;

    @Override
    public void onDraw() {
        long nt = System.currentTimeMillis();
        if (nt - lastDrawTime > 50L) {
            invalidate();
            lastDrawTime = nt;
        }
    }
}
