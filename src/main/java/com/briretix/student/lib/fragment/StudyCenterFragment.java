/*
 * Shows a study-centre screen: a row of menu buttons that open other screens, and two switchable
 * lists, recent views and collections, filled page by page from a data service. Every service call
 * returns nothing here. Results come back as permission-guarded broadcasts handled by one
 * receiver, which parses them into bean lists. Each list loads in two stages: the first answer
 * gives record rows whose fileIds are sent in a second request for names, teachers and types, and
 * that answer is merged into the rows by position. The `label` field picks which list the tab
 * clicks, pull-to-refresh and bottom-of-scroll loading work on, while the `rw_i` and `ml_i`
 * counters track how many requests each list has made.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.MyCollectionAdapter;
import com.briretix.student.lib.adapter.RecentBrowseAdapter;
import com.briretix.student.lib.model.CollectionBean;
import com.briretix.student.lib.model.RecentBrowseBean;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.AutoDismissDialog;
import com.briretix.student.lib.view.InvalidDialog;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.student.lib.view.StickyScrollView;
import com.briretix.student.lib.view.state.StateLayout;
import com.briretix.util.BriretixProp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习中心
 */

public class StudyCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onCreate and again from onAttach; used for toasts, dialogs,
     * adapters and layout managers.
     */
    Context context;
    View view;
    /**
     * The one receiver for every service result this screen uses; created and registered in
     * onCreate.
     */
    BroadcastReceiver recv;
    /*最近浏览*/
    RecyclerView rc_recentwatch;
    /**
     * Shows the rows of `rw_List`; its `dataList` is also read directly by the click listener to
     * find the clicked bean.
     */
    private RecentBrowseAdapter adapter_recentWatch;
    private LinearLayoutManager layoutManager_rw;
    /*我的收藏*/
    RecyclerView rc_mycollection;
    /**
     * Its getData() is the source for collection clicks, cancel requests and the removal after a
     * successful cancel.
     */
    private MyCollectionAdapter adapter_myCollection;
    private LinearLayoutManager layoutManager_mc;
    /*日历*/
    ImageView image_schedule;    //日历
    /**
     * Hidden on either tab click and whenever recent-view rows arrive while it is visible.
     */
    RelativeLayout rlTip;
    TextView tv2;
    /*菜单*/
    NavigButton nb_course;  //课程
    NavigButton nb_homework;  //作业
    NavigButton nb_liveclass;   //直播课堂
    NavigButton nb_tutor;   //学业辅导
    /*布局*/
    int label = 0;  //0最近浏览，1我的收藏  默认0
    TextView tv_recentwatch;
    TextView tv_mycollection;
    SwipeRefreshLayout swipeRefreshLayout;
    StickyScrollView nestedscrollview;
    /**
     * Holds the fileIds of the latest recent-view page, in the same order as `list_recentbrowse`;
     * sent in the detail request.
     */
    private JSONArray myJsonArray_recentbrowse; //最近浏览FileId的JSONArray
    /**
     * Rebuilt for each page; detail answers are written into it by index, so its order must match
     * `myJsonArray_recentbrowse`.
     */
    private List<RecentBrowseBean> list_recentbrowse = new ArrayList<>();    //最近浏览的列表
    private JSONArray myJsonArray_collection;//我的收藏FileId的JSONArray
    private List<CollectionBean> list_collection = new ArrayList<>();    //我的收藏的列表
    /**
     * Copy of `list_recentbrowse` handed to the adapter once details are merged.
     */
    private ArrayList<RecentBrowseBean> rw_List = new ArrayList<>();  //最近浏览添加数据后的列表
    /**
     * Goes up by one after every recent-view request and is passed as the third service argument.
     * It is set back to 0 on refresh and when the server reports a total of 0, which lets a later
     * tab click fetch again.
     */
    private int rw_i = 0;  //接口请求最近浏览的次数
    private ArrayList<CollectionBean> mc_list = new ArrayList<>();  //我的收藏添加数据后的列表
    /**
     * Same role as `rw_i` for the collection list.
     */
    private int ml_i = 0;  //接口请求我的收藏的次数
    StateLayout mStateLayout;

    /**
     * Registers the receiver here, before any view exists, so every view it touches must be set by
     * onCreateView before a broadcast can arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast on the filter ends the pull-to-refresh spinner, success or
                // failure, which is the only place the spinner started by onCreateView, refresh
                // and the collection tab is stopped.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                String action = intent.getAction();
                // Each of these four actions lights the news dot on its menu button; the dot is
                // cleared again by the matching check method when the button is tapped.
                if ("action show news less".equals(action)) {
                    nb_course.showNews(true);
                } else if ("action show news tutor".equals(action)) {
                    nb_tutor.showNews(true);
                } else if ("action show news ZY".equals(action)) {
                    nb_homework.showNews(true);
                } else if ("action show news liveclass".equals(action)) {
                    nb_liveclass.showNews(true);
                }//刷新最近浏览
                else if ("sc_recent_browse_failed".equals(action)) {
                    Toast.makeText(context, "获取最近浏览信息失败", Toast.LENGTH_SHORT).show();
                } else if ("sc_recent_browse_success".equals(action)) {
                    // A success broadcast without a `data` extra is ignored apart from stopping
                    // the spinner.
                    String data = intent.getStringExtra("data");
                    Log.e("最近浏览",data);
                    if (data != null) {
                        parseRecentWatchData(data);
                    }
                }//课程名称、老师等详情
                else if ("sc_get_my_collection_detail_failed".equals(action)) {
                    Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
                } else if ("sc_get_my_collection_detail_success".equals(action)) {
                    String detail = intent.getStringExtra("detail");
                    Log.e("最近浏览", detail);
                    // The same detail action answers both lists. The answer carries the list
                    // that asked for it, so a tab switch while it is in flight changes nothing.
                    switch (intent.getIntExtra("label", label)) {
                        case 0:
                            /*最近浏览数据*/
                            try {
                                // Detail entry i is applied to the bean at index i, so the service
                                // must answer in the same order as the fileIds sent by getMessage.
                                // An answer longer than the list makes get(i) throw, and the catch
                                // ends the merge, keeping the beans already updated.
                                JSONArray jsonArray = new JSONArray(detail);
                                int length = jsonArray.length();
                                if (length > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                        String name = jsonObject.getString("name");
                                        String createdBy = jsonObject.optString("createdBy", "");
                                        // `name` and `type` use getString here, so an entry
                                        // missing either ends the merge at that entry; in the
                                        // collection branch both fall back to defaults instead.
                                        String type = jsonObject.getString("type");
                                        long createTime = jsonObject.optLong("createTime", 0);
                                        RecentBrowseBean bean = list_recentbrowse.get(i);
                                        bean.setClassName(name);
                                        bean.setTeacher(createdBy);
                                        bean.setType(type);
                                        bean.setGeneratedTime(createTime);
                                        list_recentbrowse.set(i, bean);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even after a parse failure, so beans merged before the failure
                            // are still shown.
                            compare_recentbrowse();
                            break;
                        case 1:
                            /*我的收藏数据*/
                            try {
                                JSONArray jsonArray = new JSONArray(detail);
                                int length = jsonArray.length();
                                if (length > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                        String name = jsonObject.optString("name", "");
                                        String createdBy = jsonObject.optString("createdBy", "");
                                        int duration = jsonObject.optInt("duration", 0);
                                        // The value is discarded; if `_id` is absent getString
                                        // throws, the catch below ends the loop and entries from
                                        // that point keep no detail.
                                        jsonObject.getString("_id");
                                        // A collection entry without `type` gets "-1".
                                        String type = jsonObject.optString("type", "-1");
                                        long createTime = jsonObject.optLong("createTime", 0);
                                        CollectionBean bean = list_collection.get(i);
                                        bean.setClass_name(name);
                                        bean.setClass_teacher(createdBy);
                                        bean.setClass_duration(duration);
                                        bean.setType(type);
                                        bean.setGeneratedTime(createTime);
                                        list_collection.set(i, bean);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Called whether or not the merge finished, as in the recent-view
                            // branch.
                            compare_collection();
                            break;
                    }
                } else if ("sc_get_my_collection_failed".equals(action)) {
                    Toast.makeText(context, "获取收藏信息失败", Toast.LENGTH_SHORT).show();
                } else if ("sc_get_my_collection_success22".equals(action)) {
                    String data = intent.getStringExtra("data");
                    Log.e("学习中心", "收藏" + data);
                    if (data != null) {
                        parseMyCollectionData(data);
                    }
                } else if ("sc_cancel_collection_failed".equals(action)) {
                    Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
                } else if ("sc_cancel_collection_success".equals(action)) {
                    // Shows the confirmation dialog first, then drops the row whose id equals the
                    // `favId` extra and redraws the list.
                    cancel_collection_success();
                    /*按回复中的收藏id删除适配器内的数据*/
                    adapter_myCollection.removeById(intent.getStringExtra("favId"));
                    adapter_myCollection.notifyDataSetChanged();
                    /*若适配器数据为0，则rc不可见*/
                    if (adapter_myCollection.getData().size() == 0) {
                        rc_mycollection.setVisibility(View.GONE);
                    }
                }
            }
        };
        //注册广播接收器
        IntentFilter filter = new IntentFilter();
        // The four news actions share their strings with the keys used in appLike.getShowNews and
        // setShowNews below.
        filter.addAction("action show news less");
        filter.addAction("action show news tutor");
        filter.addAction("action show news ZY");
        filter.addAction("action show news liveclass");
        filter.addAction("sc_recent_browse_failed");
        filter.addAction("sc_recent_browse_success");
        filter.addAction("sc_get_my_collection_detail_failed");
        filter.addAction("sc_get_my_collection_failed");
        filter.addAction("sc_get_my_collection_success22");
        filter.addAction("sc_get_my_collection_detail_success");
        filter.addAction("sc_cancel_collection_failed");
        filter.addAction("sc_cancel_collection_success");
        // Only broadcasts from senders holding the "com.briretix.P_tt" permission reach this
        // receiver. Every action handled in onReceive must also be added to the filter above, or
        // it is never delivered.
        getActivity().registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            // Unregisters the receiver registered in onCreate, through the same Activity.
            getActivity().unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up and wired in initView before the spinner is turned on, since
        // swipeRefreshLayout is only set there.
        view = inflater.inflate(R.layout.layout_studycenter, container, false);
        initView(view);
        // The spinner stays on until the first broadcast on the filter stops it.
        swipeRefreshLayout.setRefreshing(true);
        //延时获取数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // First request uses counter 0, then the counter becomes 1; the next
                // bottom-of-list load sends 1.
                getBrowseData(rw_i);
                rw_i++;
            }
        }, 500);
        return view;
    }

    //获取控件
    private void initView(View view) {
        // Every view used by the receiver, click handler and list setup is found here, so this
        // must run before any of them.
        image_schedule = (ImageView) view.findViewById(R.id.image_schedule);
        nb_course = (NavigButton) view.findViewById(R.id.nb_less_menu);
        nb_homework = (NavigButton) view.findViewById(R.id.nb_homework_menu);
        nb_liveclass = (NavigButton) view.findViewById(R.id.nb_nowclass_menu);
        nb_tutor = (NavigButton) view.findViewById(R.id.nb_tutor_menu);
        tv_recentwatch = (TextView) view.findViewById(R.id.tv_recentbrowse);
        tv_mycollection = (TextView) view.findViewById(R.id.tv_mycollection);
        rlTip = (RelativeLayout) view.findViewById(R.id.rlTip);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        rc_recentwatch = (RecyclerView) view.findViewById(R.id.rc_recentwatch);
        rc_mycollection = (RecyclerView) view.findViewById(R.id.rc_my_collection);
        nestedscrollview = (StickyScrollView) view.findViewById(R.id.nestedscrollview);
        image_schedule.setOnClickListener(this);
        nb_course.setOnClickListener(this);
        nb_homework.setOnClickListener(this);
        nb_liveclass.setOnClickListener(this);
        nb_tutor.setOnClickListener(this);
        tv_recentwatch.setOnClickListener(this);
        tv_mycollection.setOnClickListener(this);
        // Each menu entry is hidden by its own appLike flag; homework is hidden when getShowZY()
        // is false rather than when a disable flag is true.
        if (appLike.isDisableWk()) {
            nb_course.setVisibility(View.GONE);
        }
        if (appLike.isDisableQa()) {
            nb_tutor.setVisibility(View.GONE);
        }
        if (appLike.isDisableLiveclass()) {
            nb_liveclass.setVisibility(View.GONE);
        }
        if (!appLike.getShowZY()) {
            nb_homework.setVisibility(View.GONE);
        }
        // Only for the OEM value "yangguan" the heading text is replaced with the cloud_class
        // string.
        if (BriretixProp.getOem().equals("yangguan")) {
            ((TextView) view.findViewById(R.id.tv_study_center))
                    .setText(getResources().getString(R.string.cloud_class));
        }
        /*点击或右侧蓝点显示*/
        nb_course.showNews(appLike.getShowNews("action show news less"));
        // Restores the course, tutor and homework dots from the stored flags; the live class dot
        // is set only by its broadcast.
        nb_tutor.showNews(appLike.getShowNews("action show news tutor"));
        nb_homework.showNews(appLike.getShowNews("action show news ZY"));
        // Adapters, layout managers and scroll and refresh listeners are attached only after all
        // views above are found.
        initRecentWatch();
        initMyCollection();
        setRefresh();
        // Found after the list setup; it is used only from clicks and service results, which come
        // later.
        mStateLayout = (StateLayout) view.findViewById(R.id.sl_error);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //最近浏览接口调用
    private void getBrowseData(int i) {
        // Passes the token, 10 and the counter value; the result returns as a sc_recent_browse
        // broadcast.
        DataService.getService().getRecentBrowse2(AppLike.getAppLike().getToken(), 10, i);
    }

    //我的收藏接口调用
    private void getCollectionData(int i) {
        // Same call shape as getBrowseData; the result returns as sc_get_my_collection_success22
        // or sc_get_my_collection_failed.
        DataService.getService().getMyCollection2(AppLike.getAppLike().getToken(), 10, i);
    }

    //取消收藏接口
    private void cancelCollection(String token, String fileId) {
        // The second argument receives the collection record's `_id` from onMenuClick, not its
        // fileId.
        DataService.getService().cancelCollection2(token, fileId);
    }

    //解析最近浏览数据
    private void parseRecentWatchData(String content) {
        JSONObject v;
        try {
            v = new JSONObject(content);
            // optInt returns 0 when `code` is missing, so a reply without a code is handled as
            // success.
            int re = v.optInt("code");
            switch (re) {
                case 0:// plaso服务器返回的code
                    String objStr = v.optString("obj");
                    initRecentWatchData(objStr);
                    break;
                default:
                    // Any non-zero code shows the network error toast and leaves the list as it
                    // is.
                    ToastUtil.showNetErrorShort(context);
                    break;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    //最近浏览数据处理
    private void initRecentWatchData(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            /*总数据*/
            int total = jsonData.getInt("total");
            if (total == 0) {
                // A total of 0 shows the empty-state image and text, hides the list and resets
                // `rw_i` so the next tab click fetches again. A negative total matches neither
                // branch and changes nothing.
                mStateLayout.setEmptyImage(R.drawable.bg_empty)
                        .showEmpty(getResources().getString(R.string.empty_browse_tip3));
                rc_recentwatch.setVisibility(View.GONE);
                rw_i = 0;
            } else if (total > 0) {
                mStateLayout.showContent();
                // The bean list and fileId array are rebuilt for each reply, so they hold only
                // this reply's rows.
                list_recentbrowse.clear();
                myJsonArray_recentbrowse = new JSONArray();
                /*每页数据*/
                String recentlist = jsonData.optString("list");
                JSONArray list_obj = new JSONArray(recentlist);
                // With total above 0 but an empty `list`, the bean list is left cleared and no
                // detail request is sent, so the adapter keeps what it showed before.
                int length = list_obj.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject object = (JSONObject) list_obj.get(i);
                        /*单条数据*/
                        String _id = object.getString("_id");
                        String userId = object.getString("userId");
                        String userType = object.getString("userType");
                        String fileId = object.getString("fileId");
                        int validState = object.getInt("validState");
                        long createTime = object.getLong("createTime");
                        int sourceWay = object.getInt("sourceWay");
                        String externalMeetingId = object.optString("externalMeetingId", "");
                        int expireTime = object.optInt("expireTime", -1);
                        String externalXfgId = object.optString("externalXfgId", "");
                        String externalDirId = object.optString("externalDirId", "");
                        int __v = object.getInt("__v");
                        /*封装*/
                        RecentBrowseBean bean = new RecentBrowseBean();
                        bean.set_id(_id);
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

                        // Bean and fileId are added together so index i in both refers to the same
                        // row.
                        list_recentbrowse.add(bean);
                        myJsonArray_recentbrowse.put(fileId);
                    }
                    // Label 0 marks this detail request as belonging to recent views.
                    getMessage(myJsonArray_recentbrowse, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取课程名称、老师
    private void getMessage(JSONArray fileid, int list) {
        // One endpoint serves both lists. Its answer is routed by the list it names in onReceive.
        DataService.getService().hasCollectionDetail2(appLike.getToken(), fileid, list);
    }

    //对比最近浏览数据
    private void compare_recentbrowse() {
        // Called only after the detail reply is merged, so the adapter never receives rows without
        // names.
        if (list_recentbrowse.size() > 0) {
            // The tip layout is swapped for the list only when it is still showing.
            if (rlTip.getVisibility() == View.VISIBLE) {
                rlTip.setVisibility(View.GONE);
                rc_recentwatch.setVisibility(View.VISIBLE);
            }
            // `rw_List` is emptied and refilled from the latest page before being given to the
            // adapter.
            rw_List.clear();
            rw_List.addAll(list_recentbrowse);
            adapter_recentWatch.setData(rw_List);
        } else if (list_recentbrowse.size() == 0 && rw_List.size() > 0) {
            // An empty page while rows are already shown produces the "no more data" toast instead
            // of clearing the list.
            ToastUtil.showShort(context, R.string.load_data_over);
        }
    }

    //对比我的收藏数据
    private void compare_collection() {
        if (list_collection.size() > 0) {
            // Unlike the recent-view branch, the state layout is reset to content and the list
            // made visible on every non-empty page.
            mStateLayout.showContent();
            rc_mycollection.setVisibility(View.VISIBLE);
            mc_list.clear();
            mc_list.addAll(list_collection);
            adapter_myCollection.setData(mc_list);
        } else if (list_collection.size() == 0 && mc_list.size() > 0) {
            // Same rule as for recent views: empty page with rows already shown gives the "no more
            // data" toast.
            ToastUtil.showShort(context, R.string.load_data_over);
        }
    }

    //解析我的收藏数据
    private void parseMyCollectionData(String content) {
        JSONObject v;
        try {
            v = new JSONObject(content);
            // A missing `code` again reads as 0 and is treated as success.
            int re = v.optInt("code");
            switch (re) {
                case 0:// plaso服务器返回的code
                    String objStr = v.optString("obj");
                    initMyCollectionData(objStr);
                    break;
                default:
                    ToastUtil.showNetErrorShort(context);
                    break;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    //我的收藏数据处理
    private void initMyCollectionData(String data) {
        try {
            // Follows the same rules as initRecentWatchData: total 0 resets `ml_i` and shows the
            // collection empty state, missing required fields abandon the reply, and the detail
            // request goes out only when the page has rows.
            JSONObject jsonData = new JSONObject(data);
            /*总数据*/
            int total = jsonData.getInt("total");
            if (total == 0) {
                mStateLayout.setEmptyImage(R.drawable.bg_empty_collect)
                        .showEmpty(getResources().getString(R.string.empty_collection_tip));
                rc_mycollection.setVisibility(View.GONE);
                ml_i = 0;
            } else if (total > 0) {
                mStateLayout.showContent();
                list_collection.clear();
                myJsonArray_collection = new JSONArray();
                /*每页数据*/
                String collectionlist = jsonData.optString("list");
                JSONArray list_obj = new JSONArray(collectionlist);
                int length = list_obj.length();
                if (length > 0) {
                    for (int j = 0; j < length; j++) {
                        JSONObject object = (JSONObject) list_obj.get(j);
                        /*单条数据*/
                        String _id = object.getString("_id");
                        String userId = object.getString("userId");
                        String userType = object.getString("userType");
                        String fileId = object.getString("fileId");
                        int validState = object.getInt("validState");
                        long createTime = object.getLong("createTime");
                        int sourceWay = object.getInt("sourceWay");
                        String externalMeetingId = object.optString("externalMeetingId", "");
                        int expireTime = object.optInt("expireTime", -1);
                        String externalXfgId = object.optString("externalXfgId", "");
                        String externalDirId = object.optString("externalDirId", "");
                        int __v = object.getInt("__v");
                        /*封装*/
                        CollectionBean bean = new CollectionBean();
                        bean.set_id(_id);
                        bean.setUserId(userId);
                        bean.setUserType(userType);
                        bean.setFileId(fileId);
                        bean.setValidState(validState);
                        bean.setCreateTime(createTime);
                        bean.setSourceWay(sourceWay);
                        bean.setExternalMeetingId(externalMeetingId);
                        bean.set__v(__v);
                        bean.setExpireTime(expireTime);
                        bean.setExternalXfgId(externalXfgId);
                        bean.setExternalDirId(externalDirId);

                        list_collection.add(bean);
                        myJsonArray_collection.put(fileId);
                    }
                    // Label 1 routes the detail reply to the collection branch of the receiver.
                    getMessage(myJsonArray_collection, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the context set in onCreate with the one the fragment is attached to.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Menu buttons open a container screen with a `fragment_content` key and then clear their
        // news dot; the two tab texts switch `label`.
        switch (v.getId()) {
            /*日历*/
            case R.id.image_schedule:
                // The calendar screen is opened in fragmentContainer with the "my_schedule" key
                // and the calendar title.
                Intent sI = new Intent(getActivity(), fragmentContainer.class);
                sI.putExtra("fragment_content", "my_schedule");
                sI.putExtra("title", getString(R.string.schdule_calendar));
                startActivity(sI);
                break;
            /*菜单*/
            case R.id.nb_less_menu: //课程
                Intent intent = new Intent(getActivity(), StudyCenterActivity.class);
                intent.putExtra("fragment_content", "fragment_my_lesson");
                startActivity(intent);
                checkLess();
                break;
            case R.id.nb_nowclass_menu:  //直播课堂
                Intent intent2 = new Intent(getActivity(), StudyCenterActivity.class);
                intent2.putExtra("fragment_content", "fragment_my_liveclass");
                startActivity(intent2);
                checkLiveclass();
                break;
            case R.id.nb_tutor_menu: //学业辅导
                Intent intent3 = new Intent(getActivity(), StudyCenterActivity.class);
                intent3.putExtra("fragment_content", "fragment_my_tutor");
                startActivity(intent3);
                checkTutor();
                break;
            case R.id.nb_homework_menu: //作业
                Intent intent1 = new Intent(getActivity(), StudyCenterActivity.class);
                intent1.putExtra("fragment_content", "fragment_my_homework");
                startActivity(intent1);
                checkHomework();
                break;
            /*布局*/
            case R.id.tv_recentbrowse:
                // Both tab handlers hide the tip and reset the state layout on every click, even
                // when the tab is already selected.
                rlTip.setVisibility(View.GONE);
                mStateLayout.showContent();
                if (label != 0) {
                    label = 0;
                    rc_recentwatch.setVisibility(View.VISIBLE);
                    rc_mycollection.setVisibility(View.GONE);
                    // The selected tab text turns to grey 85 and the other to grey 153.
                    tv_recentwatch.setTextColor(Color.rgb(85, 85, 85));
                    tv_mycollection.setTextColor(Color.rgb(153, 153, 153));
                    // The first page is fetched only when no recent-view request has been counted,
                    // for example after a total of 0 reset `rw_i`. This tab does not turn the
                    // spinner on.
                    if (rw_i == 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getBrowseData(rw_i);
                                rw_i++;
                            }
                        }, 500);
                    }
                }
                break;
            case R.id.tv_mycollection:
                rlTip.setVisibility(View.GONE);
                mStateLayout.showContent();
                if (label != 1) {
                    label = 1;
                    rc_recentwatch.setVisibility(View.GONE);
                    rc_mycollection.setVisibility(View.VISIBLE);
                    tv_mycollection.setTextColor(Color.rgb(85, 85, 85));
                    tv_recentwatch.setTextColor(Color.rgb(153, 153, 153));
                    // Same rule for collections; the spinner is turned on here so the list ignores
                    // taps until a broadcast stops it.
                    if (ml_i == 0) {
                        swipeRefreshLayout.setRefreshing(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getCollectionData(ml_i);
                                ml_i++;
                            }
                        }, 500);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击课程
     */
    private void checkLess() {
        // Hides the dot at once and stores the flag under the same key initView reads, so it stays
        // hidden on the next visit.
        nb_course.showNews(false);
        AppLike.getAppLike().setShowNews("action show news less", false);
    }

    /**
     * 点击作业
     */
    private void checkHomework() {
        nb_homework.showNews(false);
        AppLike.getAppLike().setShowNews("action show news ZY", false);
        // Besides the flag, stores the current time in the shared preferences under "zyStamp" plus
        // the login name.
        AppLike.getAppLike().getShared().edit().putLong("zyStamp" + appLike.getLoginName(), System.currentTimeMillis()).apply();
        if (nb_homework.getChecked()) {
            return;
        }
    }

    /**
     * 点击直播课堂
     */
    private void checkLiveclass() {
        nb_liveclass.showNews(false);
        AppLike.getAppLike().setShowNews("action show news liveclass", false);
        if (nb_liveclass.getChecked()) {
            return;
        }
    }

    /**
     * 点击学业辅导
     */
    private void checkTutor() {
        nb_tutor.showNews(false);
        AppLike.getAppLike().setShowNews("action show news tutor", false);
        if (nb_tutor.getChecked()) {
            return;
        }
    }

    //最近浏览初始化
    private void initRecentWatch() {
        adapter_recentWatch = new RecentBrowseAdapter(context);
        adapter_recentWatch.setListener(new RecentBrowseAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int clickPart, View view) {
                // Taps are ignored while a refresh is running, because the data list may be
                // cleared and reloaded at that moment.
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                /*位置越界时不处理*/
                if (position >= adapter_recentWatch.dataList.size()) {
                    return;
                }
                // Only clickPart 0 opens the item; other parts do nothing here.
                if (clickPart == 0) {
                    /*内容区点击*/
                    RecentBrowseBean bean = adapter_recentWatch.dataList.get(position);
                    // A bean reporting cannotClick() is ignored before its valid state is checked.
                    if (bean.cannotClick()) {
                        return;
                    }
                    Intent intent = new Intent();
                    // A valid item opens the player with its fileId, title and type "1"; the
                    // directory id is added only when it is non-empty.
                    if (bean.getValidState() == 1) {//1是有效
                        intent.putExtra("P403_COMMON_FILE_ID", bean.getFileId());
                        intent.putExtra("p403title", bean.getClassName());
                        intent.putExtra("p403type", "1");
                        String externalDirId = bean.getExternalDirId();
                        if (!externalDirId.equals("")) {
                            intent.putExtra("P403_COMMON_FILE_DIRID", externalDirId);
                        }
                        WebWrapper.startP403Player(context, intent);
                        // Records the open as a browse with the bean's source fields.
                        DataService.getService().addBrowse(bean.getFileId(), bean.getSourceWay(), bean.getExternalMeetingId()
                                , appLike.getToken(), bean.getExternalDirId(), bean.getExternalXfgId(), bean.getExpireTime());
                    } else {
                        // Any validState other than 1 shows the invalid-item dialog instead of
                        // opening.
                        clickDialogIos();
                    }
                }

            }
        });
        // Uses the layout manager that swallows index errors during layout.
        layoutManager_rw = new SelfDefined_Manager(context);
        layoutManager_rw.setOrientation(LinearLayoutManager.VERTICAL);
        rc_recentwatch.setAdapter(adapter_recentWatch);
        rc_recentwatch.setLayoutManager(layoutManager_rw);
        rc_recentwatch.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPosition = layoutManager_rw.findLastVisibleItemPosition();
                // Requests the next page when scrolling stops with the last row visible. With 10
                // rows, a last visible index of 9 gives 9 + 1 = 10, so the request is posted after
                // 200 ms.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPosition + 1 == adapter_recentWatch.getItemCount()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("最近浏览", "加载");
                            getBrowseData(rw_i);
                            rw_i++;
                        }
                    }, 200);
                }
            }
        });
        nestedscrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {
                // `i1` is the new vertical scroll position, compared with content height minus
                // viewport height, the bottom. With content 2400 and viewport 1600 it fires at
                // exactly 800. Each bottom hit sends one request for the tab in `label` and
                // increments that tab's counter.
                if (i1 == (nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight())) {
                    switch (label) {
                        case 0:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("学习中心", "最近浏览加载");
                                    getBrowseData(rw_i);
                                    rw_i++;
                                }
                            }, 200);
                            break;
                        case 1:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("学习中心", "我的收藏加载");
                                    getCollectionData(ml_i);
                                    ml_i++;
                                }
                            }, 200);
                            break;
                    }
                }
            }
        });
        // Auto-measure together with disabled nested scrolling lets the list size itself inside
        // the outer scroll view, which does the scrolling.
        layoutManager_rw.setSmoothScrollbarEnabled(true);
        layoutManager_rw.setAutoMeasureEnabled(true);
        rc_recentwatch.setHasFixedSize(true);
        rc_recentwatch.setNestedScrollingEnabled(false);
    }

    //我的收藏初始化
    private void initMyCollection() {
        adapter_myCollection = new MyCollectionAdapter(context);
        adapter_myCollection.setOnClickListener(new MyCollectionAdapter.OnClickListener() {
            @Override
            public void onMenuClick(int position) {
                // Sends the record's `_id`; the success broadcast returns it as `favId`, which
                // removeById uses to drop the row.
                cancelCollection(appLike.getToken(),
                        adapter_myCollection.getData().get(position).get_id());
            }

            @Override
            public void onContentClick(int position) {
                // Same guards as the recent-view listener: no taps during refresh or for positions
                // past the end.
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                /*位置越界时不处理*/
                if (position >= adapter_myCollection.getData().size()) {
                    return;
                }
                CollectionBean collectionBean = adapter_myCollection.getData().get(position);
                if (collectionBean.cannotClick()) {
                    return;
                }
                Intent intent = new Intent();
                // Opens a valid collection item the same way as a recent view and also records the
                // browse.
                if (collectionBean.getValidState() == 1) {//1是有效
                    intent.putExtra("P403_COMMON_FILE_ID", collectionBean.getFileId());
                    intent.putExtra("p403title", collectionBean.getClass_name());
                    intent.putExtra("p403type", "1");
                    String externalDirId = collectionBean.getExternalDirId();
                    if (!externalDirId.equals("")) {
                        intent.putExtra("P403_COMMON_FILE_DIRID", externalDirId);
                    }
                    WebWrapper.startP403Player(context, intent);
                    DataService.getService().addBrowse(collectionBean.getFileId(), collectionBean.getSourceWay()
                            , collectionBean.getExternalMeetingId(), appLike.getToken()
                            , collectionBean.getExternalDirId(), collectionBean.getExternalXfgId(), collectionBean.getExpireTime());
                } else {
                    clickDialogIos();
                }
            }
        });
        layoutManager_mc = new SelfDefined_Manager(context);
        layoutManager_mc.setOrientation(LinearLayoutManager.VERTICAL);
        rc_mycollection.setAdapter(adapter_myCollection);
        // With splitting off, a touch sequence goes to one row only.
        rc_mycollection.setMotionEventSplittingEnabled(false);
        rc_mycollection.setLayoutManager(layoutManager_mc);
        layoutManager_mc.setSmoothScrollbarEnabled(true);
        layoutManager_mc.setAutoMeasureEnabled(true);
        rc_mycollection.setHasFixedSize(true);
        rc_mycollection.setNestedScrollingEnabled(false);
    }

    //下拉刷新
    private void setRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Touch blocking is installed before the reload starts.
                forbiddenScroll();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 100 ms, the selected list is emptied in both copy and adapter, its
                        // counter reset and the first request sent. The counter ends at 1, so the
                        // next bottom load sends 1.
                        switch (label) {
                            /*最近浏览*/
                            case 0:
                                rw_List.clear();
                                adapter_recentWatch.clearData();
                                rw_i = 0;
                                getBrowseData(rw_i);
                                rw_i++;
                                break;
                            case 1:
                                /*我的收藏*/
                                mc_list.clear();
                                adapter_myCollection.clearData();
                                ml_i = 0;
                                getCollectionData(ml_i);
                                ml_i++;
                                break;
                            default:
                                break;
                        }
                    }
                }, 100);
            }
        });
    }

    //刷新时禁止上下滑动
    private void forbiddenScroll() {
        // Each listener consumes touches while the spinner runs and passes them on otherwise;
        // calling this again replaces the earlier listeners.
        rc_recentwatch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (swipeRefreshLayout.isRefreshing()) {
                    return true;
                }
                return false;
            }
        });
        rc_mycollection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (swipeRefreshLayout.isRefreshing()) {
                    return true;
                }
                return false;
            }
        });
    }

    /*布局时捕获越界异常*/
    class SelfDefined_Manager extends LinearLayoutManager {
        /**
         * Used by both lists so layout runs after a data change do not crash.
         */
        public SelfDefined_Manager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is only printed, and that layout pass is
            // left unfinished.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    //取消收藏成功
    private void cancel_collection_success() {
        // Shown after a successful cancel; a touch outside closes it.
        AutoDismissDialog dialog = new AutoDismissDialog(context, R.style.customDialog, R.layout.layout_cancel_collection);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    //点击无效收藏弹出的对话框
    public void clickDialogIos() {
        // Shown for any tapped item whose validState is not 1; the OK text only closes it.
        final InvalidDialog dialog = new InvalidDialog(context, R.style.customDialog, R.layout.layout_invalid);
        dialog.show();
        // The button is looked up after show(), through the dialog's own view tree.
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
