/*
 * Shows a title-less modal with a spinning upload image and a changeable tip text. Construction
 * inflates layout_uploadvideo, caches both views and starts the rotate animation at once, so the
 * spinner is already turning when the dialog appears; setTip changes the message afterwards.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;

public class UploadVideoDialog extends Dialog {
    Context context;
    TextView tip;
    ImageView image_upload;
    public UploadVideoDialog(Context context) {
        super(context);
        init(context);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own shapes show around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    private void init(Context context) {
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        setContentView(R.layout.layout_uploadvideo);
        tip=findViewById(R.id.tv_tips);
        image_upload = findViewById(R.id.image_upload);
        startRotateAnimation(image_upload, R.anim.rotate);
    }

    public void startRotateAnimation(View v , int id) {
        Animation anim = AnimationUtils.loadAnimation(context, id);
        // Linear interpolation keeps the angular speed constant, so the spin does not ease in or
        // out within a cycle.
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        if (anim != null) {
            v.startAnimation(anim);
        }
    }

    public void setTip(String tips){
        tip.setText(tips);
    }


}
