/*
 * Text-entry dialog with sure, cancel and clear buttons that reports the trimmed input or a cancel
 * to a DialogListener. The content view is set in the constructor, so views are ready before
 * setHintText or setListener are used.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.briretix.student.lib.R;

public class InputDialog extends Dialog implements View.OnClickListener {
    Context mContext;
    /**
     * Must be set through setListener before sure or cancel is tapped, since both clicks call it
     * directly.
     */
    DialogListener mListener;

    EditText editInput;

    public InputDialog(@NonNull Context context) {
        super(context);
        mContext=context;
        initView(mContext);
    }

    public InputDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext=context;
        initView(mContext);
    }

    public void initView(Context context){
        setContentView(R.layout.input_dialog_layout);
        editInput=findViewById(R.id.edit_input);
        findViewById(R.id.sure).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.clear_text).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sure:
                // Trims surrounding whitespace, so input of only spaces arrives as an empty
                // string.
                mListener.clickSure(editInput.getText().toString().trim());
                break;
            case R.id.cancel:
                mListener.clickCancle();
                break;
            case R.id.clear_text:
                editInput.setText("");
                break;
        }
    }

    /**
     * Fills the field with the string resource as real text, not a hint, and finishes with the
     * cursor after its last character.
     */
    public void setHintText(int id){
        editInput.setText(mContext.getString(id));
        editInput.selectAll();
        editInput.setSelection(mContext.getString(id).toString().length());
    }

    public void setListener(DialogListener listener) {
        this.mListener = listener;
    }

    public interface DialogListener {
        void clickSure(String text);

        void clickCancle();
    }
}
