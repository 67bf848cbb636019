/*
 * TextView that loads a bundled font and adds optional effects chosen by XML flags: a gradient
 * shader on the text, a gradient that slides on a timer, a marquee that keeps scrolling,
 * per-character jumping, and manual character-based line wrapping. The constructor reads the
 * flags, sets up the marquee and jumping spans for the initial text, then applies the font.
 * onSizeChanged builds the gradient once the view has a width, and onDraw shifts it. JumpingSpan
 * animators run until onDetachedFromWindow cancels them.
 */
package com.briretix.student.lib.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.briretix.student.lib.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class CustomFontTextView extends AppCompatTextView{
    /**
     * Scale factor applied to every text size set on this view.
     */
    public static final float TEXT_SCALE = 1.15f;
    private int textStyle = 0;
    private boolean needAdaptNewLine;
    private boolean useColorfulText;//炫彩字体
    private boolean useNeonText;
    private boolean useLoopScroll;
    private boolean useWaving;//字体上下，表情包

    private LinearGradient mLinearGradient;
    private Matrix mMatrix;
    /**
     * Captured the first time onSizeChanged sees a positive measured width and fixed afterwards,
     * so the gradient is not rebuilt on later resizes.
     */
    private int mViewWidth = 0;
    private int mTranslate = 0;
    private int mLineY;

    public CustomFontTextView(@NonNull Context context) {
        this(context, null);
    }

    public CustomFontTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFontTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position, so indices 0 to 5 must match the order of entries in
        // R.styleable.CustomFontTextView; loop scroll sits at 3 and neon at 4.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        if (a != null) {
            textStyle = a.getInt(0, 0);
            needAdaptNewLine = a.getBoolean(1, false);
            useColorfulText = a.getBoolean(2, false);
            useNeonText = a.getBoolean(4, false);
            useLoopScroll = a.getBoolean(3, false);
            useWaving=a.getBoolean(5,false);
            a.recycle();
        }
        if(useLoopScroll){
            setLoopScrollAttr();
        }
        // Jumping spans are built only from the text present at construction, so text set later
        // does not jump.
        if(useWaving){
            setWavingAttr();
        }
        setCustomFont(context);
    }

    private void setWavingAttr() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(this.getText());
        buildWavingSpans(stringBuilder, this);
        this.setText(stringBuilder);
    }

    private void setLoopScrollAttr(){
        this.setSingleLine(true);
        // A repeat limit of -1 makes the marquee repeat indefinitely.
        this.setMarqueeRepeatLimit(-1);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }


    /**
     * TextView runs its marquee only while the view counts as focused or selected, so reporting
     * true keeps it scrolling even when another view holds focus.
     */
    @Override
    public boolean isFocused() {
        if(useLoopScroll){
            return true;
        }else {
            return super.isFocused();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus loss is not passed to super, so TextView never gets the signal that would stop the
        // marquee.
        if(useLoopScroll){
            if(focused)
                super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }else{
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The scale is applied to the argument, not to the current size, so repeated calls do not
        // compound: setTextSize(SP, 20) gives 23sp every time.
        super.setTextSize(unit, TEXT_SCALE * size);
    }

    /**
     * Cancels every JumpingSpan animator while detached; each span's animator field is nulled, so
     * the next measure or draw after reattaching starts a fresh one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CharSequence text = getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            for (JumpingSpan span : spanned.getSpans(0, spanned.length(), JumpingSpan.class)) {
                span.cancelAnimator();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        // As in onFocusChanged, with loop scroll on, losing window focus is swallowed so the
        // marquee keeps running.
        if(useLoopScroll) {
            if (hasWindowFocus)
                super.onWindowFocusChanged(hasWindowFocus);
        }else{
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    private void setCustomFont(Context context) {
        setAllCaps(false);
        if (textStyle == 0) {
            // Resolves to fonts/happyfont/happyfont.ttf in the assets; createFromAsset throws if
            // that asset cannot be found.
            String fontPath = "fonts" + File.separator + "happyfont" + File.separator + "happyfont.ttf";
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            this.setTypeface(typeface);
        }
    }

    /**
     * Runtime counterpart of the textStyle attribute: 0 applies the bundled font, any other flag
     * changes nothing, and the textStyle field is not updated.
     */
    public void setTextStyle(int flag) {
        setAllCaps(false);
        if (flag == 0) {
            String fontPath = "fonts" + File.separator + "happyfont" + File.separator + "happyfont.ttf";
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            this.setTypeface(typeface);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (useColorfulText || useNeonText) {
            if (mViewWidth == 0) {
                mViewWidth = getMeasuredWidth();
                if (mViewWidth > 0) {
                    TextPaint paint = getPaint();
                    // The gradient spans exactly the view width and repeats beyond it, so shifting
                    // it by a full width shows the same colors again.
                    mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0,
                            new int[]{Color.BLUE, Color.YELLOW, Color.RED, Color.GREEN, Color.MAGENTA, Color.CYAN},
                            null, Shader.TileMode.REPEAT);
                    paint.setShader(mLinearGradient);
                }
                mMatrix = new Matrix();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (useNeonText) {
            if (mMatrix != null) {
                // Each frame moves the gradient by a tenth of the width and wraps past the right
                // edge: with width 200 the offset runs 20, 40, ..., 200, then 220 exceeds 200 and
                // it jumps to -100.
                mTranslate += mViewWidth / 10;
                if (mTranslate > mViewWidth) {
                    mTranslate = -mViewWidth / 2;
                }
                mMatrix.setTranslate(mTranslate, 0);
                mLinearGradient.setLocalMatrix(mMatrix);
                // Posting a redraw from onDraw keeps the sliding going at about four frames per
                // second for as long as the view keeps drawing.
                postInvalidateDelayed(250);
            }
        }

        // Manual wrapping replaces super.onDraw entirely, so gravity, left padding, spans and
        // compound drawables are not drawn in this mode; each line is drawn at x = 0.
        if (!needAdaptNewLine) {
            super.onDraw(canvas);
            return;

        }
        TextPaint textPaint = this.getPaint();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        // Available width subtracts right padding and right margin; the cast requires the parent
        // to supply MarginLayoutParams.
        String[] lines = autoSplit(this.getText().toString(), textPaint, this.getWidth() - this.getPaddingRight() - ((ViewGroup.MarginLayoutParams) this.getLayoutParams()).rightMargin);
        // The first baseline sits one text height down, and each later line adds text height plus
        // leading; empty or null slots from autoSplit are skipped.
        float y = textHeight;
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                canvas.drawText(line, 0, y, textPaint);
                y = y + textHeight + fontMetrics.leading;
            }
        }
    }

    /**
     * 判断字符串应该是如何换行的
     *
     * @param content 要显示的内容
     * @param p       画笔
     * @param width   显示的宽度
     * @return 换行的数组
     */
    private String[] autoSplit(String content, Paint p, float width) {
        // Text that fits, including empty text, comes back as one line. Otherwise the array has
        // one slot per character, and unused slots stay null.
        int length = content.length();
        float textWidth = p.measureText(content);
        if (textWidth <= width) {
            return new String[]{content};
        }

        // Worked case with 10px per character, width 25 and "abcd": the window grows to "abc"
        // (30px), so "ab" is emitted and start moves to 2; then "cd" fits, end reaches 4, and the
        // result is ["ab", "cd", null, null].
        int start = 0, end = 1, i = 0;
        String[] lineTexts = new String[length];
        while (start < length) {
            // The end - start > 1 guard means every line keeps at least one character, even one
            // wider than the limit.
            if (end - start > 1 && p.measureText(content, start, end) > width) { // 文本宽度超出控件宽度
                lineTexts[i++] = (String) content.subSequence(start, end - 1);
                start = end - 1;
            }
            if (end == length) { // 不足一行的文本

                lineTexts[i] = (String) content.subSequence(start, end);
                break;
            }
            end += 1;

        }
        return lineTexts;
    }


    private JumpingSpan[] buildWavingSpans(SpannableStringBuilder stringBuilder, TextView textView) {
        int length = textView.getText().length();
        int loopDuration = 1000;
        float aniRange = 0.65f;
        // Stagger is the loop length divided by three times the text length, in integer
        // milliseconds: 5 characters give 1000 / 15 = 66, so starts are 0, 66, 132, 198 and 264
        // ms; more than 333 characters give 0.
        int delay = length == 0 ? 0 : loopDuration / (length * 3);

        JumpingSpan[] jumpingSpans = new JumpingSpan[length];
        for (int i = 0; i < length; i++) {
            int start = 0 + i;
            JumpingSpan jumpingSpan = new JumpingSpan(textView, loopDuration, start, delay, aniRange);
            stringBuilder.setSpan(jumpingSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            jumpingSpans[start] = jumpingSpan;
        }

        return jumpingSpans;
    }

    /**
     * Holds the view through a WeakReference so the running animator does not keep the TextView
     * alive; each instance moves the baseline of one character.
     */
    public class JumpingSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener {

        private final WeakReference<TextView> textView;
        private final int loopDuration;
        private final int delay;
        private final float animatedRange;

        private int shift;
        private ValueAnimator jumpAnimator;

        public JumpingSpan(@NonNull TextView textView, @IntRange(from = 1) int loopDuration,
                           @IntRange(from = 0) int index, @IntRange(from = 0) int delayFactor,
                           @FloatRange(from = 0.0f, fromInclusive = false, to = 1.0f) float animatedRange) {
            this.textView = new WeakReference<>(textView);
            this.delay = index * delayFactor;
            this.loopDuration = loopDuration;
            this.animatedRange = animatedRange;

        }

        /**
         * updateDrawState and updateMeasureState both create the animator on first use, then
         * replace whatever baseline shift SuperscriptSpan applied with the animated value.
         */
        @Override
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
            initIfNecessary(tp.ascent());
            tp.baselineShift = shift;
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            super.updateMeasureState(tp);
            initIfNecessary(tp.ascent());
            tp.baselineShift = shift;
        }

        /**
         * Created once per span: later calls return early, so the jump height is fixed by the text
         * size at the first measure or draw.
         */
        private void initIfNecessary(float maxRange) {
            if (jumpAnimator != null) {
                return;
            }


            shift = 0;
            // Ascent is negative, so the target is too, which raises the character as
            // SuperscriptSpan does; the cast binds before the division, e.g. ascent -41.5 gives
            // -41 / 2 = -20.
            jumpAnimator = ValueAnimator.ofInt(0, (int) maxRange / 2);
            jumpAnimator
                    .setDuration(loopDuration)
                    .setStartDelay(delay);


            jumpAnimator.setInterpolator(new JumpInterpolator(animatedRange));
            jumpAnimator.setRepeatCount(ValueAnimator.INFINITE);
            jumpAnimator.setRepeatMode(ValueAnimator.RESTART);

            jumpAnimator.addUpdateListener(this);

            jumpAnimator.start();
        }

        private void cancelAnimator() {
            if (jumpAnimator != null) {
                // Nulling the field lets initIfNecessary build a new animator the next time the
                // span is measured or drawn.
                jumpAnimator.removeUpdateListener(this);
                jumpAnimator.cancel();
                jumpAnimator = null;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            TextView textView = this.textView.get();
            if (textView != null) {

                updateAnimationFor(animation, textView);
            }
        }


        private void updateAnimationFor(ValueAnimator animation, TextView textView) {

            // While detached, shift keeps its last value; the animator is cancelled on detach.
            if (!isAttachedToHierarchy(textView)) {
                return;
            }


            shift = (Integer) animation.getAnimatedValue();

            // invalidate only requests a redraw; updateDrawState then applies the new shift.
            textView.invalidate();
        }

        private boolean isAttachedToHierarchy(View view) {

            // isAttachedToWindow exists from API 19; older versions fall back to checking for a
            // parent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return view.isAttachedToWindow();
            }


            return view.getParent() != null;
        }

        private class JumpInterpolator implements TimeInterpolator {
            private final float animRange;

            public JumpInterpolator(float animRange) {
                this.animRange = Math.abs(animRange);
            }


            /**
             * Jumps during the first animRange of each loop and rests for the rest: with range
             * 0.65 and a 1000 ms loop, the curve peaks at x = 0.325 (325 ms), returns to 0 at 650
             * ms, then stays 0 for 350 ms.
             */
            @Override
            public float getInterpolation(float x) {

                if (x > animRange) {
                    return 0.0f;
                }

                return (float) Math.sin((x / animRange) * Math.PI);
            }
        }
    }
}
