/*
 * Brief status popup that shows a message with a success or failure icon on a transparent window
 * background. It dismisses itself 1.5 seconds after each start.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;

public class PhoneTipDialog extends Dialog {
    TextView tip;
    ImageView image;
    Context context;
    /**
     * new Handler() binds to the constructing thread's Looper, and the delayed dismiss runs there.
     */
    private final Handler handler = new Handler();

    public PhoneTipDialog(Context context) {
        super(context);
        init(context);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public PhoneTipDialog(Context context, String text, boolean state) {
        super(context);
        init(context);
        tip.setText(text);
        // true shows collection_img, and false shows phone_wrong.
        image.setImageResource(state ? R.drawable.collection_img : R.drawable.phone_wrong);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        setContentView(R.layout.layout_phone_tip);
        tip = findViewById(R.id.tvContent);
        image = findViewById(R.id.ivLabel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            // Each onStart queues another dismiss, so a dialog shown again also closes 1500 ms
            // after it appears.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 1500);
        }

    }
}
