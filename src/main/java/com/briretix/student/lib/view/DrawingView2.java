/*
 * Lets the user draw dark freehand strokes or erase them over a background bitmap given through
 * setBackground1, keeping them in an off-screen ARGB bitmap that rotates and scales with that
 * image. Each gesture builds mPath in view coordinates for the preview and drawPath in bitmap
 * coordinates, mapped through the inverse of m2 from the last onDraw. Both pen and eraser strokes
 * are written into mBitmap while the finger moves and again on finger up, and are then pushed onto
 * drawPathList. Undo rebuilds the bitmap from the remaining strokes and reports the stack state to
 * StudentHomeworkActivity through setUndo1 or setUndo2.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briretix.student.lib.activity.StudentHomeworkActivity;

import java.util.ArrayList;
import java.util.List;

// 画板视图
public class DrawingView2 extends View {
    /**
     * The stroke of the current gesture; it is created on ACTION_DOWN and appended to drawPathList
     * on ACTION_UP.
     */
    DrawPath drawPath;

    private Path mPath;// 画笔路径
    /**
     * Static and shared by all instances; each init call replaces it with a fresh dark pen.
     */
    public static Paint mPaint;// 画笔
    public static Paint mEraserPaint;// 橡皮擦
    private Paint mBitmapPaint;// 位图画笔
    Canvas mCanvas;// 画布
    private Bitmap mBitmap;// 位图
    private float mX, mY, mX1, mY1;// 临时点坐标
    private static final float TOUCH_TOLERANCE = 4;

    public Bitmap backgroud;
    int canvasWidth, canvasHeight;
    /**
     * Static, so a mode change affects every instance; 1 draws and 2 erases.
     */
    public static int mMode = 1;// 当前画笔模式,1:画画，2：橡皮擦
    Context mContext;// 上下文对象
    float xDown, yDown;
    private int label = 0;

    /**
     * Set only by the single-argument constructor, which casts its context to
     * StudentHomeworkActivity.
     */
    StudentHomeworkActivity mActivity;
    /**
     * When this is false, onTouchEvent does not consume ACTION_DOWN, so the rest of that gesture
     * is not delivered here.
     */
    public boolean isPaintAble = false;

    public DrawingView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public DrawingView2(Context context) {
        this(context, null);
        mActivity = (StudentHomeworkActivity) context;
    }

    public DrawingView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Undo stack in insertion order; only DrawPath entries are replayed, and ImageViewSign entries
     * are simply popped.
     */
    public List<Object> drawPathList = new ArrayList<>();

    public void init() {
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);// 设置画笔为防抖动
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.rgb(30, 31, 34));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2);

        mEraserPaint = new Paint();
        mEraserPaint.setAlpha(0);
        // Alpha 0 with DST_IN turns every pixel under the stroke transparent, so erasing reveals
        // the background.
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setDither(true);
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        mEraserPaint.setStrokeWidth(25);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is recorded on every change, but the bitmap is created only once; undo builds
        // its new bitmap from the latest size.
        canvasWidth = w;
        canvasHeight = h;
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建位图
            mCanvas = new Canvas(mBitmap);// 新建画布
            mCanvas.drawColor(0);
        }
    }

    float rotate = 0;

    public float getRotatex() {
        return rotate;
    }

    public void rotatex(float rotate) {
        this.rotate = rotate;
    }

    public void setBackground1(Bitmap background) {
        this.backgroud = background;
    }

    Matrix m = new Matrix();
    Matrix m2 = new Matrix();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        m.setRotate(rotate);
        m2.setRotate(rotate);
        int newWith = canvas.getWidth();
        int newHeight = canvas.getHeight();
        float bitW = 1.0f;
        float canW = 1.0f;
        // Reads backgroud's width directly, so setBackground1 must supply a bitmap before the
        // first draw. At 90 or 270 degrees the fit is to the view height.
        bitW = (float) newHeight / (float) backgroud.getWidth();
        canW = (float) newHeight / (float) mCanvas.getWidth();
        int x = 0;
        int y = 0;
        // At 0 or 180 degrees the fit is to the width: a 1080-wide view over a 2160-wide image
        // gives a scale of 0.5.
        if (rotate % 180 == 0) {
            bitW = (float) newWith / (float) backgroud.getWidth();
            canW = (float) newWith / (float) mCanvas.getWidth();
        }
        m.postScale(bitW, bitW);
        m2.postScale(canW, canW);
        // Each translation moves the rotated content back into view; at 180 degrees (x,y) becomes
        // (-x,-y), so both the width and the height are added.
        if (rotate == 90) {
            x = newWith;
            y = 0;
        } else if (rotate == 180) {
            x = newWith;
            y = newHeight;
        } else if (rotate == 270) {
            x = 0;
            y = newHeight;
        }
        m.postTranslate(x, y);
        m2.postTranslate(x, y);
        canvas.drawBitmap(backgroud, m, mBitmapPaint);// 显示旧的画布
        canvas.drawBitmap(mBitmap, m2, mBitmapPaint);// 显示旧的画布

        if (mPath != null) {
            // 实时的显示
            if (mMode == 1) {
                canvas.drawPath(mPath, mPaint);
            } else if (mMode == 2 && drawPath != null) {// 橡皮擦
                mCanvas.drawPath(drawPath.path, mEraserPaint);
            }

        }
    }

    /**
     * Requires drawPath, which ACTION_DOWN creates right before the call.
     */
    private void touch_start(float x, float y) {
        // 将触摸点从屏幕坐标映射到位图坐标
        float[] src = new float[]{x, y};
        Matrix r = new Matrix();
        // Uses the matrix from the last onDraw, so touch points match the current on-screen
        // rotation and scale.
        m2.invert(r);
        r.mapPoints(src);
        // mPath 使用屏幕坐标做实时显示，drawPath 使用位图坐标保存笔迹
        mPath.moveTo(x, y);
        mX = x;
        mY = y;

        drawPath.path.moveTo(src[0], src[1]);

        mX1 = src[0];
        mY1 = src[1];
    }


    private void touch_move(float x, float y) {
        // 将触摸点从屏幕坐标映射到位图坐标
        float[] src = new float[]{x, y};
        Matrix r = new Matrix();
        m2.invert(r);
        r.mapPoints(src);
// 如果超过触摸容差值
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The midpoint end gives smooth curves: from (100,100) to (110,104) the segment ends
            // at (105,102).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;

            drawPath.path.quadTo(mX1, mY1, (src[0] + mX1) / 2, (src[1] + mY1) / 2);

            mX1 = src[0];
            mY1 = src[1];

            // Pen strokes go into mBitmap on each accepted move, so partial strokes persist on the
            // bitmap while drawing.
            if (mMode == 1) {
                mCanvas.drawPath(drawPath.path, mPaint); // 画到真正的画布上
            }
            if (mMode == 2) {
                mCanvas.drawPath(drawPath.path, mEraserPaint); // 画到真正的画布上
            }
        }

    }

    private void touch_up() {
        mPath.lineTo(mX, mY);

        // Ends the bitmap path at the last accepted point, so any sub-tolerance tail is dropped.
        drawPath.path.lineTo(mX1, mY1);


        if (mPath != null) {
            if (mMode == 1) {
                mCanvas.drawPath(drawPath.path, mPaint); // 画到真正的画布上

            } else if (mMode == 2) {
                mCanvas.drawPath(drawPath.path, mEraserPaint); // 画到真正的画布上

            }

        }
        drawPathList.add(drawPath);
        if (mMode == 1) {
            // Only pen strokes report that undo is available; eraser strokes are stacked without
            // notifying the activity.
            mActivity.setUndo2();
        }
        // Clearing mPath stops the live preview in onDraw until the next ACTION_DOWN.
        mPath = null; // 重新置空
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If the paint panel was open, the touch only closes it; label 1 makes MOVE skip
                // the gesture, and UP resets label.
                if (mActivity.paint_layout != null && mActivity.paint_layout.getVisibility() == View.VISIBLE) {
                    mActivity.paint_layout.setVisibility(View.GONE);
                    label = 1;
                }
                if (label == 1) {
                    break;
                }
                mActivity.setPaintLayoutGone();
                mActivity.setEraserLayoutGone();
                xDown = event.getX();
                yDown = event.getY();
                mPath = new Path();// 每次点击事件时重新实例化
                this.drawPath = new DrawPath();
                drawPath.path = new Path();
                if (mPath != null) {
                    if (mMode == 1) {
                        // A copy of the pen's color and width, so a stroke keeps its look when
                        // undo replays it after the pen changes.
                        drawPath.paint = new Paint();
                        drawPath.paint.setColor(mPaint.getColor());
                        drawPath.paint.setStrokeWidth(mPaint.getStrokeWidth());
                        drawPath.paint.setAntiAlias(true);
                        drawPath.paint.setDither(true);
                        drawPath.paint.setStyle(Paint.Style.STROKE);
                        drawPath.paint.setStrokeJoin(Paint.Join.ROUND);
                        drawPath.paint.setStrokeCap(Paint.Cap.ROUND);

                    } else if (mMode == 2) {
                        drawPath.paint = mEraserPaint;
                    }
                }
                touch_start(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (label == 1) {
                    break;
                }
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (label == 1) {
                    label = 0;
                    break;
                }
                // A touch held within 10 px for at least 500 ms broadcasts zoom_to_origin instead
                // of committing a stroke.
                if (isLongPressed(xDown, yDown, event.getX(), event.getY(),
                        event.getDownTime(), event.getEventTime(), 500)) {//按住不动达到500毫秒视为长按
                    mContext.sendBroadcast(new Intent("zoom_to_origin"));
                } else {
                    touch_up();
                    invalidate();
                }
                label = 0;
                break;
        }
        return isPaintAble;
    }

    /**
     * 撤销操作
     */
    public void undo() {
        if (drawPathList.size() > 0) {
            // Sign entries are only popped from the stack; nothing is redrawn.
            if (drawPathList.get(drawPathList.size() - 1) instanceof ImageViewSign) {
                drawPathList.remove(drawPathList.size() - 1);
            } else {
                // Starts from an empty bitmap of the current size and replays each remaining
                // DrawPath with its own paint, so eraser strokes are reproduced in order.
                mBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                mCanvas.setBitmap(mBitmap);
                drawPathList.remove(drawPathList.size() - 1);
                for (int i = 0; i < drawPathList.size(); i++) {
                    Object object = drawPathList.get(i);
                    if (object instanceof DrawPath) {
                        DrawPath drawPath = (DrawPath) object;
                        mCanvas.drawPath(drawPath.path, drawPath.paint);
                    }
                }
            }
        }
        invalidate();
        // setUndo2 is called while entries remain and setUndo1 once the stack is empty.
        if (drawPathList.size() > 0) {
            mActivity.setUndo2();
        } else {
            mActivity.setUndo1();
        }
    }

    private boolean isLongPressed(float lastX, float lastY, float thisX,
                                  float thisY, long lastDownTime, long thisEventTime,
                                  long longPressTime) {
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);
        long intervalTime = thisEventTime - lastDownTime;
        //距离足够小、时间足够长，判断为长按
        if (offsetX <= 10 && offsetY <= 10 && intervalTime >= longPressTime) {
            return true;
        }
        return false;
    }

    /**
     * 设置是否能画
     *
     * @param b 能画为true,不能画为false
     */
    public void setPaintAble(boolean b) {
        isPaintAble = b;
    }

    /*
     * 内部类，路径
     */
    private class DrawPath {
        public Path path;// 路径
        public Paint paint;// 画笔
    }

    @Override
    public void setBackgroundColor(int color) {
        // Also fills mBitmap, over any strokes already drawn; this needs mCanvas, created in the
        // first onSizeChanged.
        mCanvas.drawColor(color);
        super.setBackgroundColor(color);
    }


}
