/*
 * Shows the detail entries of one Q&A thread that the caller passes in the launch intent, and
 * opens the player for an entry when it is tapped. onCreate registers a broadcast receiver, builds
 * the list and adapter, then asks DataService for the thread's entries. The reply comes back as a
 * broadcast that the receiver turns into adapter data. Row taps and the adapter's follow-up
 * buttons both build a player intent from the tapped entry's id and the thread topic.
 */
package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.QADetailAdapterNew;
import com.briretix.student.lib.model.QADetailEntity;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.QADetailResponse;
import com.briretix.student.lib.util.ToastUtil;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class qaDetail extends BaseActivity implements View.OnClickListener {

    Logger logger = Logger.getLogger(qaDetail.class);

    /**
     * Set only when a detail broadcast arrives, and reversed in place by setDataNew, so row taps
     * index the same order the adapter was given.
     */
    List<QADetailEntity> qaDetailList;// 答疑详情数据集合
    public final static String QA_LIST_DETAIL = "qa_list_detail";// 传入数据标识 (答疑列表)
    QADetailAdapterNew adapterNew;
    Context context;

    TextView title;
    PullToRefreshListView detaillist;

    QAListEntity qaListEntity;

    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_detail);
        context = this;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_qa_detail".equals(action)) {
                    QADetailResponse response = (QADetailResponse) intent
                            .getSerializableExtra("data");
                    qaDetailList = response.qaDetailList;
                    setDataNew(qaDetailList);
                } else if ("get_qa_detail_error".equals(action)) {
                    ToastUtil.showShort(context, R.string.dialog_content_network_err);
                }

            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_qa_detail");
        filter.addAction("get_qa_detail_error");
        // Only broadcasts sent by holders of this permission string are delivered to the receiver.
        context.registerReceiver(receiver, filter, "com.briretix.P_tt", null);

        // The caller must put a QAListEntity under QA_LIST_DETAIL, because the title and the
        // request both read its thread.
        qaListEntity = (QAListEntity) getIntent().getExtras().get(QA_LIST_DETAIL);

        title = (TextView) findViewById(R.id.title);
        detaillist = (PullToRefreshListView) findViewById(R.id.lv_qa_detail);
        title.setText(qaListEntity.getThread().getTopic());

        adapterNew = new QADetailAdapterNew(this.context);
        adapterNew.setOnClickListener(this);
        detaillist.getRefreshableView().setAdapter(adapterNew);

        detaillist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The refreshable list reports positions one higher than the data index, so
                // position 1 reads element 0.
                QADetailEntity qaLis = qaDetailList.get(position - 1);
                String fileId = qaLis.get_id();
                // Both the URL extra and the common file id extra carry the entry's own id.
                String commonFileId = qaLis.get_id();
                String title = qaListEntity.getThread().getTopic();
                Intent p403Intent = new Intent();
                p403Intent.putExtra(p403player_n.P403_URL, fileId);
                p403Intent.putExtra(p403player_n.STU_NORMAL_PLAY, true);
                p403Intent.putExtra(p403player_n.P403_COMMON_FILE_ID, commonFileId);
                p403Intent.putExtra(p403player_n.P403_TITLE, title);
                WebWrapper.startP403Player(mContext, p403Intent);
            }
        });

        findViewById(R.id.bt_back).setOnClickListener(this);

        // The request is sent after the receiver is registered so that the reply broadcast cannot
        // arrive unheard.
        DataService.getService().getQADetail(appLike.getToken(), qaListEntity.getThread().getDirid());
    }

    /**
     * 设置答疑列表办法(新)
     */
    private void setDataNew(List<QADetailEntity> data) {
        // Reverses the caller's list object itself, which is the same object qaDetailList holds,
        // keeping click lookups aligned with the adapter's order.
        Collections.reverse(data);
        adapterNew.setData(data, qaListEntity.getThread());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_back) {
            finish();
        } else if (id == R.id.zhuiwen) {/** 可以追问的条目 */
            Intent p403Intent = new Intent();
            QADetailEntity item = (QADetailEntity) v.getTag();
            p403Intent.putExtra(p403player_n.P403_URL, item.get_id());
            p403Intent.putExtra(p403player_n.P403_COMMON_FILE_ID, item.get_id());
            p403Intent.putExtra(p403player_n.P403_TITLE, qaListEntity.getThread().getTopic());
            p403Intent.putExtra(p403player_n.EXTRA_QA, qaListEntity);
            WebWrapper.startP403Player(mContext, p403Intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no broadcast reaches an activity being destroyed.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public String getName() {
        // Fixed display name for this screen.
        return "辅导详情";
    }

}
