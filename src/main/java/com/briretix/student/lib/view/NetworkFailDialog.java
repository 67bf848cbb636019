/*
 * A dialog that shows layout_network_fail with one button that closes it. Its window background is
 * made transparent so that only the layout's own drawing shows.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.briretix.student.lib.R;

public class NetworkFailDialog extends Dialog{
    public RelativeLayout rlOK;

    public NetworkFailDialog(@NonNull Context context) {
        // Theme 0 makes Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public NetworkFailDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
        // Color 0 is fully transparent and replaces the window's default background.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    private void initView(){
        this.setContentView(R.layout.layout_network_fail);
        rlOK=findViewById(R.id.ok_bt);
        rlOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only dismisses the dialog.
                dismiss();
            }
        });
    }
}
