/*
 * A password dialog built from a layout with a title, a message and two text buttons. Constructors
 * fill in the texts and give the window a fully transparent background, so only the layout's own
 * drawing shows. Clicks on the two buttons go to a DialogListener set with setListener, which must
 * be set before either button is tapped.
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

public class ModifyPasswordDialog extends Dialog implements View.OnClickListener {

    TextView tv_sure;
    TextView tv_ignore;
    TextView tv_tip;
    TextView tv_content;
    View     view_sep;

    Context context;
    private DialogListener listener;

    protected ModifyPasswordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public ModifyPasswordDialog(Context context, int themeResId) {
        super(context,themeResId);
        init(context);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public ModifyPasswordDialog(Context context) {
        super(context);
        init(context);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public ModifyPasswordDialog(Context context, String tip, String content, String cancel, String sure) {
        super(context);
        init(context);
        tv_tip.setText(tip);
        tv_content.setText(content);
        tv_sure.setText(sure);
        // An empty cancel label hides both the ignore button and its separator, leaving a single
        // button.
        if (cancel.equals("")) {
            tv_ignore.setVisibility(View.GONE);
            view_sep.setVisibility(View.GONE);
        } else {
            tv_ignore.setText(cancel);
        }
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // 点击外部不能dismiss
        setCanceledOnTouchOutside(false);
    }

    /**
     * i, j and k are string resource ids for the message, the confirm text and the ignore text.
     * The title keeps the layout's text.
     */
    public ModifyPasswordDialog(Context context, int i, int j, int k) {
        super(context);
        init(context);
        tv_content.setText(i);
        tv_sure.setText(j);
        tv_ignore.setText(k);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    private void init(Context context) {

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;

        setContentView(R.layout.layout_modifypassword_dialog);

        // The title view is found by the id tv_title.
        tv_tip     = (TextView)findViewById(R.id.tv_title);
        tv_content = (TextView)findViewById(R.id.tv_content);

        tv_ignore = (TextView)findViewById(R.id.tv_ignore);
        tv_sure = (TextView)findViewById(R.id.tv_sure);
        view_sep = findViewById(R.id.view_sep);

        tv_sure.setOnClickListener(this);
        tv_ignore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm passes the text of the tv_sure view to the listener and leaves the dialog open.
        // Ignore notifies the listener first and then dismisses.
        if (id == R.id.tv_sure) {
            String password_again = tv_sure.getText().toString();
            listener.sure(password_again);
        } else if (id == R.id.tv_ignore) {
            listener.cancel();
            dismiss();
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public interface DialogListener {
        void sure(String password);
        void cancel();
    }
}
