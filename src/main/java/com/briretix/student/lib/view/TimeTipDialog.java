/*
 * Shows a one-message tip dialog built from the timetip_dialog layout. The constructors inflate
 * the layout and make this dialog the click listener of its ok_bt view. setContent swaps the
 * message for a string resource, and tapping ok_bt dismisses the dialog and then runs the callback
 * given to setClickInterface.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.briretix.student.lib.R;

public class TimeTipDialog extends Dialog implements View.OnClickListener{

    public RelativeLayout ok_bt;
    TextView firstTv;


    public TimeTipDialog(@NonNull Context context) {
        // A theme id of 0 lets Dialog fall back to the context's default dialog theme.
        this(context,0);
    }

    public TimeTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView() {
        setContentView(R.layout.timetip_dialog);
        firstTv = (TextView) findViewById(R.id.first_line);
        ok_bt = (RelativeLayout) findViewById(R.id.ok_bt);
        ok_bt.setOnClickListener(this);

    }

    public void setContent(int contentID){
        firstTv.setText(contentID);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_bt) {
            this.dismiss();
            clickInterface.click();
        }
    }

    public ClickInterface clickInterface;

    public void setClickInterface(ClickInterface ci){
        this.clickInterface = ci;
    }

    public interface ClickInterface{
        public void click();
    }
}
