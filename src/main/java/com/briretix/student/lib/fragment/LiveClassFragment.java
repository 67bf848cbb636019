/*
 * Shows a paged, pull-to-refresh list of live classes and lets the user enter a class once the
 * adapter reports it is close enough to its start. getData first asks for one timetable page,
 * starting from the current time, then requests the details for the task ids on that page; the two
 * results are stored in list and map. setData then merges that page into liveclassList and
 * liveClassMap, which feed the adapter. A reload starts at page 0 from onResume, from a swipe
 * refresh, or after a tap on a finished class; loading more happens when scrolling stops on the
 * last row. While the fragment is resumed, a repeating runnable refreshes the adapter every 3
 * seconds.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.LiveClassAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.LiveClassReq;
import com.briretix.student.lib.api.request.LiveInfoReq;
import com.briretix.student.lib.api.response.TimeTable;
import com.briretix.student.lib.model.LiveClassEntity;
import com.briretix.student.lib.model.LiveInfoEntity;
import com.briretix.student.lib.util.TextStyleUtils;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.util.UpimeUtils;
import com.briretix.student.lib.view.state.StateLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 直播课列表
 *
 */
public class LiveClassFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Logs tap events whose class details are missing from the map.
     */
    Logger logger = Logger.getLogger(LiveClassFragment.class);

    RecyclerView recycleView;
    SwipeRefreshLayout refreshLayout;//刷新帮助类
    StateLayout mSlLayout;
    RelativeLayout rlNoMessage;
    private LiveClassAdapter liveClassAdapter;
    private LiveInfoEntity selectedLiveInfoEntity;
    TextView totalNumTV;
    BroadcastReceiver receiver;

    Context mContext;

    /**
     * Accumulated ids in display order, with their details keyed by id; the adapter reads both,
     * and item clicks resolve a position through them.
     */
    private List<Integer> liveclassList = new ArrayList<>();
    private HashMap<Integer, LiveInfoEntity> liveClassMap = new HashMap<>();


    public Handler handler = new Handler();
    Runnable runnable;

    /**
     * Page number sent with the next request; 0 means the next result replaces the list, and each
     * successful page increments it.
     */
    int currentPage = 0;
    /**
     * Staging for the most recently fetched page only; list set to null means the last request
     * produced no rows or failed.
     */
    List<Integer> list = new ArrayList<>();
    private HashMap<Integer, LiveInfoEntity> map = new HashMap<>();
    int total = 0;
    /**
     * Guards load-more so a second idle scroll at the bottom does not start another request before
     * setData runs.
     */
    boolean isLoading = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        Log.d("zh", "onCreateView: before LiveClassFragment");
        View view = inflater.inflate(R.layout.fragment_liveclass_layout, container, false);
        mContext = getActivity();
        initView(view);
        initRecycleView();
        // This only builds the runnable; onResume is what posts it, so it must exist before the
        // first onResume.
        refreshDataContinue();
        Log.d("zh", "onCreateView: LiveClassFragment");
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    private void initView(View view) {
        recycleView = view.findViewById(R.id.recycleView);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        rlNoMessage = view.findViewById(R.id.rl_no_message);
        totalNumTV = view.findViewById(R.id.header_total_count);
        mSlLayout = view.findViewById(R.id.sl_error);
    }


    public void refreshDataContinue() {
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("zh", "refreshDataContinue");
                    liveClassAdapter.notifyDataSetChanged();
                    // Reposts itself, so after the first post it keeps redrawing rows every 3
                    // seconds until removeCallbacks in onPause or onDestroyView.
                    handler.postDelayed(this, 3 * 1000);
                }
            };
        }
    }
    private void getData() {
        // The request pairs the current time with the page number, so each reload asks relative to
        // the moment it runs.
        long nowTime = System.currentTimeMillis();
        RetrofitHelper.getService()
                .getTimeTable(new LiveClassReq(nowTime, currentPage))
                .subscribeOn(Schedulers.io())
                .flatMap((Function<TimeTable, ObservableSource<List<LiveInfoEntity>>>) timeTable -> {
                    // These assignments run on the io thread, before the result is passed to the
                    // main thread where setData reads them.
                    total = timeTable.total;
                    List<Integer> ids = new ArrayList<>();
                    for (LiveClassEntity entity : timeTable.list) {
                        ids.add(entity.getTaskId());
                    }
                    // An empty page is turned into an error, so it skips the details request and
                    // ends in the failure branch like a network error.
                    if (ids.isEmpty()) {
                        this.list = null;
                        return Observable.create(emitter -> emitter.onError(new Throwable("no live class")));
                    }
                    this.list = ids;
                    LiveInfoReq liveInfoReq = new LiveInfoReq();
                    liveInfoReq.ids = ids;
                    return RetrofitHelper.getService().getLiveInfo(liveInfoReq);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(liveInfoEntities -> {
                    // Only this page's details are kept here; setData adds them into liveClassMap.
                    map.clear();
                    for (LiveInfoEntity liveInfoEntity : liveInfoEntities) {
                        map.put(liveInfoEntity.getId(), liveInfoEntity);
                    }
                    setData();
                }, throwable -> {
                    // Any failure, including the empty-page error, is treated as no rows: on page
                    // 0 the empty state is shown, and on later pages an "all loaded" toast
                    // appears.
                    list = null;
                    setData();
                });
    }

    /**
     * Always ends the refresh spinner and the loading flag first, so both are cleared whether or
     * not rows arrived.
     */
    private void setData() {
        if (refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
        isLoading = false;
        mSlLayout.showContent();

        if (list != null && list.size() > 0) {
            if (currentPage == 0) {//第一页显示总条数、重置liveclasslist
                showCount(total);
                liveclassList.clear();
                liveClassMap.clear();
                if (recycleView.getVisibility() != View.VISIBLE)
                    recycleView.setVisibility(View.VISIBLE);
            }

            // Example: page 0 returns ids 11, 12 and 13, so the lists are cleared, the three ids
            // are added and currentPage becomes 1; if the next page is empty, the else branch
            // shows the toast and currentPage stays 1.
            liveclassList.addAll(list);
            liveClassMap.putAll(map);

            if (rlNoMessage.getVisibility() == View.VISIBLE)
                rlNoMessage.setVisibility(View.GONE);
            liveClassAdapter.configData(liveclassList, liveClassMap);
            currentPage++;
        } else {
            if (currentPage == 0) {
                showCount(0);
                mSlLayout.showEmpty(mContext.getResources().getString(R.string.empty_liveclass_list));
                recycleView.setVisibility(View.GONE);
            } else {
                ToastUtil.showShort(mContext, R.string.load_data_over);
            }
        }



    }

    /**
     * Puts the total into the total_lessons format string and styles it with class_number_color
     * before showing it in the header.
     */
    private void showCount(int total) {
        String total_lessons_string = String.format(getString(R.string.total_lessons), total);
        totalNumTV.setText(TextStyleUtils.setRichText(mContext, total_lessons_string, R.color.class_number_color));

    }


    private void initRecycleView() {
        liveClassAdapter = new LiveClassAdapter(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // Keeps up to 10 recycled rows of view type 0.
        if (recycleView.getRecycledViewPool() != null)
            recycleView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setAdapter(liveClassAdapter);

        forbiddenScroll();

        liveClassAdapter.setListener(new LiveClassAdapter.OnClickListener() {
            @Override
            public void onClick(View view, int position, long time) {
                // Guards against taps that arrive after a reload has shrunk liveclassList.
                if (position >= liveclassList.size()) return;
                int id = liveclassList.get(position);
                LiveInfoEntity entity = liveClassMap.get(id);
                if (entity == null) {
                    logger.debug("点击实时课堂item，LiveInfoEntity为null");
                    return;
                }
                // An ended class triggers a reload from the first page; time <= 5 is the adapter's
                // threshold for allowing entry, otherwise a "not started yet" tip is shown.
                if (entity.getEndTime() < System.currentTimeMillis()) {
                    currentPage = 0;
                    getData();
                    ToastUtil.showShort(mContext, R.string.liveclass_over);
                } else if (time <= 5){
                    selectedLiveInfoEntity = entity;
                    startPlay(entity);
                } else {
                    ToastUtil.showShort(mContext, R.string.begin_time_tip);
                }
            }
        });

        // Pull-to-refresh restarts from page 0 so setData replaces the list rather than appending
        // to it.
        refreshLayout.setOnRefreshListener(() -> {
            currentPage = 0;
            getData();
        });

        recycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 items, a last visible position of 9 gives 9 + 1 == 10, so an
                // idle stop there requests the next page.
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // 判断是否滑动到了最后一个item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && ( lastVisibleItemPosition + 1)== liveClassAdapter.getItemCount()) {
                    //加载更多
                    if (!isLoading) {
                        getData();
                        isLoading = true;
                    }
                }
            }
        });
    }

    private void forbiddenScroll() {
        // The touch listener returns true while refreshing, which consumes touches so the list
        // cannot be scrolled or tapped mid-refresh.
        recycleView.setOnTouchListener((v, event) -> refreshLayout.isRefreshing());
    }

    private void startPlay(LiveInfoEntity entity) {
        // Only the class id is passed to open the class.
        UpimeUtils.startUpimeById(getActivity(), entity.getId());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to the foreground reloads from page 0 and shows the spinner until setData
        // clears it.
        currentPage = 0;
        refreshLayout.setRefreshing(true);
        getData();

        // The first repeating refresh starts 2 seconds after resume; later ones follow every 3
        // seconds.
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the repeating refresh while the fragment is not in the foreground.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(runnable);
        // The receiver is unregistered only when the field holds one.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }


}
