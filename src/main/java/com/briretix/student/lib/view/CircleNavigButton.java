/*
 * Circular variant of NavigButton that replaces only init, inflating the circle layout instead and
 * binding the inherited img, remind and text views from it.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;

public class CircleNavigButton extends NavigButton {
    public CircleNavigButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleNavigButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleNavigButton(Context context) {
        super(context);
    }

    /**
     * Resets checked to false and fills the whole button with the inflated layout; the
     * findViewById lookups come after addView because they search this view's children.
     */
    @Override
    protected void init(Context context) {
        this.context = context;
        this.checked = false;
        view = View.inflate(context, R.layout.view_navig_button_circle, null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        img = (ImageView) findViewById(R.id.img);
        remind = (ImageView) findViewById(R.id.remind);
        text = (TextView) findViewById(R.id.text);
    }
}
