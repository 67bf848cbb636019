/*
 * Shows the lessons of one course directory and how far each was watched, and opens a lesson in
 * the player when tapped. onCreateView reads "dirId", registers the receiver and asks for the
 * directory content; the content broadcast becomes rows in items and is followed by a request for
 * the watch progress, and the progress broadcast hands its JSON array to the adapter. items is
 * shared by setLessons, which fills it, and the click listener, which looks rows up by list
 * position. The receiver is unregistered in onDestroyView.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.adapter.detaillistAdapter;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.model.MyCollectionEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lessons of a course directory (argument "dirId") with how far each was watched; a lesson
 * opens in the player.
 */
public class detailFragment extends BaseFragment {

    /**
     * One lesson row: url is the file id, time the duration text, preview whether it can be played.
     */
    public static class detailItem {
        String title;
        String time;
        String url;
        /**
         * Whole seconds, as cast from the file's duration in setLessons.
         */
        int duration;
        boolean preview;
        /**
         * Rows built by setLessons are always playable and never from the shop.
         */
        boolean fromShop;

        public detailItem(String title, String time, String url, int duration, boolean preview, boolean fromShop) {
            this.title = title;
            this.time = time;
            this.url = url;
            this.duration = duration;
            this.preview = preview;
            this.fromShop = fromShop;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }

        public boolean getPreview() {
            return preview;
        }

        public boolean isFromShop() {
            return fromShop;
        }
    }

    String dirId;
    detaillistAdapter adapter;
    /**
     * The same list is handed to the adapter, so a list position indexes it directly.
     */
    List<detailItem> items = new ArrayList<>();
    BroadcastReceiver recv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        // The fragment must be created with arguments; without them getArguments() is null and
        // this line throws.
        dirId = getArguments().getString("dirId");
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new detaillistAdapter(getActivity());
        adapter.setShowPlayImg(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                detailItem item = items.get(position);
                Intent intent = new Intent();
                intent.putExtra("P403_COMMON_FILE_ID", item.getUrl());
                // The player gets the directory id besides the file id and title.
                intent.putExtra("P403_COMMON_FILE_DIRID", dirId);
                intent.putExtra("p403title", item.getTitle());
                WebWrapper.startP403Player(mContext, intent);
            }
        });
        initReceiver();
        DataService.getService().getBirContent(appLike.getToken(), dirId);
        return view;
    }

    private void initReceiver() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The content JSON travels in an extra whose key equals the action name.
                if ("get_bir_content".equals(action)) {
                    setLessons(intent.getStringExtra("get_bir_content"));
                } else if ("get_progress".equals(action)) {
                    try {
                        // Progress arrives as JSON array text; text that does not parse is logged
                        // and the rows stay without progress.
                        adapter.setProgress(new JSONArray(intent.getStringExtra("progress")));
                    } catch (JSONException e) {
                        logger.error(e);
                    }
                } else if ("get_bir_content_fail".equals(action)) {
                    ToastUtil.showNetErrorShort(mContext);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_bir_content");
        filter.addAction("get_bir_content_fail");
        filter.addAction("get_progress");
        mContext.registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    /**
     * Every file of the directory becomes a row; the watch progress of the directory is fetched
     * once the rows are known.
     */
    private void setLessons(String json) {
        MyCollectionEntity entity = new Gson().fromJson(json, MyCollectionEntity.class);
        // A non-zero code keeps the rows already shown and only toasts.
        if (entity.getCode() != 0) {
            ToastUtil.showNetErrorShort(mContext);
            return;
        }
        // Clearing first makes a repeated content broadcast replace the rows instead of adding
        // duplicates.
        items.clear();
        for (CommonFileEntity file : entity.getObj()) {
            int duration = (int) file.getDuration();
            // Minutes and seconds: 125 seconds gives 2 and 5; the cast above drops any fraction of
            // a second.
            String time = getString(R.string.record_time_minutes, duration / 60, duration % 60);
            items.add(new detailItem(file.getName(), time, file.getMyId(), duration, true, false));
        }
        adapter.setData(items);
        // Progress is asked for the one directory, wrapped as a single-element JSON array, and
        // only after the rows exist.
        DataService.getService().getVedioProgress(appLike.getToken(), new JSONArray().put(dirId), "");
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            mContext.unregisterReceiver(recv);
        }
        super.onDestroyView();
    }
}
