/*
 * Builds a floating settings panel from the pop_setting_select layout, with a microphone switch, a
 * camera switch, front and back camera rows and an exit button. The host styles and primes it
 * through setMode, setMicChecked and setCameraChecked, then calls show to place it beside an
 * anchor view. Every tap goes through the single onClick, which forwards it to the OnClick
 * callback. That callback must be set through setOnClickListener before the panel can be tapped,
 * since every handled branch calls it.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.util.Res;

public class SettingPopupWindow extends PopupWindow implements View.OnClickListener {

    Switch sw_camera;
    /**
     * Receives all forwarded taps and stays null until setOnClickListener is called.
     */
    OnClick onClickListener;
    Switch sw_mic;
    Context context;
    TextView tv_title;
    TextView tv_camera;
    TextView tv_mic;
    TextView tv_front_camera;
    TextView tv_back_camera;
    View pSelectPenView;
    //前后摄像头标志 true为前 false为后
    boolean front = true;
    /** 模式  0白天 1 暗黑 */
    int mode = 0;
    View ll_content;
    View qipao_left;
    View ll_switch;
    View ll_mic;
    View ll_camera;

    /**
     * Both switches start disabled, so they ignore taps until setMicChecked or setCameraChecked is
     * called with true. The width is fixed at 282dp converted to pixels, while the height follows
     * the content. Focusable plus outside-touchable lets a tap outside the panel dismiss it, and
     * the transparent ColorDrawable leaves only the layout's own backgrounds visible.
     */
    public SettingPopupWindow(Context context){
        this.context = context;
        pSelectPenView = LinearLayout.inflate(context,
                R.layout.pop_setting_select, null);
        setContentView(pSelectPenView);
        setWidth(Res.dp2px(context,282));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popwindow_select_pen_style);
        pSelectPenView.findViewById(R.id.bt_exit).setOnClickListener(this);
        pSelectPenView.findViewById(R.id.ll_camera_back).setOnClickListener(this);
        pSelectPenView.findViewById(R.id.ll_camera_front).setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0));
        sw_camera = pSelectPenView.findViewById(R.id.switch_camera);
        sw_mic = pSelectPenView.findViewById(R.id.switch_mic);
        tv_title = pSelectPenView.findViewById(R.id.tv_title);
        ll_content = pSelectPenView.findViewById(R.id.ll_content);
        qipao_left = pSelectPenView.findViewById(R.id.qipao_left);
        ll_camera = pSelectPenView.findViewById(R.id.ll_camera);
        ll_mic = pSelectPenView.findViewById(R.id.ll_mic);
        ll_switch = pSelectPenView.findViewById(R.id.ll_switch);
        tv_camera = pSelectPenView.findViewById(R.id.tv_camera);
        tv_mic = pSelectPenView.findViewById(R.id.tv_mic);
        tv_front_camera = pSelectPenView.findViewById(R.id.tv_front_camera);
        tv_back_camera = pSelectPenView.findViewById(R.id.tv_back_camera);
        sw_mic.setOnClickListener(this);
        sw_camera.setOnClickListener(this);
        sw_camera.setEnabled(false);
        sw_mic.setEnabled(false);
    }
    
    /**
     * Any mode other than 0 selects the second drawable set and text color #E3E8EC. Mode 0 uses
     * the first set and #666666.
     */
    public void setMode(int mode){
    	this.mode = mode;
    	tv_title.setBackgroundResource(mode == 0 ? R.drawable.qipao_top : R.drawable.qipao_top2);
    	tv_title.setTextColor(mode == 0 ? Color.parseColor("#666666"):Color.parseColor("#E3E8EC"));
    	tv_camera.setTextColor(mode == 0 ? Color.parseColor("#666666"):Color.parseColor("#E3E8EC"));
    	tv_mic.setTextColor(mode == 0 ? Color.parseColor("#666666"):Color.parseColor("#E3E8EC"));
    	tv_front_camera.setTextColor(mode == 0 ? Color.parseColor("#666666"):Color.parseColor("#E3E8EC"));
    	tv_back_camera.setTextColor(mode == 0 ? Color.parseColor("#666666"):Color.parseColor("#E3E8EC"));
    	
    	ll_content.setBackgroundResource(mode == 0 ? R.drawable.qipao_content : R.drawable.qipao_content2);
    	qipao_left.setBackgroundResource(mode == 0 ? R.drawable.qipao_left : R.drawable.qipao_left2);
    	
    	ll_camera.setBackgroundResource(mode == 0 ? R.drawable.bg_radius_8dp : R.drawable.bg_radius_8dp2);
    	ll_mic.setBackgroundResource(mode == 0 ? R.drawable.bg_radius_8dp : R.drawable.bg_radius_8dp2);
    	ll_switch.setBackgroundResource(mode == 0 ? R.drawable.bg_radius_8dp : R.drawable.bg_radius_8dp2);
    }

    /**
     * Enabled follows checked. Passing false both unchecks the switch and disables it, so the user
     * cannot turn it on until this is called again with true.
     */
    public void setMicChecked(boolean checked){
        sw_mic.setEnabled(checked);
        sw_mic.setChecked(checked);
    }

    /**
     * Also shows or removes the ll_switch_camera row. With false the row is GONE, so it takes no
     * space in the wrap-content height.
     */
    public void setCameraChecked(boolean checked){
        pSelectPenView.findViewById(R.id.ll_switch_camera).setVisibility(checked?View.VISIBLE:View.GONE);
        sw_camera.setEnabled(checked);
        sw_camera.setChecked(checked);
    }

    /**
     * <p>在依赖视图右侧显示</p>
     * 
     * @param v 依赖视图
     */
    public void show(View v) {
        // The popup's left edge goes at the anchor's right edge plus a 10dp gap, and its top is
        // level with the anchor's top in window coordinates. For example, an anchor at (40, 200)
        // that is 60 pixels wide gives x = 100 plus the gap in pixels, and y = 200.
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        showAtLocation(v, Gravity.LEFT|Gravity.TOP, loc[0] + v.getWidth() + Res.dp2px(context,10),loc[1]);
    }

    public void setOnClickListener(OnClick onClick){
        this.onClickListener = onClick;
    }

    @Override
    public void onClick(View v) {
        // For the switches, the tap has already toggled the switch when this runs, so isChecked
        // reports the new state.
        switch (v.getId()){
            case R.id.bt_exit:
                onClickListener.exit();
                break;
            case R.id.switch_camera:
                onClickListener.cameraChecked(sw_camera.isChecked());
                break;
            case R.id.switch_mic:
                onClickListener.micChecked(sw_mic.isChecked());
                break;
            case R.id.ll_camera_back:
                // With front false the back row is already marked, so the tap changes nothing and
                // fires no callback. switchCamera is sent only when the marking flips.
                if(!front)
                    return;
                front = !front;
                pSelectPenView.findViewById(R.id.iv_camera_back).setVisibility(View.VISIBLE);
                pSelectPenView.findViewById(R.id.iv_camera_front).setVisibility(View.GONE);
                onClickListener.switchCamera();
                break;
            // Mirror of the back branch: the tap is ignored when front is already true.
            case R.id.ll_camera_front:
                if(front)
                    return;
                front = !front;
                pSelectPenView.findViewById(R.id.iv_camera_back).setVisibility(View.GONE);
                pSelectPenView.findViewById(R.id.iv_camera_front).setVisibility(View.VISIBLE);
                onClickListener.switchCamera();
                break;
        }
    }

    /**
     * Host callback. micChecked and cameraChecked carry the switches' new states. switchCamera
     * fires on each change of marked camera row without saying which side, so a host that needs
     * the side must track it.
     */
    public interface OnClick{
        void exit();
        void micChecked(boolean checked);
        void cameraChecked(boolean checked);
        void switchCamera();
    }
}
