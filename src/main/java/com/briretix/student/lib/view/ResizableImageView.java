/*
 * ImageView whose height is derived from its measured width. An optional overlay drawable is drawn
 * across the whole view after the image.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.briretix.student.lib.R;

import org.apache.log4j.Logger;

public class ResizableImageView extends ImageView {

    /**
     * Read from the size attribute. A value of 0 keeps the drawable's aspect ratio, and any other
     * value forces 16:9.
     */
    int size = 0;
    Drawable overLay;
    Logger logger = Logger.getLogger(ResizableImageView.class);
    public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResizableImageView, defStyle, 0);

        // A resource id of 0 means no overlay attribute was given, so overLay stays null.
        int id = a.getResourceId(R.styleable.ResizableImageView_overlay, 0);
        size = a.getInt(R.styleable.ResizableImageView_size,0);
        if (id != 0) {
            overLay = ContextCompat.getDrawable(context,id);
        }
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overLay != null) {
            Rect bounds = new Rect();
            getDrawingRect(bounds);
            // The bounds are reset on every draw so the overlay covers the current drawing
            // rectangle, scroll offset included.
            overLay.setBounds(bounds);
            overLay.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // In the aspect case, width 300 with a 200x100 drawable gives ceil(300*100/200) = 150.
        // Otherwise, with no drawable or a nonzero size, width 320 gives 320*9/16 = 180. Width is
        // taken from the spec size whatever the mode.
        if (d != null && size == 0) {
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            int h = (int)Math.ceil((float) w * (float) d.getIntrinsicHeight() / (float)d.getIntrinsicWidth());
            setMeasuredDimension(w, h);
        } else {
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(w, w * 9 / 16);
        }

    }

}
