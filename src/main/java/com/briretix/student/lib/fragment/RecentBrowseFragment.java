/*
 * Shows a paged list of recently browsed files, with pull-to-refresh and load-more on scroll. Each
 * page takes two request-and-broadcast rounds. First, getBrowseData asks DataService for a page;
 * its success broadcast goes through parseData and initData, which build beans in list and a JSON
 * array of their fileIds. Second, hasCollectionDetail is asked for the names, creators, types and
 * times of those files, and its broadcast writes them into list by position. compare then hands
 * the page to the adapter. mCurPage and nextPage track paging, and the receiver is registered in
 * onCreateView and unregistered in onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.adapter.RecentBrowseAdapter;
import com.briretix.student.lib.model.RecentBrowseBean;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.InvalidDialog;
import com.briretix.student.lib.view.state.StateLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentBrowseFragment extends BaseFragment implements View.OnClickListener {


    private RecyclerView recycleViewBrowse;
    private SwipeRefreshLayout refreshBrowseLayout;
    private RelativeLayout rlRecordTip;
    StateLayout mSlLayout;
    private RecentBrowseAdapter adapter;
    /**
     * Copy of the latest page that compare passes to the adapter; a refresh clears it together
     * with the adapter's data.
     */
    private ArrayList<RecentBrowseBean> dataList = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    int clickPosition;
    /**
     * Next page for load-more. The first load and each refresh request page 0, so scrolling then
     * asks for 1, 2 and so on.
     */
    private int nextPage = 1;
    Context mContext;
    /**
     * Page of the request in flight. The failure branch of the receiver reads it to choose between
     * the error state and a toast.
     */
    int mCurPage;
    /**
     * Beans of the page being built. initData fills it, and the collection detail broadcast
     * completes each bean by index.
     */
    private List<RecentBrowseBean> list = new ArrayList<>();
    /**
     * The fileIds of list, in the same order, sent to hasCollectionDetail so that the reply can be
     * matched back by position.
     */
    private JSONArray myJsonArray;

    private BroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_recent_browse, container, false);

        mContext = getActivity();
        initView(view);
        initRecycleView();
        initReceiver();
        // The spinner starts before the first request, so the click and touch guards that test
        // isRefreshing already block input.
        refreshBrowseLayout.setRefreshing(true);

        // new Handler() binds to the looper of the calling thread, here the main thread, so the
        // first request runs there 500 ms later.
        new Handler().postDelayed(new Runnable() {//延迟完成首次加载数据
            public void run() {
                getBrowseData(0);

            }
        }, 500);

        return view;
    }

    /**
     * @fn initView
     * @brief 初始化view
     */
    private void initView(View view) {

        recycleViewBrowse = (RecyclerView) view.findViewById(R.id.recycleView_browse);
        refreshBrowseLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_recent_browse);
        rlRecordTip = (RelativeLayout) view.findViewById(R.id.rl_browse_tip);
        mSlLayout = view.findViewById(R.id.sl_error);
        // Retrying from the error state reloads page 0, which also sets mCurPage back to 0.
        mSlLayout.setErrorClickListener(v -> {
            getBrowseData(0);
        });

    }

    /**
     * @fn initReceiver
     * @brief 注册监听
     */
    private void initReceiver() {

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {

                String action = intent.getAction();
                // Any of the four actions ends a running refresh, whether it succeeded or failed.
                if (refreshBrowseLayout.isRefreshing()) {
                    refreshBrowseLayout.setRefreshing(false);
                }
                if ("recent_browse_failed".equals(action)) {
                    // Only a failed first page replaces the content with the error view; a failed
                    // later page keeps the rows already shown.
                    if (mCurPage == 0) {
                        mSlLayout.showError();
                    } else {
                        Toast.makeText(context, "获取最近浏览信息失败", Toast.LENGTH_SHORT).show();
                    }
                } else if ("recent_browse_success".equals(action)) {

                    String data = intent.getStringExtra("data");
                    // A success broadcast without a data extra is ignored, and the list stays as
                    // it was.
                    if (data != null) {
                        Log.e("最近浏览",data);
                        parseData(data);
                    }
                } else if ("get_my_collection_detail_failed".equals(action)) {

                    Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
                } else if ("get_my_collection_detail_success".equals(action)) {

                    String detail = intent.getStringExtra("detail");
                    Log.e("最近浏览",detail);
                    try {
                        JSONArray array = new JSONArray(detail);
                        // Entry i updates bean i of list, so the reply must come in the order of
                        // the fileIds sent. An entry past the end of list throws, the catch below
                        // ends the loop, and the beans already updated keep their new values.
                        if (array.length() > 0) {

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = (JSONObject) array.get(i);

                                String className = object.getString("name");
                                // createdBy and createTime are optional and fall back to "" and 0.
                                // name and type must be present, or the loop stops at that entry.
                                String createdBy = object.optString("createdBy", "");
                                String type = object.getString("type");
                                long createTime = object.optLong("createTime", 0);

                                RecentBrowseBean bean = list.get(i);
                                bean.setClassName(className);
                                bean.setTeacher(createdBy);
                                bean.setType(type);
                                bean.setGeneratedTime(createTime);
                                list.set(i,bean);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse failure, so whatever list holds is still shown.
                    compare();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("recent_browse_failed");
        filter.addAction("recent_browse_success");
        filter.addAction("get_my_collection_detail_failed");
        filter.addAction("get_my_collection_detail_success");

        mContext.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
    }

    private void parseData(String data) {

        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            // Only code 0 carries a page. Any other code shows the network error toast and changes
            // nothing.
            if (code == 0) {
                initData(jsonObject.optString("obj"));
            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @fn initRecycleView
     */
    private void initRecycleView() {

        adapter = new RecentBrowseAdapter(mContext);
        adapter.setListener(new RecentBrowseAdapter.OnClickListener() {
            @Override
            public void onClick(final int position, int type, View target) {

                // Taps are ignored while refreshing, so a tap cannot read rows that the refresh is
                // about to clear.
                if (refreshBrowseLayout.isRefreshing()) {
                    return;
                }

                // A position beyond the adapter's rows is dropped instead of read.
                if (position >= adapter.dataList.size()) {
                    return;
                }
                clickPosition = position;
                if (type == 0) {   //点击进入
                    RecentBrowseBean bean = adapter.dataList.get(position);

                    if (bean.cannotClick()) {
                        return;

                    }
                    Intent intent = new Intent();

                    // Only validState 1 opens the player and records the visit through addBrowse;
                    // any other value shows the dialog from clickDialogIos.
                    if (bean.getValidState()==1){
                        intent.putExtra("P403_COMMON_FILE_ID", bean.getFileId());
                        intent.putExtra("p403title", bean.getClassName());
                        intent.putExtra("p403type", "1");
                        String dirId = bean.getExternalDirId();
                        // initData stores a missing externalDirId as "", so the dir extra is added
                        // only when the record had one.
                        if (!dirId.equals("")) {
                            intent.putExtra("P403_COMMON_FILE_DIRID", dirId);
                        }
                        WebWrapper.startP403Player(mContext, intent);
                        DataService.getService().addBrowse(bean.getFileId(), bean.getSourceWay(), bean.getExternalMeetingId(), appLike.getToken(), bean.getExternalDirId(),bean.getExternalXfgId(),bean.getExpireTime());

                    }else {
                        clickDialogIos();
                    }
                }
            }
        });
        // SelfDefined_Manager catches IndexOutOfBoundsException thrown from onLayoutChildren.
        layoutManager = new SelfDefined_Manager(mContext);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleViewBrowse.setAdapter(adapter);
        recycleViewBrowse.setLayoutManager(layoutManager);
        refreshBrowseLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Blocks touch scrolling on the list until the refresh finishes.
                forbiddenScroll();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 100 ms, the local copy and the adapter are emptied and paging
                        // restarts from page 0.
                        dataList.clear();
                        adapter.clearData();
                        nextPage = 1;
                        getBrowseData(0);
                    }
                }, 100);


            }
        });

        recycleViewBrowse.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //可见的最后item
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Load-more fires when scrolling stops with the last row visible. With 10 rows, a
                // last visible index of 9 gives 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == adapter.getItemCount()) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            getBrowseData(nextPage);
                            // The counter advances after the request is sent, so each trigger asks
                            // for the following page.
                            nextPage++;
                        }
                    }, 200);


                }
            }
        });
    }


    private void getBrowseData(int curPage) {

        // Recorded before the request, because the answer only arrives later as a broadcast.
        mCurPage = curPage;

        DataService.getService().getRecentBrowse(AppLike.getAppLike().getToken(), 10, curPage);

    }

    @Override
    public void onDestroyView() {
        // Unregistered on the same Context it was registered on in initReceiver.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void forbiddenScroll() {

        // The listener stays installed after the refresh, but it then returns false and lets
        // touches through again.
        recycleViewBrowse.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (refreshBrowseLayout.isRefreshing()) {
                    return true;
                } else {
                    return false;
                }

            }
        });
    }

    private void initData(String obj) {

        try {
            JSONObject object = new JSONObject(obj);
            int total = object.getInt("total");
            // A total of 0 shows the empty state and hides the list; a negative total changes
            // nothing.
            if (total == 0) {
                mSlLayout.showEmpty(R.string.empty_browse_tip2);
                recycleViewBrowse.setVisibility(View.GONE);
            } else if (total > 0) {
                mSlLayout.showContent();
                recycleViewBrowse.setVisibility(View.VISIBLE);
                // list only ever holds the latest page; compare copies it over dataList, and the
                // adapter's setData appends it to the rows already shown.
                list.clear();
                // Created fresh for each page, so only this page's fileIds are asked about.
                myJsonArray = new JSONArray();

                String listArr = object.optString("list");
                JSONArray jsonArray = new JSONArray(listArr);
                int length = jsonArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject detailObj = (JSONObject) jsonArray.get(i);
                        // Fields read with getString, getInt and getLong are required. A missing
                        // one throws, the catch below ends the page, and hasCollectionDetail is
                        // not called, so nothing from that page is shown.
                        String id = detailObj.getString("_id");
                        String userId = detailObj.getString("userId");
                        String userType = detailObj.getString("userType");
                        String fileId = detailObj.getString("fileId");
                        int validState = detailObj.getInt("validState");
                        long createTime = detailObj.getLong("createTime");
                        int sourceWay = detailObj.getInt("sourceWay");
                        // Optional fields get defaults: "" for the external ids and -1 for
                        // expireTime.
                        String externalMeetingId = detailObj.optString("externalMeetingId", "");
                        int expireTime = detailObj.optInt("expireTime", -1);
                        String externalXfgId = detailObj.optString("externalXfgId", "");
                        String externalDirId = detailObj.optString("externalDirId", "");
                        int __v = detailObj.getInt("__v");

                        RecentBrowseBean bean = new RecentBrowseBean();
                        bean.set_id(id);
                        bean.setUserId(userId);
                        bean.setUserType(userType);
                        bean.setFileId(fileId);
                        bean.setValidState(validState);
                        bean.setCreateTime(createTime);
                        bean.setSourceWay(sourceWay);
                        bean.setExternalMeetingId(externalMeetingId);
                        bean.setExpireTime(expireTime);
                        bean.setExternalXfgId(externalXfgId);
                        bean.setExternalDirId(externalDirId);
                        bean.set__v(__v);
                        list.add(bean);

                        myJsonArray.put(fileId);

                    }
                    // Details are requested only when the page has at least one entry. The adapter
                    // is filled later, from the reply broadcast.
                    getMessage(myJsonArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getMessage(JSONArray fileArray) {
        DataService.getService().hasCollectionDetail(appLike.getToken(), fileArray);
    }

    private void compare() {

        // A non-empty page hides the tip row if it is showing and replaces the contents of
        // dataList with the page.
        if (list.size() > 0) {
            if (rlRecordTip.getVisibility() == View.VISIBLE) {
                rlRecordTip.setVisibility(View.GONE);
                recycleViewBrowse.setVisibility(View.VISIBLE);
            }
            dataList.clear();
            dataList.addAll(list);
            adapter.setData(dataList);

        } else if (list.size() == 0) {
            if (dataList.size() > 0) {  //数据已全部加载完成

                ToastUtil.showShort(mContext, R.string.load_data_over);
            }
        }
    }

    public void clickDialogIos() {

        // Dialog shown for records whose validState is not 1; its ok button only dismisses it.
        final InvalidDialog dialog = new InvalidDialog(mContext, R.style.customDialog, R.layout.layout_invalid);
        dialog.show();
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    class SelfDefined_Manager extends LinearLayoutManager {

        public SelfDefined_Manager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is printed and dropped, so that layout
            // pass ends without throwing.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
