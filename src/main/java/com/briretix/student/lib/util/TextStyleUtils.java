/*
 * Colours each digit run in a string by scanning it once and adding one span per run.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

public class TextStyleUtils {

    /**
     * text with every run of digits drawn in the colour resource colorRes.
     */
    public static SpannableString setRichText(Context context, String text, int colorRes) {
        SpannableString styled = new SpannableString(text);
        int color = ContextCompat.getColor(context, colorRes);
        int i = 0;
        while (i < text.length()) {
            if (!Character.isDigit(text.charAt(i))) {
                i++;
                continue;
            }
            // For example, "Room 12, seat 7" gives spans over [5,7) and [14,15). Character.isDigit
            // also accepts non-ASCII digits.
            int start = i;
            while (i < text.length() && Character.isDigit(text.charAt(i))) {
                i++;
            }
            styled.setSpan(new ForegroundColorSpan(color), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }
}
