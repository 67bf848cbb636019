/*
 * Title-less dialog that shows the layout_couponrule layout and dismisses itself when its ok view
 * is tapped; every constructor runs the same init.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.briretix.student.lib.R;

public class CouponRuleDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView ok;

    protected CouponRuleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public CouponRuleDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Only this constructor makes the window background transparent (color 0); the other two keep
     * the theme's background.
     */
    public CouponRuleDialog(Context context) {
        super(context);
        init(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * requestWindowFeature must run before setContentView, because Android rejects window feature
     * requests once content has been added.
     */
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        setContentView(R.layout.layout_couponrule);
        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            dismiss();
        }
    }
}
