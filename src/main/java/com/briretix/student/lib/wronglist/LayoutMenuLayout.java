/*
 * Two-pane picker: the left list holds category names and the right list holds the knowledge
 * points of the selected category. Taps on the right list toggle points in a running selection.
 * setData must be called after construction, because the constructors only inflate and setData
 * stores the data and wires every view. Left taps swap the right adapter's data without clearing
 * the selection, so picks from several categories add up in listContent, which the right adapter
 * shares. OK hands the selection to a ClickInterface, and Cancel and the close icon both call
 * cancel.
 */
package com.briretix.student.lib.wronglist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.KnowledgePointsResp;

import java.util.ArrayList;
import java.util.List;

public class LayoutMenuLayout extends LinearLayout implements View.OnClickListener{
    private LeftAdapter leftAdapter;
    private List<String> leftData;
    private RightAdapter rightAdapter;
    /**
     * Indexed in parallel with leftData: rightData.get(i) holds the points of category i.
     */
    List<List<KnowledgePointsResp>> rightData;
    private ListView lvLeft;
    private ListView lvRight;
    private TextView tvCancel;
    private TextView tvOK;
    private int index;
    private ImageView imageCancel;


    public LayoutMenuLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_menu, this);
    }

    public LayoutMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_menu, this);
    }

    /**
     * Selection shared with RightAdapter. setData replaces it with the caller's list when a
     * position is given, so later toggles change that same list.
     */
    private List<KnowledgePointsResp> listContent = new ArrayList<>();
    private List<String> listKey = new ArrayList<>();

    public void setData(List<String> leftData, List<List<KnowledgePointsResp>> rightData, List<KnowledgePointsResp> content, int position) {
        this.leftData = leftData;
        this.rightData = rightData;
        // -1 means there is no earlier choice: start on the first category with an empty
        // selection. Otherwise reopen at position with the caller's content; for example, position
        // 2 shows category 2 with its chosen points marked.
        this.index = position == -1 ? 0 : position;//选中左边菜单项
        if (position != -1) listContent = content;
        initView();
    }

    private void initView() {
        imageCancel = (ImageView) findViewById(R.id.imageCancel);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvOK = (TextView) findViewById(R.id.tvOK);
        tvCancel.setOnClickListener(this);
        tvOK.setOnClickListener(this);
        imageCancel.setOnClickListener(this);

        // Requires leftData and rightData to have an entry at index; an empty list throws here.
        listKey.add(leftData.get(index));
        lvLeft = (ListView) findViewById(R.id.lvLeft);
        lvRight = (ListView) findViewById(R.id.lvRight);
        leftAdapter = new LeftAdapter(getContext(), leftData);
        leftAdapter.setSelectedIndex(index);

        rightAdapter = new RightAdapter(getContext(), rightData.get(index));
        rightAdapter.setData(rightData.get(index), listContent);
        lvLeft.setAdapter(leftAdapter);
        lvRight.setAdapter(rightAdapter);


        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = leftAdapter.getItem(position);
                int select = leftAdapter.getSelectedIndex();
                // Tapping the category that is already selected does nothing.
                if (position != select) {
                    listKey.clear();
                    listKey.add(text);
                    rightAdapter.setData(rightData.get(position), listContent);
                    index = position;
                    leftAdapter.setSelectedIndex(index);
                }
            }
        });

        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView image = view.findViewById(R.id.image);
                RelativeLayout rlBg = view.findViewById(R.id.rlBg);
                TextView text = view.findViewById(R.id.tv);
                KnowledgePointsResp item = rightAdapter.getItem(position);
                // selected is the state before this tap. The clicked row is restyled directly to
                // the opposite state and then the item is added or removed, so the adapter does
                // not need to redraw. contains depends on how KnowledgePointsResp defines
                // equality.
                boolean selected = listContent.contains(item);//之前的状态
                rlBg.setBackgroundResource(selected ? R.drawable.point_normal_bg : R.drawable.point_selected_bg);
                image.setVisibility(selected ? View.GONE : View.VISIBLE);
                text.setTextColor(selected ? getResources().getColor(R.color.color_normal) : getResources().getColor(R.color.color_selected));
                if (selected) {
                    listContent.remove(item);
                } else {
                    listContent.add(item);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                if (clickInterface != null){
                    clickInterface.cancel();
                }
                break;

            case R.id.tvOK:
                // If the selection is empty or no listener is set, a toast is shown instead of
                // confirming.
                if (clickInterface != null && listContent.size() != 0){
                    clickInterface.ok(listContent);
                }else {
                    Toast.makeText(getContext(), getContext().getString(R.string.selectKnowledgePoints), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imageCancel:
                if (clickInterface != null){
                    clickInterface.cancel();
                }
                break;
        }
    }

    /**
     * Set from outside; cancel and ok are called only when it is non-null.
     */
    public  ClickInterface clickInterface;
    public  void  setClickInterface(ClickInterface clickInterface){
        this.clickInterface = clickInterface;
    }

    public interface ClickInterface {
        void cancel();
        void  ok(List<KnowledgePointsResp> listData);
    }
}
