/*
 * A fragment that shows the teacher's groups in a two-column grid and lets the user select several
 * of them. When the view is created, it registers a broadcast receiver and then asks DataService
 * for the groups. When the get_group_by_teacher broadcast arrives, the receiver parses its JSON,
 * appends the groups to classInfo and marks the preselected ids from the classId argument.
 * Pressing sure sends the selected entities back in a class_list_info broadcast and finishes the
 * activity; the receiver is unregistered in onDestroyView.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.ChooseClassAdapter;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ParseMyGroups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;

public class ChooseClassFragment extends BaseFragment implements View.OnClickListener {
    ChooseClassAdapter adapter;
    ArrayList<TeacherGroupEntity> classInfo = new ArrayList<>();
    BroadcastReceiver receiver;
    Context mContext;
    String chooseClassId;
    Logger logger = Logger.getLogger(ChooseClassFragment.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_class_layout, container, false);
        mContext = getActivity();
        initView(view);
        // Read before the receiver is registered, because setChooseId parses this value when data
        // arrives; it is expected to be a JSON array of ids, such as [12,34].
        chooseClassId = getArguments().getString("classId");
        // Registered before getClassInfo sends the request, so a receiver already exists when the
        // result broadcast comes in.
        initBroadCast();
        getClassInfo();
        return view;
    }

    public void initView(View view) {
        view.findViewById(R.id.finish).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.class_recycler);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new ChooseClassAdapter(mContext);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ChooseClassAdapter.ClickListener() {
            @Override
            public void onClick(int positon) {
            }
        });
    }

    public void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("get_group_by_teacher".equals(intent.getAction())) {
                    String json = intent.getStringExtra("groupByTeacher");
                    if (!TextUtils.isEmpty(json)) {
                        List<TeacherGroupEntity> entities = ParseMyGroups.parseJson(json, null, null, getActivity());
                        if (entities != null && entities.size() > 0) {
                            // Entries are appended, not replaced, so each matching broadcast adds
                            // its groups to the existing list.
                            classInfo.addAll(entities);
                            setChooseId();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("get_group_by_teacher");
        // Only senders holding the com.briretix.P_tt permission can deliver to this receiver.
        mContext.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                getActivity().finish();
                break;
            case R.id.sure:
                // checkPosition holds adapter positions, which are sorted ascending so the chosen
                // classes go out in grid order; checked {3,0,2} yields classInfo[0], classInfo[2],
                // classInfo[3].
                ArrayList<Integer> checkItem = new ArrayList<>(adapter.checkPosition);
                Collections.sort(checkItem, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1 < o2 ? -1 : 1;
                    }
                });
                ArrayList<TeacherGroupEntity> checkClass = new ArrayList<>();
                for (int i = 0; i < checkItem.size(); i++) {
                    checkClass.add(classInfo.get(checkItem.get(i)));
                }
                // The list goes into the intent as a Serializable extra, so TeacherGroupEntity
                // must be serializable for the receiver to get it.
                mContext.sendBroadcast(new Intent("class_list_info").putExtra("classInfo", checkClass));
                getActivity().finish();
                break;
        }
    }

    /**
     * Only starts the request; the groups are applied later, when the receiver handles the result
     * broadcast.
     */
    public void getClassInfo() {
        int userId = appLike.getBriretixUserId();
        String token = appLike.getToken();
        DataService.getService().getMyGroupsById(token, userId);
    }

    /**
     * Parses chooseClassId as a JSON array of integers and passes the ids, together with the
     * current classInfo, to the adapter; a null or malformed value is caught, and nothing is
     * preselected.
     */
    public void setChooseId() {
        try {
            JSONArray array = new JSONArray(chooseClassId);
            ArrayList<Integer> classId = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                classId.add(Integer.parseInt(array.get(i).toString()));
            }
            adapter.setChooseClassId(classId, classInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made in onCreateView, so a recreated view does not leave an
        // earlier receiver registered.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

}
