/*
 * Lays out two rows of square cells in code, one cell per entry of PEN_COLORS and one per entry of
 * PEN_SIZES. The constructor's color and size are the current pen. A click overwrites only its own
 * half, reports both values to the listener and dismisses the popup, so picking a colour keeps the
 * last size and the other way round. The static helpers fill a board's start params with a role's
 * default pen without opening the popup.
 */
package com.briretix.plasoliveclassandroidsdk.view.v2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Map;

/**
 * Popup to pick the pen: a row of colours and a row of line widths (drawn as bars of that
 * thickness). A pick is reported to the listener and closes the popup.
 */
public class PenSelectPopupWindow extends PopupWindow {
    /**
     * Indexes 1 and 5 serve as the role defaults below.
     */
    public static final int[] PEN_COLORS = {
            0xFF1E1F22, 0xFFFB2802, 0xFFFF5800, 0xFFFDD506, 0xFF96CD3B, 0xFF1695F3
    };
    /**
     * Line widths in dp; each also sets the height of its bar, so 8 draws a bar four times as
     * thick as 2.
     */
    public static final int[] PEN_SIZES = {2, 4, 8};

    /** The speaker writes in red, everybody else in blue, all with the thinnest line. */
    private static final int SPEAKER_COLOR = PEN_COLORS[1];
    private static final int OTHER_COLOR = PEN_COLORS[5];

    public interface OnPenSelectedListener {
        void onPenSelected(int color, int size);
    }

    private int color;
    private int size;

    public PenSelectPopupWindow(Context context, int color, int size, OnPenSelectedListener listener) {
        super(context);
        this.color = color;
        this.size = size;
        // Cells are 32 dp square with 4 dp margins, so each cell takes 40 dp along its row.
        int cell = dp(context, 32);
        int margin = dp(context, 4);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout colors = new LinearLayout(context);
        for (int penColor : PEN_COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(penColor);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cell, cell);
            lp.setMargins(margin, margin, margin, margin);
            colors.addView(swatch, lp);
            swatch.setOnClickListener(v -> {
                this.color = penColor;
                // Sends the new colour with the size kept from the last pick or the constructor;
                // the listener must not be null, since every click calls it.
                listener.onPenSelected(this.color, this.size);
                dismiss();
            });
        }
        root.addView(colors);

        LinearLayout sizes = new LinearLayout(context);
        for (int penSize : PEN_SIZES) {
            FrameLayout item = new FrameLayout(context);
            View bar = new View(context);
            bar.setBackgroundColor(Color.DKGRAY);
            // A bar as wide as its cell and penSize dp high, centred vertically: size 4 at density
            // 2 gives 8 px.
            item.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, penSize), Gravity.CENTER));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cell, cell);
            lp.setMargins(margin, margin, margin, margin);
            sizes.addView(item, lp);
            item.setOnClickListener(v -> {
                this.size = penSize;
                listener.onPenSelected(this.color, this.size);
                dismiss();
            });
        }
        root.addView(sizes);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a background set, the popup closes on a touch
        // outside it or on back.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Puts the default pen of the role ("speaker", "listener"...) as "color" and "width" into the
     * board's start params.
     */
    public static void setDefaultPen(Map<String, Object> params, String role) {
        params.put("color", defaultColor(role));
        // Always the thinnest width, 2, whatever the role.
        params.put("width", PEN_SIZES[0]);
    }

    public static int defaultColor(String role) {
        // Only the exact, case-sensitive "speaker" gets the speaker colour; null or any other role
        // gets the other colour.
        return "speaker".equals(role) ? SPEAKER_COLOR : OTHER_COLOR;
    }
}
