/*
 * Untitled dialog on a transparent background with a text field and cancel and confirm buttons.
 * Cancel dismisses it. Confirm only calls the listener's onOk, which is left to read edit_content
 * and dismiss the dialog.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.student.lib.R;

public class ReasonDialog extends Dialog implements View.OnClickListener{
    TextView cancel,sure;
    Context context;
    /**
     * Typed as SetTextDialog.OnClickListener, so setOnClickListener accepts that type and not the
     * nested interface declared below.
     */
    SetTextDialog.OnClickListener listener;
    public EditText edit_content;

    public ReasonDialog(Context context) {
        super(context);
        init(context);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnClickListener(SetTextDialog.OnClickListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        // Must precede setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        setContentView(R.layout.layout_reason);
        cancel = findViewById(R.id.tv_cancel);
        sure = findViewById(R.id.tv_sure);
        edit_content = findViewById(R.id.enter_text);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_sure) {
            // Without a listener, confirm does nothing and the dialog stays open.
            if (listener != null) {
                listener.onOk();
            }
        }
    }

    public interface OnClickListener {
        void onOk();
    }
}
