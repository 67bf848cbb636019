package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.briretix.student.lib.R;

/**
 * Toast shown as a dark rounded box in the middle of the screen. The InfoType form puts a success
 * or error image above the text, stays for the short duration and shows itself.
 */
public class MyToast {

    public enum InfoType {
        Success, Error
    }

    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        // The string resource is looked up now, in the given context's language.
        return makeText(context, context.getString(resId), duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return build(context, text, 0, duration);
    }

    /**
     * This form shows the toast at once, as its callers that do not call show() expect. A show()
     * on the returned toast queues the same toast again and does not add a second one.
     */
    public static Toast makeText(Context context, CharSequence text, InfoType type) {
        // The same images PhoneTipDialog uses for success and failure.
        int image = type == InfoType.Success ? R.drawable.collection_img : R.drawable.phone_wrong;
        Toast toast = build(context, text, image, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    /**
     * An image id of 0 leaves the box with the text only.
     */
    private static Toast build(Context context, CharSequence text, int image, int duration) {
        // The application context keeps the toast's views from holding an activity the toast may
        // outlive.
        Context app = context.getApplicationContext();
        LinearLayout box = new LinearLayout(app);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = dp(app, 16);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Alpha CC is 204 of 255, so the black box is about 80% opaque.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(dp(app, 8));
        box.setBackground(background);

        // The other makeText forms pass 0 and get a text-only box.
        if (image != 0) {
            ImageView imageView = new ImageView(app);
            imageView.setImageResource(image);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(app, 40), dp(app, 40));
            params.bottomMargin = dp(app, 8);
            box.addView(imageView, params);
        }

        TextView textView = new TextView(app);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        box.addView(textView);

        Toast toast = new Toast(app);
        toast.setView(box);
        toast.setDuration(duration);
        // Centred on the screen whatever the system's default toast position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    private static int dp(Context context, float dp) {
        // Example: at density 2, 16 dp gives 32 pixels; fractions are cut off.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
