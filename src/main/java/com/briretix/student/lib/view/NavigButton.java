/*
 * A tab-style button made of an icon, a label and a reminder badge, taken from view_navig_button
 * and added as the only child of this LinearLayout. The XML constructors read, by position from
 * the NavigButton styleable, the label, the normal and selected icons, the normal and selected
 * colors, a type where 0 hides the label, and the text size. setChecked then swaps the icon and
 * color and sets the activated state of the inflated root.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

/**
 * 自定义按钮
 */

public class NavigButton extends LinearLayout {

    ImageView img;//图片
    TextView text;//文字
    Context context;//上下文管理
    public View view;
    /**
     * Index 0 is the unchecked color and index 1 the checked color.
     */
    int[] resColor;
    /**
     * Icon resources: index 0 is normal and index 1 is selected.
     */
    int[] res;
    /**
     * 0 hides the label; the attribute defaults to 1.
     */
    int type;
    ImageView remind;
    boolean checked;

    /**
     * Reads no attributes, so res and resColor stay null until set, and setChecked needs both.
     */
    public NavigButton(Context context) {
        super(context);
        init(context);
    }

    public NavigButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.NavigButton,0,0);
        setAttrs(array);
    }

    public NavigButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.NavigButton,defStyleAttr,0);
        setAttrs(array);
    }

    private void setAttrs(TypedArray array){

        // These are fixed positions in the NavigButton styleable array, so reordering its
        // attributes changes what is read.
        setText(array.getString(11));
        setImgRes(new int[]{  array.getResourceId(5,0),//normal
                array.getResourceId(8,0)   //selected
        });
        resColor=new int[]{ array.getColor(12,0),//普通状态下未选中的颜色
                array.getColor(13,0)//选中状态下的颜色
        };
        type=array.getInt(14,1);
        //设置初始文字颜色
        text.setTextColor(checked?resColor[1]:resColor[0]);

        // getDimension returns pixels already; 0 means the attribute is not set, and the fallback
        // is 12 sp.
        float textSize=array.getDimension(0,0);
        if (textSize==0){
            text.setTextSize(12);//默认为12sp
        }else{
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);//没有乘屏幕密度
        }

        if (type==0){
            text.setVisibility(GONE);
        }

    }

    protected void init(Context context) {
        this.context=context;
        checked=false;//默认为否
        // Inflated without a parent, then added with -1, -1, which is MATCH_PARENT for both
        // dimensions.
        view=inflate(context, R.layout.view_navig_button,null);
        addView(view,-1,-1);
        img= (ImageView) findViewById(R.id.img);
        remind= (ImageView) findViewById(R.id.remind);
        text= (TextView) findViewById(R.id.text);
    }

    public ImageView getImg() {
        return img;
    }

    public void showNews(boolean show) {
        remind.setVisibility(show?VISIBLE:GONE);
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean boo) {
        checked=boo;
        // The icon changes only if a nonzero selected icon exists; the color always changes.
        if(res.length>1&&res[1]!=0)img.setImageResource(checked?res[1]:res[0]);
        text.setTextColor(checked?resColor[1]:resColor[0]);
        view.setActivated(boo);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * 设置文字
     * @param str
     */
    public void setText(String str){
        text.setText(str);
    }

    /**
     * 隐藏字体
     */
    public void hideText(){
        text.setVisibility(GONE);
    }

    /**
     * 设置图片
     * @param res
     */
    public void setImgRes(int[] res){
        this.res=res;
        // Index 1 is read only when checked, so an unchecked button can take a single-entry array
        // here.
        img.setImageResource(checked?res[1]:res[0]);
    }

}
