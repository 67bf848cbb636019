/*
 * Shows a popup beside an anchor view with three stroke sizes, highlights the chosen one and
 * reports its size to a listener. The constructor inflates the layout and measures it once to fix
 * the width. It then wires each size view to onClick and preselects the middle entry without
 * notifying anyone. Each click goes through checkLine, which recolours all three entries and maps
 * the clicked id's index in penSizeRes to the same index in rubeSizeArray. show uses the height
 * measured in the constructor to centre the popup on the anchor.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.briretix.student.lib.R;

public class RubberSelectPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Fill for the selected size circle; COLOR below fills the other two.
     */
    public ColorDrawable COLOR_S = new ColorDrawable(Color.parseColor("#03C777"));
    public ColorDrawable COLOR = new ColorDrawable(Color.parseColor("#A3A6A9"));

    Context context;
    View pSelectPenView;
    View viewShow;
    /**
     * Ids in thin-to-hard order; index i here pairs with rubeSizeArray[i], so both arrays must
     * keep the same length and order.
     */
    final int[] penSizeRes = {R.id.line_thin, R.id.line_normal, R.id.line_hard};
    /**
     * Sizes sent to the listener: thin 20, normal 32, hard 44.
     */
    static final int[] rubeSizeArray = {20, 32, 44};

    /**
     * 0 picks the first set of backgrounds in setThemeMode; any other value picks the second set.
     */
    int themeMode = 0;

    public interface OnClick {
        void checkLineSize(int lineSize);
    }

    OnClick onClickListener;

    /**
     * 创建选择画笔大小的菜单
     *
     * @param context
     */
    public RubberSelectPopupWindow(Context context) {
        super();
        // 设置PopuWindow的View
        this.context = context;
        pSelectPenView = LinearLayout.inflate(context, R.layout.pop_rube_select, null);
        setContentView(pSelectPenView);
        // Unspecified measure specs give the content's natural size, which sets the width here and
        // is used by show for vertical centring.
        pSelectPenView.measure(0, 0);
        setWidth(pSelectPenView.getMeasuredWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 设置动画
        setAnimationStyle(R.style.popwindow_select_pen_style);
        for (int i = 0; i < penSizeRes.length; i++) {
            pSelectPenView.findViewById(penSizeRes[i]).setOnClickListener(this);
        }

        // 默认选择中等大小的笔画
        checkLine(R.id.line_normal, false);
    }

    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
        pSelectPenView.findViewById(R.id.qipao_left).setBackgroundResource(themeMode == 0 ? R.drawable.qipao_left_rube : R.drawable.qipao_left_rube2);
        pSelectPenView.findViewById(R.id.ll_content).setBackgroundResource(themeMode == 0 ? R.drawable.bg_radius_8dp : R.drawable.bg_radius_8dp2);
    }

    public void show(View view) {
        viewShow = view;
        int[] location = new int[2];
        // Example: an anchor at x=10, y=100, 40 wide and 60 tall, with a popup 80 tall, gives x=50
        // and y=100+30-40=90.
        view.getLocationInWindow(location);
        showAtLocation(view, Gravity.LEFT | Gravity.TOP, location[0] + view.getWidth(), location[1] + view.getHeight() / 2 - pSelectPenView.getMeasuredHeight() / 2);
    }

    private void checkLine(int id, boolean isCheckDispatch) {
        // Stays 0 when id matches no entry, which would report the thin size 20.
        int checkIndex = 0;
        for (int i = 0; i < penSizeRes.length; i++) {
            if (id == penSizeRes[i]) {
                checkIndex = i;
            }
            ((CircleImage) pSelectPenView.findViewById(penSizeRes[i])).setImageDrawable(id == penSizeRes[i] ? COLOR_S : COLOR);
        }
        // Only clicks pass true, so the constructor's default selection never fires the callback.
        if (onClickListener != null && isCheckDispatch)
            onClickListener.checkLineSize(rubeSizeArray[checkIndex]);
    }

    public void setOnClickListener(OnClick checkLineSize) {
        this.onClickListener = checkLineSize;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_thin:
            case R.id.line_normal:
            case R.id.line_hard:
                checkLine(v.getId(), true);
                break;
        }
    }
}
