/*
 * Builds the whole prompt in code, with no layout file: a white vertical column holding the title,
 * the message, a hidden label and single-line input, and a right-aligned row of borderless
 * buttons. Callers create it, fill it through the setters, then show it. Each setter only changes
 * a view that already exists, so setters also work after show. Cancel and OK share one listener
 * that dismisses the dialog until setClickOKButton replaces OK's listener, and getInputContent
 * reads back what was typed.
 */
package com.briretix.plasoliveclassandroidsdk.view.v2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.R;

/**
 * The board's prompt: a title, a message, an optional text input and up to three buttons (cancel,
 * neutral, OK). Cancel closes the dialog; OK closes it until a click listener is set; the neutral
 * button and the input show only once set.
 */
public class GroupOperationDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvContent;
    private final TextView tvInputLabel;
    private final EditText etInput;
    private final Button btnCancel;
    private final Button btnNeutral;
    private final Button btnOk;

    public GroupOperationDialog(Context context) {
        super(context);
        // Must come before setContentView, as the platform refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Pixels from dp: at density 1.5, 20 dp gives 30 px, so the top and sides get 30 px and
        // the bottom 15.
        int padding = dp(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth(dp(context, 280));

        tvTitle = new TextView(context);
        tvTitle.setTextSize(18);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextColor(Color.BLACK);
        root.addView(tvTitle);

        tvContent = new TextView(context);
        tvContent.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(tvContent);

        tvInputLabel = new TextView(context);
        tvInputLabel.setVisibility(View.GONE);
        root.addView(tvInputLabel);

        etInput = new EditText(context);
        etInput.setSingleLine(true);
        etInput.setVisibility(View.GONE);
        root.addView(etInput);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // Buttons are added left to right in this order, so a visible neutral button sits between
        // cancel and OK.
        btnCancel = addButton(buttons, R.string.general_cancel);
        btnNeutral = addButton(buttons, 0);
        btnNeutral.setVisibility(View.GONE);
        btnOk = addButton(buttons, R.string.ok);
        root.addView(buttons);

        setContentView(root);
        // Leaves only the root's white column visible, without the window's own default frame
        // around it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The neutral button gets no listener here, so clicking it does nothing until
        // setClickNeutralButton runs.
        View.OnClickListener dismiss = v -> dismiss();
        btnCancel.setOnClickListener(dismiss);
        btnOk.setOnClickListener(dismiss);
    }

    private Button addButton(LinearLayout parent, int text) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        // Zero means "no text yet", because setText with resource id 0 would fail to find a
        // resource.
        if (text != 0) {
            button.setText(text);
        }
        parent.addView(button);
        return button;
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 280 dp at density 1.5 gives 420 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void setContent(String title, String content) {
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    public void setContent(int title, int content) {
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    public void setOkContent(int text) {
        btnOk.setText(text);
    }

    public void setCancelContent(int text) {
        btnCancel.setText(text);
    }

    public void setNeutralContent(int text) {
        btnNeutral.setText(text);
        btnNeutral.setVisibility(View.VISIBLE);
    }

    public void setClickOKButton(View.OnClickListener listener) {
        // Replaces the dismissing listener, so the dialog then stays open unless the new listener
        // closes it.
        btnOk.setOnClickListener(listener);
    }

    public void setClickNeutralButton(View.OnClickListener listener) {
        // Does not show the button; setNeutralContent does that.
        btnNeutral.setOnClickListener(listener);
    }

    public void hideCancel() {
        btnCancel.setVisibility(View.GONE);
    }

    /**
     * Shows the input with its label, current text and hint.
     */
    public void setInputContent(String label, String content, String hint) {
        tvInputLabel.setText(label);
        tvInputLabel.setVisibility(View.VISIBLE);
        etInput.setText(content);
        etInput.setHint(hint);
        etInput.setVisibility(View.VISIBLE);
    }

    public String getInputContent() {
        // Trimmed, so "  name " comes back as "name"; if the input was never filled, the result is
        // empty.
        return etInput.getText().toString().trim();
    }
}
