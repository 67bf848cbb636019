package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.adapter.MyCollectionAdapter;

/**
 * List row that swipes left to uncover a menu. Its one child is a horizontal layout holding the
 * content, made as wide as the row, and the menu after it. A swipe past half the menu width opens
 * the menu, a shorter one closes it; a tap closes an open menu or else reports a content click.
 * Inside a MyCollectionAdapter list only one menu stays open: touching another row closes it.
 */
public class SlidingMenu extends HorizontalScrollView {
    private boolean isOpen;
    private int menuWidth;
    private float downX;
    private float downY;
    private boolean moved;
    private final int touchSlop;
    private CustomOnClickListener customOnClickListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Expects one child, a ViewGroup whose first child is the content and second the menu; any
        // other layout throws here.
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        View content = wrapper.getChildAt(0);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The content gets the row's full width before the scroll view measures, so the menu
        // starts just past the right edge.
        if (content.getLayoutParams().width != width) {
            content.getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu width is known only after measuring. It is both the open scroll position and,
        // halved, the snap threshold.
        menuWidth = wrapper.getChildAt(1).getMeasuredWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                MyCollectionAdapter adapter = findAdapter();
                if (adapter != null) {
                    // The open menu, if any, belongs to the row touched last; a touch on another
                    // row closes it.
                    if (adapter.getScrollingMenu() != null && adapter.getScrollingMenu() != this) {
                        adapter.closeOpenMenu();
                    }
                    adapter.setScrollingMenu(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once either axis passes the touch slop, the rest of the gesture counts as a
                // drag. Only a new down resets it.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The scroll view ends its own drag first; the scroll below then replaces any
                // fling it started.
                super.onTouchEvent(ev);
                // A cancel never counts as a tap; it snaps the row as a drag does.
                if (!moved && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (isOpen) {
                        closeMenu();
                    } else if (customOnClickListener != null) {
                        customOnClickListener.onClick();
                    }
                } else if (getScrollX() >= menuWidth / 2) {
                    openMenu();
                } else {
                    closeMenu();
                }
                // The up is consumed here, after the scroll view has handled it once above.
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The nearest RecyclerView above this row. Null when there is none or its adapter is of
     * another type.
     */
    private MyCollectionAdapter findAdapter() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof RecyclerView)) {
            parent = parent.getParent();
        }
        if (parent != null && ((RecyclerView) parent).getAdapter() instanceof MyCollectionAdapter) {
            return (MyCollectionAdapter) ((RecyclerView) parent).getAdapter();
        }
        return null;
    }

    /**
     * isOpen changes at once, while the smooth scroll is still running.
     */
    private void openMenu() {
        smoothScrollTo(menuWidth, 0);
        isOpen = true;
        MyCollectionAdapter adapter = findAdapter();
        if (adapter != null) {
            // Only opening reports the row to the adapter; closeMenu tells the adapter nothing.
            adapter.holdOpenMenu(this);
        }
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
        isOpen = false;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setCustomOnClickListener(CustomOnClickListener listener) {
        customOnClickListener = listener;
    }

    public interface CustomOnClickListener {
        void onClick();
    }
}
