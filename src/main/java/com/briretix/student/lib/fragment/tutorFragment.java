/*
 * Shows a paged list of questions with pull-to-refresh, a per-item popup to hide a question, and
 * entry points to ask and to search. Every request goes through DataService, and its answer
 * arrives as a broadcast handled by the receiver built in initReciver. Pages are appended to
 * listEntities, and setNewData copies them into dataCopy, which is what the adapter is given.
 * onResume clears the list and requests the teacher's groups and the first 10 questions. The group
 * map built from the groups reply is handed to the adapter, and a successful hide reloads as many
 * rows as were shown.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.ask;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.activity.qaDetail;
import com.briretix.student.lib.adapter.qaListAdapterNew;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.FontUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.student.lib.view.searchView;
import com.briretix.student.lib.view.state.StateLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tutorFragment extends BaseFragment implements View.OnClickListener {

    public static final String ACTION_REFRESH = "refresh";

    Context context;
    Logger logger = Logger.getLogger(tutorFragment.class);

    View view;
    PullToRefreshListView lv_qa;
    BroadcastReceiver recv;
    qaListAdapterNew adapterNew;
    TextView no_content;
    ImageView bottomMoreImage;
    ImageView topMoreImage;
    PopupWindow popupWindow;
    /**
     * The adapter is given this list, not listEntities, so clearing listEntities before a reload
     * does not change the rows the adapter was given.
     */
    List<QAListEntity> dataCopy = new ArrayList<QAListEntity>();
    /**
     * Accumulates the pages received so far, in order; it is cleared before each request that
     * starts at offset 0.
     */
    List<QAListEntity> listEntities;
    /**
     * Keyed by the group id as a string; a repeated id overwrites its entry and entries are never
     * removed.
     */
    HashMap<String,TeacherGroupEntity>groupEntityMap = new HashMap<String, TeacherGroupEntity>();
    StateLayout mSlLayout;
    /**
     * Guards paging so only one next-page request starts at a time. It is set in onLastItemVisible
     * and cleared when a "get_qa_list" result arrives.
     */
    boolean isLoading = false;

    /**
     * Adapter index of the row whose more icon opened the popup, used when the delete is
     * confirmed.
     */
    int delPosition;
    searchView _searchView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        listEntities = new ArrayList<QAListEntity>();
        initReciver();
    }

    private void initReciver() {
        recv = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                String action = arg1.getAction();
                if (ACTION_REFRESH.equals(action)) {
                    listEntities.clear();
                    DataService.getService().getQaList(appLike.getToken(),0,
                            10);
                } else if ("get_qa_list".equals(action)) {
                    // The new page is read from DataService's dataNew field, copied, and appended
                    // to the accumulated list before the whole list is shown.
                    ArrayList<QAListEntity> dataNew = new ArrayList<QAListEntity>(
                            DataService.getService().dataNew);
                    listEntities.addAll(dataNew);
                    setNewData(listEntities);
                    isLoading = false;
                } else if ("deal_qa_error_stu_list".equals(action)) {
                    // Stops the pull-to-refresh indicator so a failed request does not leave it
                    // spinning.
                    lv_qa.onRefreshComplete();
                    ToastUtil.showShort(arg0, R.string.dialog_content_network_err);
                } else if ("hide_qa".equals(action)) {
                    String stringExtra = arg1.getStringExtra("hideQa");
                    dealHideResp(stringExtra);
                } else if ("get_group_by_teacher".equals(action)) {
                    String stringExtra = arg1.getStringExtra("groupByTeacher");
                    dealClassGroup(stringExtra);
                }else if ("hide_qa_fail".equals(action)){
                    ToastUtil.showShort(arg0,"隐藏提问失败");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH);
        filter.addAction("get_qa_list");
        filter.addAction("deal_qa_error_stu_list");
        filter.addAction("hide_qa");
        filter.addAction("get_group_by_teacher");
        filter.addAction("hide_qa_fail");
        // Registered on the activity context with the "com.briretix.P_tt" permission. It is
        // registered in onCreate but unregistered in onDestroyView.
        context.registerReceiver(recv, filter, "com.briretix.P_tt",null);
    }

    /**
     * Refills dataCopy from the given list and ends the refresh indicator. An empty result shows
     * the tutor_no_content state.
     */
    private void setNewData(List<QAListEntity> listEntities){
        dataCopy.clear();
        dataCopy.addAll(listEntities);
        adapterNew.setData(dataCopy);
        lv_qa.onRefreshComplete();
        if(dataCopy.size() == 0){
            mSlLayout.showEmpty(mContext.getResources().getString(R.string.tutor_no_content));
        } else {
            mSlLayout.showContent();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_tutor, container, false);
        no_content = (TextView) view.findViewById(R.id.tv_no_content);
        mSlLayout = (StateLayout) view.findViewById(R.id.sl_error);
        mSlLayout.setEmptyImage(R.drawable.bg_homework_empty);
        view.findViewById(R.id.tv_ask).setOnClickListener(this);
        view.findViewById(R.id.tutor_back).setOnClickListener(this);
        initAdapter();
        return view;
    }

    private void initAdapter() {
        lv_qa = (PullToRefreshListView) view.findViewById(R.id.lv_qa);
        adapterNew = new qaListAdapterNew(context);
        adapterNew.setListener(this);
        lv_qa.getRefreshableView().setAdapter(adapterNew);

        lv_qa.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(context, qaDetail.class);

                // arg2 - 1 maps the list position to the adapter index, so position 1 opens item
                // 0.
                intent.putExtra("qa_list_detail", (Serializable) adapterNew.getItem(arg2 - 1));
                startActivity(intent);
                _searchView.clearText();
            }
        });

        lv_qa.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                logger.debug("refresh...");
                // A pull discards all pages and asks for the first 10 again.
                listEntities.clear();
                DataService.getService().getQaList(appLike.getToken(),0,
                        10);
            }
        });
        lv_qa.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (listEntities != null && listEntities.size() > 0) {
                    // The next offset is the item count rounded up to a whole page of 10. With 23
                    // items, ceil(2.3) = 3 requests offset 30; with 20 items, 2 requests offset
                    // 20.
                    int loadSize = (int) Math.ceil(adapterNew.getData().size()
                            / 10.0);
                    if(!isLoading){
                        isLoading = true;
                        DataService.getService().getQaList(appLike.getToken(), loadSize * 10,
                                10);
                    }
                }
            }
        });

        _searchView = (searchView) view.findViewById(R.id.search);
        _searchView.setOnClickListener(this);
    }

    /**
     * Both requests answer by broadcast: "get_group_by_teacher" fills the group map and
     * "get_qa_list" fills the list.
     */
    private void getData() {
        listEntities.clear();
        DataService.getService().getMyGroupsById(appLike.getToken(), appLike.getBriretixUserId());
        DataService.getService().getQaList(appLike.getToken(),0,10 );
    }

    /**
     * Handles the hide reply. A missing code reads as -1 and shows the network error, and
     * malformed JSON is only printed.
     */
    private void dealHideResp(String hideResp){
        try {
            JSONObject jsonObject = new JSONObject(hideResp);
            int code = jsonObject.optInt("code", -1);
            if(0 == code){
                listEntities.clear();
                // On success the list is reloaded from offset 0 with one request sized to the
                // pages shown. With 23 items, page = 3 and 30 rows are requested, so the list
                // keeps its depth.
                Integer page =(int) Math.ceil(adapterNew.getData().size() / 10.0);
                DataService.getService().getQaList(appLike.getToken(),0,10 *page);
            } else {
                ToastUtil.showShort(context, R.string.dialog_content_network_err);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the groups reply: each element of the "obj" array is mapped by Gson to a
     * TeacherGroupEntity and stored by id.
     */
    private void dealClassGroup(String hideResp){
        try {
            JSONObject jsonObject = new JSONObject(hideResp);
            int code = jsonObject.optInt("code",-1);
            if(0 == code){
                JSONArray groupIds = jsonObject.optJSONArray("obj");
                for (int i = 0; i < groupIds.length();i++){
                    TeacherGroupEntity teacherGroupEntity = new Gson().fromJson(groupIds.get(i).toString(), TeacherGroupEntity.class);
                    String id = String.valueOf(teacherGroupEntity.getId());
                    groupEntityMap.put(id,teacherGroupEntity);
                }
            }
            // The map goes to the adapter even when the code is not 0, in which case it keeps the
            // entries from earlier replies.
            adapterNew.setGroupData(groupEntityMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            context.unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ask:
                startActivity(new Intent(context, ask.class));
                break;
            case R.id.tutor_back:
                getActivity().finish();
                break;
            case R.id.more_image:
                // The tag must hold an Integer adapter position; the icon's click reaches this
                // listener because the adapter was given this fragment as its listener.
                delPosition = (int) v.getTag(R.id.tag_position);
                showPopWindow(v);
                break;
            case R.id.top_more_image:
            // Both arrow images simply close the popup.
            case R.id.bottom_more_image:
                popupWindow.dismiss();
                break;
            case R.id.delete:
                confirmDialog confirmDialog = new confirmDialog(getActivity(),R.string.tip,R.string.dialog_del_tutor_confirm,R.string.ok,R.string.cancel);
                confirmDialog.setOnClickListener(new confirmDialog.OnClickListener() {
                    @Override
                    public void onOk(confirmDialog dialog) {
                        dialog.dismiss();
                        // The question is hidden by the thread id of the row saved in delPosition;
                        // the reply arrives as "hide_qa" or "hide_qa_fail".
                        DataService.getService().hideQa(appLike.getToken(),adapterNew.getData().get(delPosition).getThread().getId());
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onCancel(confirmDialog dialog) {
                        dialog.dismiss();
                        popupWindow.dismiss();
                    }
                });
                confirmDialog.show();
                break;
            case R.id.search:
                Intent searchIntent = new Intent(getActivity(), fragmentContainer.class);
                searchIntent.putExtra("title", getString(R.string.qa_search));
                searchIntent.putExtra("no_title_bar", true);
                searchIntent.putExtra("fragment_content", "qa_search");
                startActivity(searchIntent);
                break;
        }

    }

    /**
     * Builds the more-actions popup next to the tapped icon. measure(0, 0) gives the popup's size
     * before it is shown, and its left edge is the icon's x minus the popup width plus 44dp.
     */
    private void showPopWindow(View view) {
        View popView = LayoutInflater.from(context).inflate(R.layout.qa_stu_pop,null);
        topMoreImage = (ImageView) popView.findViewById(R.id.top_more_image);
        bottomMoreImage = (ImageView) popView.findViewById(R.id.bottom_more_image);
        popView.findViewById(R.id.delete).setOnClickListener(this);
        topMoreImage.setOnClickListener(this);
        bottomMoreImage.setOnClickListener(this);

        popupWindow = new PopupWindow();
        popupWindow.setContentView(popView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popView.measure(0,0);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int screenHeight = FontUtil.getScreenHeight(context);
        // If the space below the icon exceeds the popup height, the popup opens at the icon's y.
        // Otherwise the bottom arrow replaces the top one and the popup moves up by its height
        // minus 44dp. For example, on a 1920-pixel screen with the icon at y 1700 and a 400-pixel
        // popup, 220 < 400, so it opens above.
        if (screenHeight - location[1] > popView.getMeasuredHeight()){
            popupWindow.showAtLocation(_searchView, Gravity.TOP | Gravity.LEFT, location[0] - popView.getMeasuredWidth() + Res.dp2px(context,44), location[1]);
        } else {
            topMoreImage.setVisibility(View.GONE);
            bottomMoreImage.setVisibility(View.VISIBLE);
            popupWindow.showAtLocation(_searchView, Gravity.TOP | Gravity.LEFT, location[0] - popView.getMeasuredWidth() +Res.dp2px(context,44), location[1] - popView.getMeasuredHeight() + Res.dp2px(context,44));
        }
    }


	@Override
	public String getName() {
		return "辅导";
	}
}
