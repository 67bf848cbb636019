/*
 * Rounded confirmation dialog with up to three lines of text and two buttons whose taps are
 * forwarded to a caller-supplied ClickListener. The constructor inflates the layout and wires both
 * buttons to this dialog, and setContent fills the lines. setListener has to be called before any
 * button is tapped, because onClick calls the listener without checking it.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.briretix.student.lib.R;

public class ConfirmDialogRound extends Dialog implements View.OnClickListener {
    public ConfirmDialogRound(@NonNull Context context) {
        // Theme id 0 makes Dialog fall back to the context's default dialog theme.
        this(context,0);
    }

    public ConfirmDialogRound(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public TextView okTv;
    TextView firstTv,secondTv,thirdTv;

    private void initView() {
        setContentView(R.layout.confirm_dialog_round);
        firstTv=findViewById(R.id.first_line);
        secondTv=findViewById(R.id.second_line);
        thirdTv=findViewById(R.id.third_line);
        okTv=findViewById(R.id.ok_tv);
        TextView cancle=findViewById(R.id.cancle_tv);
        okTv.setOnClickListener(this);
        cancle.setOnClickListener(this);
    }

    /**
     * The first line is always set; passing 0 for the second or third id hides that line as GONE,
     * so it takes no space, instead of setting its text.
     */
    public void setContent(@StringRes int firstLine,@StringRes int secondLine,@StringRes int thirdLine){
        firstTv.setText(firstLine);
        if(secondLine==0){
            secondTv.setVisibility(View.GONE);
        }else{
            secondTv.setText(secondLine);
        }
        if(thirdLine==0){
            thirdTv.setVisibility(View.GONE);
        }else{
            thirdTv.setText(thirdLine);
        }
    }

    /**
     * Neither branch dismisses the dialog; closing it is left to the listener's sure or cancle.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancle_tv) {
            mListener.cancle();
        } else if (id == R.id.ok_tv) {
            mListener.sure();
        }
    }

    ClickListener mListener;

    public void setListener(ClickListener li){
        mListener=li;
    }

    public interface ClickListener{
        void sure();
        void cancle();
    }
}
