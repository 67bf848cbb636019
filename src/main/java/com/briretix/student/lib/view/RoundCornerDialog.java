/*
 * Confirm dialog with a title, either three text lines or one content text, and OK and cancel
 * buttons. Both constructors load the layout, size the window and bind the views, so the setters
 * can be called right after construction. When a DialogClickListener is set, button taps go only
 * to it and it must dismiss the dialog; without one, each button just dismisses.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.briretix.student.lib.R;

public class RoundCornerDialog extends Dialog implements View.OnClickListener {

    TextView titleText, contentDialog, firstLineText, secondLine, thirdLine;
    RelativeLayout okBt, cancleBt;
    DialogClickListener mListener;

    Context mContext;

    public RoundCornerDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        setLayout();

    }

    public RoundCornerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setLayout();
    }

    protected void setLayout() {
        setContentView(R.layout.round_corner_dialog_layout);
        // The window width is the display width less 150 px, so 1080 gives 930; the height keeps
        // the layout's value.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = display.getWidth() - 150;
        getWindow().setAttributes(layoutParams);
        initView();

    }

    public void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        contentDialog = (TextView) findViewById(R.id.content_text);
        firstLineText = (TextView) findViewById(R.id.first_line);
        secondLine = (TextView) findViewById(R.id.second_line);
        thirdLine = (TextView) findViewById(R.id.third_line);
        okBt = (RelativeLayout) findViewById(R.id.ok_bt);
        cancleBt = (RelativeLayout) findViewById(R.id.cancle_bt);
        okBt.setOnClickListener(this);
        cancleBt.setOnClickListener(this);
    }


    /**
     * With cancel gone, OK gets a different background so it stands alone.
     */
    public void dismissCnacleBt() {
        cancleBt.setVisibility(View.GONE);
        okBt.setBackgroundResource(R.drawable.button_bg_layout);
    }

    /**
     * A String overload: calls with a String land here and set the layout's title text, while
     * CharSequence calls still reach Dialog.setTitle.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Formats account_tip_first with num and colours one character of the result red.
     */
    public void setFirstLineNum(int num) {

        SpannableStringBuilder spannableString = setTextRed(num);
        firstLineText.setText(spannableString);
    }

    public void setFirstLine(String firstLine) {
        firstLineText.setText(firstLine);
    }

    public void setSecondLine(String secondLine) {
        this.secondLine.setText(secondLine);

    }

    public void setThirdLine(String thirdLine) {
        this.thirdLine.setText(thirdLine);
    }

    /**
     * Switches to single-text mode. The three lines are never made visible again in this class, so
     * later line setters change hidden views.
     */
    public void setDialogContent(String dialogContent) {
        firstLineText.setVisibility(View.GONE);
        secondLine.setVisibility(View.GONE);
        thirdLine.setVisibility(View.GONE);
        contentDialog.setVisibility(View.VISIBLE);

        contentDialog.setText(dialogContent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // When a listener is set, it replaces the default dismiss rather than adding to it.
        if (id == R.id.cancle_bt) {
            if (mListener != null) {
                mListener.clickCancle();
            } else {
                this.dismiss();
            }
        } else if (id == R.id.ok_bt) {
            if (mListener != null) {
                mListener.clickOk();
            } else {
                this.dismiss();
            }
        }

    }


    public void setListener(DialogClickListener listener) {
        mListener = listener;
    }

    private SpannableStringBuilder setTextRed(int num) {
        String content = mContext.getString(R.string.account_tip_first, num);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // Colours only the character at index 8 of the formatted string, since the end index 9 is
        // exclusive. Which character that is depends on the resource text, and a formatted string
        // shorter than 9 characters makes setSpan throw.
        builder.setSpan(redSpan, 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public interface DialogClickListener {
        void clickCancle();

        void clickOk();
    }
}
