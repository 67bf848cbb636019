/*
 * Draws a scaled copy of another view and, while the frame is turned on, a dashed frame over it
 * that the user can drag with one finger or resize by pinching. The area outside the frame is
 * dimmed. setV must come first: it builds the paints and registers this view as a draw listener on
 * the source view's tree, so each source redraw schedules a repaint here. onDraw records the
 * source and canvas sizes, and the touch code uses them to clamp the frame. Each frame change is
 * reported to the Listener as a scale and an offset.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

public class MirrorMapView extends View implements ViewTreeObserver.OnDrawListener {

    public MirrorMapView(Context context) {
        super(context);
    }

    public MirrorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirrorMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Source view to mirror; onDraw draws nothing until setV assigns it.
     */
    View v;

    /**
     * Top-left corner of the frame, in this view's pixels.
     */
    float x = 0;
    float y = 0;

    /**
     * Length of each dash and of each gap in the frame outline, in pixels.
     */
    int dash = 4;

    Paint p;
    Paint p2;

    /**
     * The paints are created here and not in a constructor, so onDraw only uses p and p2 once v is
     * non-null. p2 is black at alpha 30 of 255, a light shade.
     */
    public void setV(View v) {
        this.v = v;
        p = new Paint();
        p.setStrokeWidth(4);
        p.setColor(Color.parseColor("#03C777"));
        p.setStyle(Paint.Style.STROKE);

        p2 = new Paint();
        p2.setStyle(Paint.Style.FILL);
        p2.setARGB(30,0,0,0);

        v.getViewTreeObserver().addOnDrawListener(this);
    }

    /**
     * kw and kh are the frame size, vw and vh this canvas size, and uw and uh the source size, all
     * refreshed in onDraw. kh == 0 means the frame has not been sized yet.
     */
    float kw = 0;
    float vw = 0;
    float kh = 0;
    float vh = 0;
    float uw = 0;
    float uh = 0;
    boolean showk = false;

    // 用以调整view
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the frame is hidden, touches get the default View handling.
        if (!showk) return super.onTouchEvent(event);
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // A second finger switches to pinch mode and stores the starting finger distance.
            case MotionEvent.ACTION_POINTER_DOWN:
                moveType = 2;
                spacing = getSpacing(event);
                break;
            case MotionEvent.ACTION_DOWN:
                moveType = 1;
                dx = event.getX();
                dy = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveType == 2) {
                    float sp = getSpacing(event);
                    if (sp != -1) {
                        // Each pixel of pinch change moves the height by a tenth of a pixel, so
                        // spreading 50px grows kh by 5. The height stays between a quarter of the
                        // view height and the height at which kw would equal vw.
                        float nkh = kh + (sp - spacing) / 10;
                        spacing = sp;
                        if (nkh < vh / 4) nkh = vh / 4;
                        if (nkh > vw * uh / uw) nkh = vw * uh / uw;
                        if (kh != nkh) {
                            // Shifting by half the growth keeps the frame centred. For example, if
                            // kh grows by 10 with uw/uh = 2, the width grows by 20, so x drops 10
                            // and y drops 5.
                            x -= (nkh - kh)/uh * uw / 2;
                            y -= (nkh - kh) / 2;
                            kh = nkh;
                            kw = kh/uh * uw;
                            // The reported scale is the inverse of the frame's share of the
                            // height, so a half-height frame gives 2.
                            mListener.setScale(vh / kh);
                        }
                    }
                } else {
                    // In drag mode the frame moves by the finger's change since the last event.
                    x += event.getX() - dx;
                    y += event.getY() - dy;
                    dx = event.getX();
                    dy = event.getY();
                }
                // The right and bottom checks run last, so the frame is pushed back inside the
                // view on every side.
                if (x < 0) x = 0;
                if (y < 0) y = 0;
                if (x + kw > vw) x = vw - kw;
                if (y + kh > vh) y = vh - kh;
                mListener.setOffset(mListener.getScale() * uh * 4/3 * x / vw, mListener.getScale()* uh * y / vh);
                break;
        }
        // Every event is consumed while the frame is shown, including ones not handled above.
        return true;
    }

    /**
     * Ratio of this view's height to the source height, set on each draw.
     */
    float rate = 1;

    long lastDrawTime = 0;

    MirrorMapView.Listener mListener;

    public void setListener(MirrorMapView.Listener l) {
        mListener = l;
    }

    public interface Listener {
        float getScale();
        void setOffset(float x, float y);
        void setScale(float s);
    }

    float dx;
    float dy;

    /**
     * 1 means drag and 2 means pinch. Lifting a pointer does not reset it, so only a new
     * ACTION_DOWN returns to drag.
     */
    private int moveType;
    private float spacing;

    /**
     * Distance between the first two pointers. Returns -1 if reading the second pointer throws,
     * and ACTION_MOVE then skips the resize.
     */
    public float getSpacing(MotionEvent event) {
        float x;
        float y;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return (float)Math.sqrt(x * x + y * y);
    }

    public void setShowk(boolean b) {
        showk = b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (v == null) return;
        canvas.save();
        uw = v.getWidth();
        uh = v.getHeight();
        vw = canvas.getWidth();
        vh = canvas.getHeight();
        // The source is scaled to fill this view's height, and its width follows the same ratio.
        // For example, uh 1000 and vh 250 give rate 0.25.
        rate = 1f * vh / uh;
        canvas.scale(rate,rate);
        v.draw(canvas);
        canvas.restore();
        if (showk) {
            // 绘制框
            if (kh == 0) {
                kh = vh/2;
                kw = kh / uh * uw;
            }
            float lx = x;
            float ly = y;
            float rx = lx + kw;
            float ry = ly + kh;
            p.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0f));
            canvas.drawRect(lx, ly, rx, ry, p);
            // Four shaded strips cover the areas above, below, left and right of the frame,
            // leaving only its inside undimmed.
            canvas.drawRect(0f, 0f, vw, ly, p2);
            canvas.drawRect(0f, ly + kh, vw, vh, p2);

            canvas.drawRect(0f, ly, lx, ly + kh, p2);
            canvas.drawRect(lx + kw, ly, vw, ly + kh, p2);
        }
    }

    @Override
    public void onDraw() {
        long nt = System.currentTimeMillis();
        // Limits repaints to one per 50 ms, however often the source view draws.
        if (nt - lastDrawTime > 50L) {
            invalidate();
            lastDrawTime = nt;
        }
    }
}
