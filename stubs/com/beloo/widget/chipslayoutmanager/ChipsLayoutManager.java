// Replacement for ChipsLayoutManager (com.beloo.widget:ChipsLayoutManager), which no registry serves. A
// RecyclerView.LayoutManager that flows the items like text: in rows (HORIZONTAL, scrolling vertically) or
// in columns (VERTICAL, scrolling horizontally), starting a new row when an item does not fit or the row
// holds maxViewsInRow items. The row strategy places the row's items: packed at the start (DEFAULT), centred
// (CENTER), or with the spare room spread between them (FILL_SPACE); withLastRow(false) keeps the last row
// packed at the start.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two scrolling calls are not overridden here: scrollToPosition and smoothScrollToPosition fall to
 * RecyclerView.LayoutManager's defaults, which do not move the list. The library's
 * ChipsLayoutManager scrolls to the given item.
 */
public class ChipsLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    public static final int STRATEGY_DEFAULT = 1;
    public static final int STRATEGY_CENTER = 2;
    public static final int STRATEGY_FILL_SPACE = 3;

    private boolean scrollingEnabled = true;
    private int maxViewsInRow = Integer.MAX_VALUE;
    private int orientation = HORIZONTAL;
    private int rowStrategy = STRATEGY_DEFAULT;
    private boolean strategyInLastRow = true;

    /** Each item's place in the content, unscrolled; the same order as the adapter. */
    private final List<Rect> places = new ArrayList<>();
    private int contentLength;
    private int offset;

    private ChipsLayoutManager() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private final ChipsLayoutManager manager = new ChipsLayoutManager();

        public Builder setScrollingEnabled(boolean enabled) {
            manager.scrollingEnabled = enabled;
            return this;
        }

        public Builder setMaxViewsInRow(int max) {
            // A max below 1 is accepted in this stub and gives one item per row, because a
            // non-empty row is then always closed. The library's builder throws
            // IllegalArgumentException for it.
            manager.maxViewsInRow = max;
            return this;
        }

        public Builder setOrientation(int orientation) {
            manager.orientation = orientation;
            return this;
        }

        public Builder setRowStrategy(int strategy) {
            manager.rowStrategy = strategy;
            return this;
        }

        /** Whether the row strategy applies to the last row too. */
        public Builder withLastRow(boolean withLastRow) {
            manager.strategyInLastRow = withLastRow;
            return this;
        }

        public ChipsLayoutManager build() {
            return manager;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollingEnabled && orientation == VERTICAL;
    }

    private boolean rows() {
        return orientation == HORIZONTAL;
    }

    /** The room a row has across, and the room the rows have along the scrolling. */
    private int across() {
        return rows() ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int along() {
        return rows() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        places.clear();
        contentLength = 0;
        List<int[]> row = new ArrayList<>();   // {index, size across, size along}
        int used = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view) + margins(view, true);
            int h = getDecoratedMeasuredHeight(view) + margins(view, false);
            int[] item = rows() ? new int[]{i, w, h} : new int[]{i, h, w};
            detachAndScrapView(view, recycler);
            if (!row.isEmpty() && (used + item[1] > across() || row.size() >= maxViewsInRow)) {
                placeRow(row, used, false);
                row.clear();
                used = 0;
            }
            row.add(item);
            used += item[1];
        }
        if (!row.isEmpty()) {
            placeRow(row, used, true);
        }
        offset = Math.max(0, Math.min(offset, contentLength - along()));
        fill(recycler);
    }

    private static int margins(View view, boolean horizontal) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return horizontal ? params.leftMargin + params.rightMargin : params.topMargin + params.bottomMargin;
    }

    private void placeRow(List<int[]> row, int used, boolean last) {
        int spare = Math.max(0, across() - used);
        int start = 0;
        int gap = 0;
        if (!last || strategyInLastRow) {
            if (rowStrategy == STRATEGY_CENTER) {
                start = spare / 2;
            } else if (rowStrategy == STRATEGY_FILL_SPACE && row.size() > 1) {
                gap = spare / (row.size() - 1);
            }
        }
        int depth = 0;
        for (int[] item : row) {
            depth = Math.max(depth, item[2]);
        }
        int position = start;
        for (int[] item : row) {
            places.add(rows() ? new Rect(position, contentLength, position + item[1], contentLength + item[2])
                    : new Rect(contentLength, position, contentLength + item[2], position + item[1]));
            position += item[1] + gap;
        }
        contentLength += depth;
    }

    /** Lays out the items that are in view at the current scroll offset. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < places.size(); i++) {
            Rect place = places.get(i);
            int from = rows() ? place.top : place.left;
            int to = rows() ? place.bottom : place.right;
            if (to <= offset || from >= offset + along()) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left = getPaddingLeft() + place.left - (rows() ? 0 : offset) + params.leftMargin;
            int top = getPaddingTop() + place.top - (rows() ? offset : 0) + params.topMargin;
            layoutDecorated(view, left, top, left + getDecoratedMeasuredWidth(view),
                    top + getDecoratedMeasuredHeight(view));
        }
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        int target = Math.max(0, Math.min(offset + delta, contentLength - along()));
        int moved = target - offset;
        offset += moved;
        if (moved != 0) {
            fill(recycler);
        }
        return moved;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }
}
