/*
 * A confirm dialog with no title bar and a transparent window background, showing a message and
 * two buttons. Every constructor runs init to build the views and bind both buttons. Two
 * constructors also fill in the message and button labels, from strings or from resource ids. Taps
 * go to a listener of the nested interface, which receives the dialog itself and decides whether
 * to dismiss it.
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

public class ExitOperationDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView content;
    TextView ok;
    TextView cancel;
    ExitOperationDialog.OnClickListener listener;

    public ExitOperationDialog(Context context) {
        super(context);
        init(context);
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible, not a
        // default window frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    protected ExitOperationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public ExitOperationDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public ExitOperationDialog(Context context, String title,String contentText,String okText, String cancelText) {
        super(context);
        init(context);
        this.content.setText(contentText);
        this.ok.setText(okText);
        this.cancel.setText(cancelText);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public ExitOperationDialog(Context context, int contentRes, int okRes, int cancelRes) {
        super(context);
        init(context);
        this.content.setText(contentRes);
        this.ok.setText(okRes);
        this.cancel.setText(cancelRes);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnClickListener(ExitOperationDialog.OnClickListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        // requestWindowFeature must be called before setContentView, or Android throws; that is
        // why it comes first in init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.setContentView(R.layout.layout_dialog_exit);
        content = (TextView) findViewById(R.id.content);
        ok = (TextView) findViewById(R.id.ok);
        cancel = (TextView) findViewById(R.id.cancel);
        // Both buttons report to this dialog's own onClick, which turns the view id into an onOk
        // or onCancel call.
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Without a listener, taps on either button do nothing, not even dismiss the dialog.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.cancel:
                listener.onCancel(this);
                break;
            case R.id.ok:
                listener.onOk(this);
                break;
        }
    }

    /**
     * Separate from View.OnClickListener; both callbacks get the dialog so the receiver can
     * dismiss it or read its state.
     */
    public interface OnClickListener {
        void onOk(ExitOperationDialog dialog);
        void onCancel(ExitOperationDialog dialog);
    }
}
