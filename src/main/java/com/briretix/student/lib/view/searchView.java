/*
 * Builds its children in code as an icon, a hint label and an edit field, the last two sharing one
 * weighted slot with only one visible at a time. The constructors read the hint from the XML
 * attributes and hand it to initView. showSearchEditText and clearText swap the label and the
 * field and open or close the keyboard. Every edit is passed as full text to the Listener.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search box. At rest it shows a search icon and the hint (android:hint); showSearchEditText
 * turns the hint into an input field with the keyboard open. The keyboard's action key is the
 * search key, and its action goes to the listener given to setOnEditorActionListener.
 */
public class searchView extends LinearLayout {
    TextView hintTv;
    EditText editText;
    Listener mListener;

    public searchView(Context context) {
        this(context, null);
    }

    public searchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public searchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A one-entry attribute array, so index 0 is android:hint; with no attrs the hint is null
        // and both views show no hint.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        CharSequence hint = a.getText(0);
        a.recycle();
        initView(context, hint);
    }

    private void initView(Context context, CharSequence hint) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8dp converted to pixels for the current screen, e.g. 16 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);

        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_menu_search);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        hintTv = new TextView(context);
        hintTv.setText(hint);
        hintTv.setSingleLine();
        // Zero width with weight 1 makes the label take all the space left after the icon; the
        // edit field gets the same slot when it is shown.
        addView(hintTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        editText = new EditText(context);
        editText.setHint(hint);
        // Without a background the field draws no underline and sits flush inside the box.
        editText.setBackground(null);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Together with single-line input, this makes the keyboard's enter key a search key.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setVisibility(GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every change, including setText("") in clearText, so the listener also
            // hears programmatic edits.
            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    mListener.onTextChanged(s.toString());
                }
            }
        });
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void showSearchEditText() {
        hintTv.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        // The field must have focus before showSoftInput, since the keyboard attaches to the
        // focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, which stays valid while the view is attached even after
        // the field is hidden.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Empties the field, which the text listener hears as "", and goes back to the resting hint.
     */
    public void clearText() {
        editText.setText("");
        editText.setVisibility(GONE);
        hintTv.setVisibility(VISIBLE);
        hideKeyBoard();
    }

    public String getSearchKey() {
        // Returns "" after clearText, since that empties the field.
        return editText.getText().toString();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onTextChanged(String str);
    }
}
