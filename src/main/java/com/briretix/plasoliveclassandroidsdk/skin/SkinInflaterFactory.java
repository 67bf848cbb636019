/*
 * Installed as the activity inflater's Factory2, it first lets the activity create each view. If
 * that gives nothing and the XML tag attribute is "skin", it builds the view itself, trying the
 * name as a full class or under the three platform packages. Any returned view tagged "skin" gets
 * SkinHelper's current skin before the inflater returns it, once a skin has been set.
 */
package com.briretix.plasoliveclassandroidsdk.skin;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.LayoutInflaterCompat;

import com.briretix.plasoliveclassandroidsdk.view.data.SkinBean;

/**
 * Gives the views tagged "skin" that the activity inflates the skin in force, so views inflated
 * after a theme change match the ones SkinHelper.setSkin recoloured. Other views are left to the
 * activity and the inflater.
 */
public class SkinInflaterFactory implements LayoutInflater.Factory2 {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    private final Activity activity;

    private SkinInflaterFactory(Activity activity) {
        this.activity = activity;
    }

    /** Must run before the activity's super.onCreate, while its inflater has no factory. */
    public static void setFactory(Activity activity) {
        LayoutInflaterCompat.setFactory2(activity.getLayoutInflater(), new SkinInflaterFactory(activity));
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The activity gets the first chance to create the view; null means it left this tag to
        // others.
        View view = activity.onCreateView(parent, name, context, attrs);
        // The tag is read from the XML attributes, since no view exists yet. Untagged views return
        // null, so the inflater creates them its usual way.
        if (view == null && SkinHelper.SKIN_TAG.equals(attrs.getAttributeValue(ANDROID_NS, "tag"))) {
            view = createView(name, context, attrs);
        }
        SkinBean skin = SkinHelper.getCurrentSkin();
        // The tag is checked again on the result, because the activity may have created it. Until
        // a theme arrives the view is left as it is.
        if (view != null && skin != null && SkinHelper.SKIN_TAG.equals(view.getTag())) {
            SkinHelper.apply(view, skin);
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The older Factory entry point runs through the same code with no parent.
        return onCreateView(null, name, context, attrs);
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A dotted name, such as a custom view class, is created as given. A bare name like
        // "TextView" is tried under each prefix in turn, starting with "android.widget.TextView".
        if (name.indexOf('.') >= 0) {
            return createView(inflater, name, null, attrs);
        }
        for (String prefix : PREFIXES) {
            View view = createView(inflater, name, prefix, attrs);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View createView(LayoutInflater inflater, String name, String prefix, AttributeSet attrs) {
        try {
            return inflater.createView(name, prefix, attrs);
        } catch (ClassNotFoundException e) {
            // A missing class means the next prefix is tried; if none match, null leaves the tag
            // to the inflater.
            return null;
        }
    }
}
