/*
 * Lists the classes the current user belongs to, with buttons to join another class or close the
 * screen. Every onResume asks DataService for the user's groups. The answer arrives as a
 * "get_group_by_teacher" broadcast, which the receiver parses with ParseMyGroups and then shows in
 * the list adapter or as the empty state. The receiver lives from onCreateView to onDestroyView,
 * and onResume follows onCreateView, so every reload request has a listener.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.myClassAdapter;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ParseMyGroups;
import com.briretix.student.lib.view.state.StateLayout;

import java.util.List;

public class myClassFragment extends BaseFragment implements View.OnClickListener{
    Context mContext;
    TextView noClassTv;
    StateLayout mSlLayout;
    myClassAdapter adapter;
    List<TeacherGroupEntity> groupList;
    BroadcastReceiver receiver;
    boolean destroy = false;

    @Override
    public void onDestroy() {
        destroy = true;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_class, container, false);
        mContext = getActivity();
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        // Passed to ParseMyGroups and hidden after every broadcast that carries data.
        noClassTv = (TextView) view.findViewById(R.id.no_data_tv);
        mSlLayout = (StateLayout) view.findViewById(R.id.sl_error);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new myClassAdapter(getActivity());
        listView.setAdapter(adapter);
        initBroadCast();
        return view;
    }

    public void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_group_by_teacher".equals(action)) {
                    String data = intent.getStringExtra("groupByTeacher");
                    // A broadcast with empty or missing data is ignored, so the previous list and
                    // state stay on screen.
                    if (!TextUtils.isEmpty(data)) {
                        List<TeacherGroupEntity> list = ParseMyGroups.parseJson(data, noClassTv, null, getActivity());
                        noClassTv.setVisibility(View.GONE);
                        // A null or empty result shows the empty message and leaves the adapter
                        // unchanged. A non-empty one clears that message and replaces the list.
                        if (list == null || list.size() == 0) {
                            mSlLayout.showEmpty(mContext.getResources().getString(R.string.join_class_null));
                        }
                        if (list != null && list.size() > 0) {
                            mSlLayout.showContent();
                            adapter.setData(list);
                        }
                    }

                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_group_by_teacher");
        // Registered in onCreateView with the "com.briretix.P_tt" sender permission, and unregistered
        // in onDestroyView.
        mContext.registerReceiver(receiver, intentFilter, "com.briretix.P_tt", null);
    }


    @Override
    public void onResume() {
        super.onResume();
        loadDate();
    }

    private void loadDate(){
        // The request needs both the user id and the session token. The result arrives only
        // through the broadcast.
        int briretixId = appLike.getBriretixUserId();
        String token = appLike.getToken();
        DataService.getService().getMyGroupsById(token, briretixId);
    }



    @Override
    public void onDestroyView() {
        if (receiver != null) {
            // Undoes the registration made in onCreateView on the same context.
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return "我的班级";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add){
            // Opens fragmentContainer hosting joinGroupFragment with no title bar. The list
            // reloads on return through onResume.
            fragmentContainer.build(getActivity()).putExtra("fragment_content_class",joinGroupFragment.class)
                    .putExtra("no_title_bar",true).start();
        }else if (id == R.id.back){
            // Back closes the host activity rather than popping the fragment.
            getActivity().finish();
        }
    }
}
