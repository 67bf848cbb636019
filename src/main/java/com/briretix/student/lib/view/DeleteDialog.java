/*
 * Title-less two-button dialog whose tip, content and button labels can be set through constructor
 * overloads, and which reports ok and cancel taps to a DeleteDialog.OnClickListener. Each
 * constructor runs init, which inflates the layout and wires both buttons to this dialog, and then
 * makes the window background transparent. onClick passes the dialog itself to the listener and
 * never dismisses it, so closing it is up to the listener.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.briretix.student.lib.R;

public class DeleteDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView tip;
    TextView content;
    TextView ok;
    TextView cancel;
    /**
     * This is the nested DeleteDialog.OnClickListener declared below, which hides
     * DialogInterface.OnClickListener inside this class.
     */
    OnClickListener listener;

    protected DeleteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public DeleteDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public DeleteDialog(Context context) {
        super(context);
        init(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public DeleteDialog(Context context, String tip, String content, String ok, String cancel) {
        super(context);
        init(context);
        this.tip.setText(tip);
        this.content.setText(content);
        this.ok.setText(ok);
        this.cancel.setText(cancel);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Takes string resource ids; the tip view is not set here and keeps whatever the layout
     * provides.
     */
    public DeleteDialog(Context context, @StringRes int content, @StringRes int ok, @StringRes int cancel) {
        super(context);
        init(context);
        this.content.setText(content);
        this.ok.setText(ok);
        this.cancel.setText(cancel);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The feature request precedes setContentView, as Android requires; the lookups expect the
     * layout to define all four ids.
     */
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        setContentView(R.layout.layout_deletedialog);
        tip = (TextView) findViewById(R.id.tip);
        content = (TextView) findViewById(R.id.content);
        ok = (TextView) findViewById(R.id.ok);
        cancel = (TextView) findViewById(R.id.cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps on either button do nothing and the dialog stays open.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ok) {
            listener.onOk(this);
        } else if (id == R.id.cancel) {
            listener.onCancel(this);
        }
    }

    public interface OnClickListener {
        void onCancel(DeleteDialog dialog);

        void onOk(DeleteDialog dialog);
    }
}
