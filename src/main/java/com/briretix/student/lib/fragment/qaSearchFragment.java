/*
 * Runs a keyword search over question-and-answer entries and shows the results in a
 * pull-to-refresh list. A search starts from the search button, the keyboard's editor action or a
 * pull. The button and the editor action store the key field first; a pull reuses the stored key.
 * Each path calls loadData, which asks DataService for results, and the results come back later as
 * broadcasts that the receiver copies into listEntities and passes to setData. Tapping a row's
 * more button records its position in delPosition and opens a popup whose delete item asks for
 * confirmation, hides that entry through DataService and searches again.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.qaDetail;
import com.briretix.student.lib.adapter.qaListAdapterNew;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.FontUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.student.lib.view.searchView;
import com.briretix.student.lib.view.state.StateLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class qaSearchFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    Logger logger = Logger.getLogger(qaSearchFragment.class);
    View view;
    ImageView bottomMoreImage;
    TextView no_content;
    PullToRefreshListView lv_shop;
    Context context;
    qaListAdapterNew adapterNew;
    PopupWindow popupWindow;
    ImageView topMoreImage;
    /**
     * Adapter position of the row whose more button was tapped last, read later by the delete
     * confirmation's OK handler.
     */
    int delPosition;
    StateLayout mSlLayout;

    /**
     * Holds the latest search result; the receiver clears and refills this same list, and row
     * clicks index into it.
     */
    List<QAListEntity> listEntities = new ArrayList<>();
    BroadcastReceiver receiver;
    searchView search;
    /**
     * Last submitted search key; it is set only from the search button and the editor action, so a
     * pull before any search passes null to the service.
     */
    String key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Results arrive by broadcast rather than as a return value of the DataService call; each
        // action either replaces the shown list, empties it, or only shows a network-error toast
        // and leaves the list as it is.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_qa_search_list".equals(action)) {
                    // The extra is cast without a check, so the sender must put an ArrayList of
                    // QAListEntity under "data".
                    ArrayList<QAListEntity> list = (ArrayList<QAListEntity>) intent.getSerializableExtra("data");
                    listEntities.clear();
                    listEntities.addAll(list);
                    setData(listEntities);
                } else if ("qa_search_null".equals(action)) {
                    // An empty result also goes through setData, which switches the state layout
                    // to the empty-search message.
                    listEntities.clear();
                    setData(listEntities);
                } else if ("deal_qa_error_stu_list_search".equals(action)) {
                    ToastUtil.showShort(context, R.string.dialog_content_network_err);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_qa_search_list");
        filter.addAction("deal_qa_error_stu_list_search");
        filter.addAction("qa_search_null");
        // Only senders holding the "com.briretix.P_tt" permission can deliver these actions.
        context.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_qa_layout, container, false);
        no_content = (TextView) view.findViewById(R.id.tv_no_content);
        lv_shop = (PullToRefreshListView) view.findViewById(R.id.lv_shop);
        search = (searchView) view.findViewById(R.id.search_qa);
        mSlLayout = (StateLayout) view.findViewById(R.id.sl_error);
        // Image the state layout shows whenever setData finds no results.
        mSlLayout.setEmptyImage(R.drawable.bg_search_empty);
        lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is offset by one for the pull-to-refresh header row
                QAListEntity listEntity = listEntities.get(position - 1);
                Intent intent = new Intent(context, qaDetail.class);
                intent.putExtra("qa_list_detail", listEntity);
                startActivity(intent);
            }
        });
        // A pull repeats the search with the stored key instead of reading the search box.
        lv_shop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                logger.debug("refresh...");

                loadData();
            }
        });
        view.findViewById(R.id.search_qa).setOnClickListener(this);
        view.findViewById(R.id.bt_search_qa).setOnClickListener(this);
        view.findViewById(R.id.bt_back_qa).setOnClickListener(this);
        search.setOnEditorActionListener(this);
        // Opens the search box's text field as soon as the view is created.
        search.showSearchEditText();
        initData();
        return view;
    }

    private void setData(List<QAListEntity> listEntities) {
        // Null and empty both show the empty-search message, the list is passed to the adapter
        // either way, and onRefreshComplete ends any pull spinner even when the search did not
        // start from a pull.
        if (listEntities == null || listEntities.size() == 0) {
            mSlLayout.showEmpty(R.string.tutor_no_search);
        } else {
            mSlLayout.showContent();
        }
        logger.debug(listEntities);
        adapterNew.setData(listEntities);
        lv_shop.onRefreshComplete();
    }


    /**
     * Hides the keyboard, then requests results for key with the fixed arguments 0 and 999;
     * nothing changes here, and the list only updates when a broadcast arrives.
     */
    private void loadData() {
        searchView searchView = (searchView) view.findViewById(R.id.search_qa);
        searchView.hideKeyBoard();
        String token = appLike.getToken();
        DataService.getService().getQaListSearch(token, key,0, 999);
    }

    private void initData() {
        adapterNew = new qaListAdapterNew(context);
        lv_shop.getRefreshableView().setAdapter(adapterNew);
        // Registers this fragment as the adapter's listener; onClick's more_image case reads the
        // row position from the clicked view's tag_position tag.
        adapterNew.setListener(this);
    }

    @Override
    public String getName() {
        return "辅导搜索";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back_qa:
                getActivity().finish();
                break;
            case R.id.bt_search_qa:
                searchView searchView = (searchView) view.findViewById(R.id.search_qa);
                // The key is read from the search box only here and in onEditorAction; loadData
                // itself does not read the box.
                key = searchView.getSearchKey();
                loadData();
                break;
            case R.id.search_qa:
                searchView searchView2 = (searchView) view.findViewById(R.id.search_qa);
                searchView2.showSearchEditText();
                break;
            case R.id.more_image:
                // The tag is cast to int, so each row's more button must carry an Integer under
                // tag_position.
                delPosition = (int)v.getTag(R.id.tag_position);
                showPopWindow(v);
                break;
            case R.id.delete:
                confirmDialog deleteDialog = new confirmDialog(getActivity(), R.string.tip, R.string.dialog_del_tutor_confirm, R.string.ok, R.string.cancel);
                deleteDialog.setOnClickListener(new confirmDialog.OnClickListener() {
                    @Override
                    public void onOk(confirmDialog dialog) {
                        dialog.dismiss();
                        // Looks up the entry through the adapter's data at delPosition and sends
                        // its thread id to be hidden; popupWindow is the popup opened by the last
                        // showPopWindow.
                        DataService.getService().hideQa(appLike.getToken(), adapterNew.getData().get(delPosition).getThread().getId());
                        popupWindow.dismiss();
                        // Searches again right after sending the hide request, without waiting for
                        // its outcome.
                        loadData();
                    }

                    @Override
                    public void onCancel(confirmDialog dialog) {
                        dialog.dismiss();
                        popupWindow.dismiss();
                    }
                });
                deleteDialog.show();
                break;
            case R.id.top_more_image:
            case R.id.bottom_more_image:
                // The arrow images in the popup act as close buttons.
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Builds a new popup on each call, replacing popupWindow and both arrow fields. The x position
     * puts the popup's right edge 44 dp right of the anchor's left edge: with the anchor at x 600,
     * a popup 300 wide and 44 dp equal to 132 px, x is 600 - 300 + 132 = 432.
     */
    private void showPopWindow(View anchor) {
        View view = LayoutInflater.from(context).inflate(R.layout.qa_stu_pop, null);
        topMoreImage = (ImageView) view.findViewById(R.id.top_more_image);
        bottomMoreImage = (ImageView) view.findViewById(R.id.bottom_more_image);
        view.findViewById(R.id.delete).setOnClickListener(this);
        topMoreImage.setOnClickListener(this);
        bottomMoreImage.setOnClickListener(this);

        popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Measure specs of 0 mean UNSPECIFIED, so the content reports its natural size, which the
        // placement below needs before the popup is shown.
        view.measure(0, 0);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int height = FontUtil.getScreenHeight(context);
        // show below the anchor if it fits, otherwise above it with the bottom arrow
        if (height - location[1] > view.getMeasuredHeight()) {
            // Coordinates are absolute within the window because of the left-top gravity; search
            // only supplies the window token.
            popupWindow.showAtLocation(search, Gravity.LEFT | Gravity.TOP,
                    location[0] - view.getMeasuredWidth() + Res.dp2px(context, 44f),
                    location[1]);
        } else {
            // Example: a screen height of 1920, the anchor top at 1700 and a popup 300 tall leave
            // 220, which is not more than 300. The popup therefore goes above, at y 1700 - 300 +
            // 132 = 1532 when 44 dp is 132 px.
            topMoreImage.setVisibility(View.GONE);
            bottomMoreImage.setVisibility(View.VISIBLE);
            popupWindow.showAtLocation(search, Gravity.LEFT | Gravity.TOP,
                    location[0] - view.getMeasuredWidth() + Res.dp2px(context, 44f),
                    location[1] - view.getMeasuredHeight() + Res.dp2px(context, 44f));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action, whatever its actionId, runs a search with the box's current text,
        // and returning true consumes the event.
        key = v.getText().toString();
        loadData();
        return true;
    }


    @Override
    public void onDestroyView() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }
}
