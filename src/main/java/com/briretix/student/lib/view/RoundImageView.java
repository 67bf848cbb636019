/*
 * Image view that clips its drawing to a rounded rectangle with corner radius from the radius
 * attribute, 12 px by default. onLayout caches the view size, and onDraw builds the clip path from
 * that size before the image draws.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.briretix.student.lib.R;

public class RoundImageView extends AppCompatImageView {

    /**
     * 宽度
     * */
    int width;
    /**
     * 高度
     * */
    int height;
    /**
     * 圆角半径
     * */
    float radius;
    /**
     * Raw pixels, because getDimension returns pixels and returns this fallback unchanged.
     */
    float defaultRadius = 12;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }


    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        radius = arr.getDimension(R.styleable.RoundImageView_radius,defaultRadius);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for onDraw; before the first layout both are 0, so the size check in onDraw skips
        // clipping.
        width = getWidth();
        height = getHeight();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The check and the path both use the attribute radius, so the
        // radius attribute sets both when clipping applies and the corner size.
        if (width >= radius && height > radius){
            // Each side is a straight line stopping radius short of a corner, and each corner is a
            // quadratic curve using the corner point as control. With width 100 and radius 12, the
            // top edge runs from x=12 to x=88, then curves through control point (100,0) to
            // (100,12).
            Path path = new Path();
            path.moveTo(radius,0);
            path.lineTo(width-radius,0);
            path.quadTo(width,0,width,radius);
            path.lineTo(width,height-radius);
            path.quadTo(width,height,width-radius,height);
            path.lineTo(radius,height);
            path.quadTo(0,height,0,height-radius);
            path.lineTo(0,radius);
            path.quadTo(0,0,radius,0);

            // Clipping before super.onDraw limits everything the image draws to the path.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
