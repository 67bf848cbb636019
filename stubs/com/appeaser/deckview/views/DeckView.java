// Replacement for DeckView (vikramkakkar/DeckView), published nowhere, in the form the app's own copy took:
// a deck of cards (DeckChildView), one for each item of the Callback's data, stacked from the top so that
// each covers the lower half of the one before; dragged up and down it scrolls, and a card swiped sideways
// past a third of the width is dismissed until the next notifyDataSetChanged.
package com.appeaser.deckview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeckView<T> extends FrameLayout {

    public interface Callback<T> {
        ArrayList<T> getData();

        /** Fills a new card with the item. */
        void loadViewData(WeakReference<DeckChildView<T>> dcv, T item);

        /** The item's card is leaving the deck. */
        void unloadViewData(T item);

        void onItemClick(T item);

        void onViewDismissed(T item);

        void onNoViewsToDeck();
    }

    private final int touchSlop;
    private Callback<T> callback;
    private int scroll;
    private float downX;
    private float downY;
    private float lastY;
    private DeckChildView<T> swiped;
    private boolean scrolling;

    public DeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void initialize(Callback<T> callback) {
        this.callback = callback;
        notifyDataSetChanged();
    }

    /** Makes the cards again from the callback's data. */
    @SuppressWarnings("unchecked")
    public void notifyDataSetChanged() {
        for (int i = 0; i < getChildCount(); i++) {
            callback.unloadViewData(((DeckChildView<T>) getChildAt(i)).data);
        }
        removeAllViews();
        for (final T item : callback.getData()) {
            DeckChildView<T> card = new DeckChildView<>(getContext());
            card.data = item;
            card.setOnClickListener(v -> callback.onItemClick(item));
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            callback.loadViewData(new WeakReference<>(card), item);
        }
    }

    private int step(View card) {
        return Math.max(1, card.getMeasuredHeight() / 2);
    }

    private int maxScroll() {
        if (getChildCount() == 0) {
            return 0;
        }
        View last = getChildAt(getChildCount() - 1);
        int content = (getChildCount() - 1) * step(last) + last.getMeasuredHeight();
        return Math.max(0, content - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        int y = getPaddingTop() - scroll;
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            card.layout(getPaddingLeft(), y, getPaddingLeft() + card.getMeasuredWidth(), y + card.getMeasuredHeight());
            y += step(card);
        }
    }

    @SuppressWarnings("unchecked")
    private DeckChildView<T> cardAt(float x, float y) {
        // The later cards lie on top.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View card = getChildAt(i);
            if (x >= card.getLeft() && x < card.getRight() && y >= card.getTop() && y < card.getBottom()) {
                return (DeckChildView<T>) card;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastY = downY;
                swiped = null;
                scrolling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    scrolling = true;
                } else if (Math.abs(dx) > touchSlop) {
                    swiped = cardAt(downX, downY);
                }
                return scrolling || swiped != null;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastY = downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swiped != null) {
                    float dx = event.getX() - downX;
                    swiped.setTranslationX(dx);
                    swiped.setAlpha(1 - Math.min(1f, Math.abs(dx) / getWidth()));
                } else if (scrolling || Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    scroll += (int) (lastY - event.getY());
                    requestLayout();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiped != null) {
                    DeckChildView<T> card = swiped;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getX() - downX) > getWidth() / 3f) {
                        dismiss(card);
                    } else {
                        card.animate().translationX(0).alpha(1).start();
                    }
                }
                swiped = null;
                scrolling = false;
                return true;
            default:
                return true;
        }
    }

    private void dismiss(DeckChildView<T> card) {
        removeView(card);
        callback.unloadViewData(card.data);
        callback.onViewDismissed(card.data);
        if (getChildCount() == 0) {
            callback.onNoViewsToDeck();
        }
    }
}
