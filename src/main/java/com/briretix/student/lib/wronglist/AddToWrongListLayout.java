/*
 * Shows a bar for adding a question to a wrong list. It has a knowledge-point row that opens and
 * closes a picker, and OK and Cancel buttons, and every tap is forwarded to an OnClickInterface.
 * Tapping the row flips flag, swaps the background and arrow, and asks the listener to show or
 * hide the picker. When the picker returns, setResult stores the chosen points, shows their joined
 * and shortened descriptions, and puts the row back into its closed look. A listener must be set
 * before any tap, because onClick calls it directly.
 */
package com.briretix.student.lib.wronglist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.KnowledgePointsResp;

import java.util.List;

public class AddToWrongListLayout extends LinearLayout implements View.OnClickListener {
    TextView tvKnowledgePoints;
    ImageView imageKnowledgePoints;
    RelativeLayout rlKnowledgePoints;
    TextView tvOK;
    TextView tvCancel;
    boolean flag = true;//false 选中状态
    Context context;
    OnClickInterface listener;
    public AddToWrongListLayout(Context context) {
        super(context);
        this.context = context;
        // Both constructors inflate the same layout into this view and bind its children, so the
        // view works whether it is built in code or from XML.
        LayoutInflater.from(context).inflate(R.layout.dialog_add_to_wrong_list, this);
        initView();
    }

    public AddToWrongListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.dialog_add_to_wrong_list, this);
        initView();
    }

    /**
     * Replaces any earlier listener; every click handled in onClick goes to the one set here.
     */
    public  void setOnClickInterface(OnClickInterface listener){
        this.listener = listener;
    }

    private void initView() {
        tvKnowledgePoints = (TextView) findViewById(R.id.tvKnowledgePoints);
        imageKnowledgePoints = (ImageView) findViewById(R.id.imageKnowledgePoints);
        rlKnowledgePoints = (RelativeLayout) findViewById(R.id.rlKnowledgePoints);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvOK = (TextView) findViewById(R.id.tvOK);

        tvOK.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        rlKnowledgePoints.setOnClickListener(this);
    }

    /**
     * The last non-empty selection passed to setResult; until then it is null, so
     * showKnowledgePoints and onOk receive null.
     */
    private List<KnowledgePointsResp> listSelected;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlKnowledgePoints:
                // true means closed, so this opens the picker and passes the current selection so
                // the picker can mark it.
                if (flag) {//弹出布局
                    rlKnowledgePoints.setBackgroundResource(R.drawable.bg_rl_click);
                    imageKnowledgePoints.setImageResource(R.drawable.image_up);
                    listener.showKnowledgePoints(listSelected);
                    flag = false;
                } else {
                    rlKnowledgePoints.setBackgroundResource(R.drawable.bg_rl_normal);
                    imageKnowledgePoints.setImageResource(R.drawable.image_down);
                    listener.hideKnowledgePoints();
                    flag = true;
                }
                break;
            case R.id.tvCancel:
                listener.onCancel();
                break;
            case R.id.tvOK:
                listener.onOk(listSelected);
                break;
        }
    }

    public void setResult(List<KnowledgePointsResp> result) {
        // A null or empty list leaves the text and listSelected as they were, but the row is still
        // reset below.
        if (result != null  && result.size() != 0) {
            listSelected = result;
            StringBuilder builder = new StringBuilder();
            // Joins the descriptions with "、" and adds none after the last; for example A, B and C
            // give "A、B、C".
            for (int i = 0; i < result.size(); i++) {
                if (i < result.size() - 1) {
                    builder.append(result.get(i).desc + "、");
                } else {
                    builder.append(result.get(i).desc);
                }
            }
            // Text longer than 20 characters is cut to its first 20 plus "...", so a 25-character
            // join shows 20 characters followed by the ellipsis.
            int count = 20;
            if (builder.toString().length() <= count) {
                tvKnowledgePoints.setText(builder.toString());
            } else {
                tvKnowledgePoints.setText(builder.toString().substring(0, count) + "...");
            }
        }
        // The picker is treated as closed after a result, so flag goes back to true and the next
        // tap on the row opens it again.
        rlKnowledgePoints.setBackgroundResource(R.drawable.bg_rl_normal);
        imageKnowledgePoints.setImageResource(R.drawable.image_down);
        flag = true;
    }



    public interface OnClickInterface {
        void showKnowledgePoints(List<KnowledgePointsResp> list);
        void hideKnowledgePoints();
        void onOk(List<KnowledgePointsResp> list);
        void onCancel();
    }
}
