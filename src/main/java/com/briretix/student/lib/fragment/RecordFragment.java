/*
 * Lists recorded classes in pages, asking DataService for each page and taking every answer from
 * broadcasts caught by a receiver that lives from onCreateView to onDestroyView. A swipe, the
 * error view's retry, or opening the fragment calls refresh(), which empties the list and starts
 * again from page 0, while scrolling to the last row asks for the next page. Three fields carry
 * state between requests and their answers: nextPage is the page to ask for next, loading keeps
 * one page request out at a time, and collectPosition keeps one favourite change out at a time.
 * Row clicks arrive through onClick and decide between favourite, report, expired dialog and
 * player.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.RecordAdapter;
import com.briretix.student.lib.model.HistoryClassEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.InvalidDialog;
import com.briretix.student.lib.view.state.StateLayout;

import java.util.List;

/**
 * 录播: recordings of the live classes, ten per page, refreshed by swipe and extended when the
 * list is scrolled to its end. A row plays the recording, its star adds or removes it from the
 * favourites, and its more button opens the class report.
 */
public class RecordFragment extends BaseFragment implements RecordAdapter.OnClickListener {
    /**
     * Passed as the page size of each getRecord call, so a full page holds at most ten rows.
     */
    static final int PAGE_SIZE = 10;
    SwipeRefreshLayout refreshLayout;
    StateLayout mSlLayout;
    RecordAdapter adapter;
    LinearLayoutManager layoutManager;
    BroadcastReceiver recv;
    /**
     * Zero-based page index; it grows only when a non-empty page arrives, so a failed or empty
     * answer makes the next scroll ask for the same page again.
     */
    int nextPage = 0;
    /**
     * Set by loadPage and cleared by either record broadcast, so repeated idle scroll events at
     * the end of the list send one request, not several.
     */
    boolean loading = false;
    /**
     * Row whose favourite state is being changed, -1 when none.
     */
    int collectPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_record);
        mSlLayout = (StateLayout) view.findViewById(R.id.sl_error);
        mSlLayout.setErrorClickListener(v -> refresh());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecordAdapter(getActivity());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only when scrolling stops and the last row is on screen: with 10 rows the last
                // index is 9, and 9 + 1 == 10 triggers the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    loadPage();
                }
            }
        });
        // The receiver is registered before the first request, so the answer to that request
        // cannot arrive unheard.
        initReceiver();
        // refresh() does not show the spinner itself, so the first load turns it on here; a swipe
        // turns it on by itself.
        refreshLayout.setRefreshing(true);
        refresh();
        return view;
    }

    private void initReceiver() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Both outcomes of a page request clear loading and the spinner before anything
                // else, so a later scroll can ask again.
                if (DataService.ACTION_GET_RECORD.equals(action)) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    parseData(intent.getStringExtra("data"));
                } else if (DataService.ACTION_GET_RECORD_ERROR.equals(action)) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    // With no rows the error state and its retry take the whole screen; with rows
                    // already shown only a toast appears and they stay.
                    if (adapter.getItemCount() == 0) {
                        mSlLayout.showError();
                    } else {
                        ToastUtil.showNetErrorShort(mContext);
                    }
                } else if (DataService.COLLECTION_SUCCESS.equals(action)) {
                    // The id from a successful add is stored on the row and later used to cancel
                    // the favourite.
                    setCollection(true, intent.getStringExtra("collectionId"));
                } else if (DataService.CANCEL_COLLECTION_SUCCESS.equals(action)) {
                    setCollection(false, null);
                } else if (DataService.COLLECTION_FAILED.equals(action)) {
                    // A failure only releases collectPosition, so the row keeps its old star and
                    // can be tapped again.
                    collectPosition = -1;
                    ToastUtil.showShort(mContext, R.string.can_collection_fail);
                } else if (DataService.CANCEL_COLLECTION_FAILED.equals(action)) {
                    collectPosition = -1;
                    ToastUtil.showNetErrorShort(mContext);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(DataService.ACTION_GET_RECORD);
        filter.addAction(DataService.ACTION_GET_RECORD_ERROR);
        filter.addAction(DataService.COLLECTION_SUCCESS);
        filter.addAction(DataService.COLLECTION_FAILED);
        filter.addAction(DataService.CANCEL_COLLECTION_SUCCESS);
        filter.addAction(DataService.CANCEL_COLLECTION_FAILED);
        // A null scheduler runs onReceive on the main thread, so it can touch views, and only
        // senders holding the named permission reach it.
        mContext.registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    private void refresh() {
        // Emptying the adapter first lets parseData judge "empty" and "end of list" by the new
        // pages alone.
        adapter.clearData();
        nextPage = 0;
        loading = false;
        loadPage();
    }

    /**
     * Recordings up to now, one page at a time; the page counter advances when the page arrives.
     */
    private void loadPage() {
        if (loading) {
            return;
        }
        loading = true;
        DataService.getService().getRecord(appLike.getToken(), PAGE_SIZE, nextPage, 0, System.currentTimeMillis());
    }

    private void parseData(String data) {
        // Bad or error answers only toast; nextPage stays, and loading is already cleared by the
        // receiver.
        HistoryClassEntity entity = new Gson().fromJson(data, HistoryClassEntity.class);
        if (entity == null || entity.getCode() != 0) {
            ToastUtil.showNetErrorShort(mContext);
            return;
        }
        List<HistoryClassEntity.RsBean> list = entity.getRs();
        if (list != null && list.size() > 0) {
            nextPage++;
            adapter.setData(list);
        } else if (adapter.getItemCount() > 0) {
            ToastUtil.showShort(mContext, R.string.load_data_over);
        }
        if (adapter.getItemCount() == 0) {
            mSlLayout.showEmpty(R.string.empty_liveclass_list);
        } else {
            mSlLayout.showContent();
        }
    }

    private void setCollection(boolean collection, String favId) {
        // The bounds check covers a refresh that emptied the list while the favourite request was
        // out; collectPosition is reset either way.
        if (collectPosition >= 0 && collectPosition < adapter.getItemCount()) {
            HistoryClassEntity.RsBean bean = adapter.getData().get(collectPosition);
            bean.setCollection(collection);
            bean.setFavId(favId);
            adapter.notifyItemChanged(collectPosition);
        }
        collectPosition = -1;
    }

    @Override
    public void onClick(int position, int id, View v) {
        HistoryClassEntity.RsBean bean = adapter.getData().get(position);
        if (id == RecordAdapter.COLLECTION) {
            // Only one favourite change at a time: further star taps are ignored until a success
            // or failure broadcast resets collectPosition.
            if (collectPosition >= 0) {
                return;
            }
            collectPosition = position;
            // A starred row is removed by its favId, an unstarred one added by its file and
            // meeting ids.
            if (bean.isCollection()) {
                DataService.getService().cancelCollection(appLike.getToken(), bean.getFavId());
            } else {
                DataService.getService().collection(appLike.getToken(), bean.getFileId(), bean.getMeetingId());
            }
        } else if (id == RecordAdapter.MORE_IMAGE) {
            Intent intent = new Intent(getActivity(), fragmentContainer.class);
            intent.putExtra("fragment_content", "test_reporter");
            intent.putExtra("no_title_bar", true);
            intent.putExtra("recordName", bean.getShortDesc());
            intent.putExtra("recordId", bean.getId());
            intent.putExtra("createTime", bean.getCreateTime());
            intent.putExtra("duration", bean.getDuration());
            startActivity(intent);
        } else if (bean.isExpire()) {
            final InvalidDialog dialog = new InvalidDialog(mContext, R.style.customDialog, R.layout.layout_invalid);
            dialog.show();
            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            Intent intent = new Intent();
            intent.putExtra("P403_COMMON_FILE_ID", bean.getFileId());
            intent.putExtra("p403title", bean.getShortDesc());
            WebWrapper.startP403Player(mContext, intent);
            // Recorded as watched from a live class (source 3).
            DataService.getService().addBrowse(bean.getFileId(), 3, bean.getMeetingId(), appLike.getToken(), "", "", 0);
        }
    }

    @Override
    public void onDestroyView() {
        // Each onCreateView registers a new receiver, so each destroyed view must unregister its
        // own.
        if (recv != null) {
            mContext.unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return "录播";
    }
}
