/*
 * Shows the contents of one collection folder, or of a file-group list, in a RecyclerView that
 * switches between grid and list and can be sorted by date, by name or in server order.
 * onCreateView reads the list kind and folder from the arguments, builds the sort buttons and both
 * adapters, then picks the adapter for the saved style. onResume registers a receiver and asks
 * DataService for the data, and the matching broadcast is parsed into dataList. sortAndShowData
 * then copies and sorts that list and hands it to the active adapter. Tapping a folder opens
 * another instance of this screen for it, and the finish button sends the selected file on in one
 * of three ways chosen by static quote flags.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.QuoteZyAdapter;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.model.MyCollectionEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ToastUtil;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击我的收藏上的文件夹进入到文件夹页面
 */

public class CollectionFolerFragment extends BaseFragment implements View.OnClickListener {

    RecyclerView recyclerView;

    /**
     * List kinds, passed between screens as the string extra "type": 0 is a collection folder, 1
     * is the list of file groups and 2 is the files of one group. They choose which request
     * getData sends.
     */
    static int commonFileListType = 0;
    static int xFileGroupListType = 1;
    static int xFileListType = 2;

    /**
     * Stays 0 when the argument is missing or not a number.
     */
    int type = commonFileListType;
    String folderId;

    /**
     * Whichever of gridAdapter or listAdapter is on the RecyclerView. Every read of the selection
     * and of the shown list goes through it, so switchShowStyleType must set it before
     * sortAndShowData or itemClicked runs.
     */
    QuoteZyAdapter quoteZyAdapter;
    QuoteZyAdapter gridAdapter;
    QuoteZyAdapter listAdapter;
    /**
     * Entries in server order. sortAndShowData only copies this list and never reorders it, which
     * is what lets the default sort restore the original order. It is null until the first reply,
     * and onResume uses that to decide whether to fetch.
     */
    List<CommonFileEntity> dataList;
    ImageView switchStyleIv;
    TextView finishTv;
    Context mContext;

    /**
     * Sort modes, whose values must match the literal cases 0, 1 and 2 in sortAndShowData. Date is
     * the starting mode, except for a group's file list, where initView switches to the default
     * mode.
     */
    static int SortTypeDefault = 0;
    static int SortTypeName = 1;
    static int SortTypeDate = 2;
    int sortType = SortTypeDate;

    BroadcastReceiver receiver;
    RelativeLayout noDataRl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collection_folder_layout,container,false);
        mContext = getActivity();
        Bundle bundle = getArguments();
        String folderName = null;
        if(bundle != null){
            String tp = bundle.getString("type");
            if(!TextUtils.isEmpty(tp)){
                try {
                    // A non-numeric value is ignored, and the list kind stays a collection folder.
                    type = Integer.parseInt(tp);
                }catch (NumberFormatException e){

                }
            }
            folderId = bundle.getString("folderId");

            folderName = bundle.getString("folderName");
        }
        initView(view,folderName);

        // Must follow initView, because it needs the adapters and the style icon built there, and
        // it is what first assigns quoteZyAdapter.
        switchShowStyleType(ConstDef.recyclerViewShowStyleType);
        return view;
    }

    private void initView(View view,String folderName) {
        view.findViewById(R.id.finish_iv).setOnClickListener(this);
        finishTv = (TextView) view.findViewById(R.id.finish_tv);

        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        noDataRl = (RelativeLayout) view.findViewById(R.id.no_data_rl);
        view.findViewById(R.id.search).setOnClickListener(this);

        switchStyleIv = (ImageView) view.findViewById(R.id.img_switch_style);
        view.findViewById(R.id.layout_switch_style).setOnClickListener(this);

        SegmentedGroup segmented = (SegmentedGroup) view.findViewById(R.id.segmented);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Only a group's file list gets the extra default-order button, added first so it sits
        // left of date and name. sortType is reset before the later buttons test it, so the date
        // button is then left unchecked.
        if(type == xFileListType){
            sortType = SortTypeDefault;
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, segmented, false);
            radioButton.setId(R.id.radio_button_default);
            radioButton.setText(R.string.sort_default);
            segmented.addView(radioButton);
            segmented.check(R.id.radio_button_default);
        }

        RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, segmented, false);
        radioButton.setId(R.id.radio_button_date);
        radioButton.setText(R.string.sort_date);
        segmented.addView(radioButton);
        if(sortType == SortTypeDate){
            segmented.check(R.id.radio_button_date);
        }

        radioButton = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, segmented, false);
        radioButton.setId(R.id.radio_button_name);
        radioButton.setText(R.string.sort_name);
        segmented.addView(radioButton);
        if(sortType == SortTypeName){
            segmented.check(R.id.radio_button_name);
        }

        // Redraws the segmented backgrounds after buttons were added in code.
        segmented.updateBackground();

        // Any change of button re-sorts the data already held; no new request is made.
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.radio_button_date:
                        sortType = SortTypeDate;
                        break;
                    case R.id.radio_button_name:
                        sortType = SortTypeName;
                        break;
                    case R.id.radio_button_default:
                        sortType = SortTypeDefault;
                        break;
                }
                sortAndShowData(sortType);
            }
        });

        // One GridLayoutManager serves both styles, and switchShowStyleType only changes its span
        // count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Two adapters are kept so that switching style swaps the adapter instead of rebuilding
        // it. Both route taps to itemClicked.
        gridAdapter = new QuoteZyAdapter(mContext, ConstDef.RecyclerViewShowStyleType.GRID);
        gridAdapter.setListener(new QuoteZyAdapter.ClickListener() {
            @Override
            public void click(int position) {
                itemClicked(position);
            }

        });

        listAdapter = new QuoteZyAdapter(mContext, ConstDef.RecyclerViewShowStyleType.LIST);
        listAdapter.setListener(new QuoteZyAdapter.ClickListener() {
            @Override
            public void click(int position) {
                itemClicked(position);
            }
        });

        titleTv.setText(folderName);
        finishTv.setOnClickListener(this);
    }

    /**
     * A directory entry opens a new screen instead of expanding in place. From the group list
     * (type 1) the child is shown as a group file list (type 2); from any other kind it is shown
     * as a collection folder (type 0). Any other entry only recolours the finish text: green when
     * the adapter holds a selection, grey otherwise.
     */
    void itemClicked(int position){
        CommonFileEntity entity = quoteZyAdapter.dataList.get(position);
        if(entity.getType() == ConstDef.CommonFileType.Dir.getValue()){

            int t = 0;
            if(type == xFileGroupListType){
                t = xFileListType;
            }
            Intent intent = new Intent(getActivity(), fragmentContainer.class);
            intent.putExtra("type",String.valueOf(t));
            intent.putExtra("folderId", entity.getMyId());
            intent.putExtra("folderName", entity.getName());

            intent.putExtra("fragment_content", "collection_folder");
            intent.putExtra("no_title_bar", true);

            startActivity(intent);
        }else {
            finishTv.setTextColor(quoteZyAdapter.checkedPosition >= 0?mContext.getResources().getColor(R.color.green_navigation_t):mContext.getResources().getColor(R.color.collection_grey));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onPause, so replies are only handled
        // while the screen is resumed.
        initBroadcaset();
        // Data is fetched only once, so coming back from a subfolder or from search keeps the
        // loaded list and its sort.
        if(dataList == null){
            getData(folderId);
        }
    }

    private void initBroadcaset(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                String action = intent.getAction();
                if("get_bir_content".equals(action)){
                    String jStr = intent.getStringExtra("get_bir_content");
                    parseData(jStr);
                }else if("get_bir_content_fail".equals(action)){
                    Toast.makeText(getActivity(), "获取收藏失败", Toast.LENGTH_SHORT).show();
                }else if("get_xfile_group".equals(action)){
                    String jStr = intent.getStringExtra("get_xfile_group");
                    responseXfileGroup(jStr);
                }
                else if("get_xfile_group_info".equals(action)){
                    String jStr = intent.getStringExtra("get_xfile_group_info");
                    responseXfileList(jStr);
                }
                else if("get_xfile_group_fail".equals(action)){
                    ToastUtil.showShort(mContext, "获取教材列表失败");
                }
                else if("get_xfile_group_info_fail".equals(action)){
                    ToastUtil.showShort(mContext, "获取教材详情失败");
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_bir_content");
        intentFilter.addAction("get_xfile_group");
        intentFilter.addAction("get_xfile_group_info");
        intentFilter.addAction("get_bir_content_fail");
        intentFilter.addAction("get_xfile_group_fail");
        intentFilter.addAction("get_xfile_group_info_fail");
        // The permission argument limits delivery to broadcasters holding "com.briretix.P_tt".
        mContext.registerReceiver(receiver, intentFilter, "com.briretix.P_tt", null);
    }


    /**
     * Nothing is returned here; the list is filled only when a matching broadcast reaches the
     * receiver. The group list needs no folder id, while the other two kinds pass folderId.
     */
    private void getData(String folderId){
        if(type == xFileGroupListType){
            DataService.getService().getXFileGroup(appLike.getToken());
        }else if(type == xFileListType){
            DataService.getService().getXFileList(appLike.getToken(), folderId);
        }else {
            DataService.getService().getBirContent(appLike.getToken(), folderId);
        }
    }

    private void parseData(String jStr){
        Gson gson = new Gson();
        MyCollectionEntity entity = gson.fromJson(jStr,MyCollectionEntity.class);
        // Code 0 marks success. Any other code shows the network error toast and leaves the old
        // list in place.
        if(entity.getCode() == 0) {
            dataList = entity.getObj();

            // An empty folder shows the empty view, and sorting still runs so the adapter is given
            // the empty list.
            if(dataList.size() == 0){
                noDataRl.setVisibility(View.VISIBLE);
            }
            sortAndShowData(sortType);
        }
        else {
            ToastUtil.showNetErrorShort(mContext);
        }
    }

    /**
     * Builds entries by hand from obj.list, reading the keys myid, name, img, taskNum, bindDate
     * and updateAt. bindDate becomes the create time, so date sorting orders groups by bind date.
     * A missing key or wrong type throws JSONException, which is logged and leaves dataList as it
     * was.
     */
    private void responseXfileGroup(String jStr){
        try {
            JSONObject jo =  new JSONObject(jStr);
            if(jo.getInt("code") == 0){
                List<CommonFileEntity> lt = new ArrayList<>();

                JSONObject job  = jo.getJSONObject("obj");
                JSONArray jArray = job.getJSONArray("list");

                for(int i = 0 ; i< jArray.length();i++){
                    JSONObject object = (JSONObject) jArray.get(i);
                    CommonFileEntity entitiy = new CommonFileEntity();
                    entitiy.setMyId(object.getString("myid"));
                    entitiy.setName(object.getString("name"));
                    entitiy.setCover(object.getString("img"));
                    entitiy.setFileCount(object.getInt("taskNum"));
                    entitiy.setCreateTime(object.getLong("bindDate"));
                    entitiy.setUpdateTime(object.getLong("updateAt"));
                    lt.add(entitiy);
                }

                dataList = lt;
                sortAndShowData(sortType);
            }else {
                ToastUtil.showNetErrorShort(mContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The files of one group sit under obj.fileList, and Gson maps each element to
     * CommonFileEntity by its own field names. A JSON error is logged and the previous list is
     * kept.
     */
    private void responseXfileList(String jStr){
        try {
            JSONObject jo =  new JSONObject(jStr);
            if(jo.getInt("code") == 0){
                List<CommonFileEntity> lt = new ArrayList<>();

                JSONObject job  = jo.getJSONObject("obj");
                JSONArray jArray = job.getJSONArray("fileList");

                for(int i = 0 ; i< jArray.length();i++){
                    JSONObject object = (JSONObject) jArray.get(i);
                    CommonFileEntity entitiy = new Gson().fromJson(object.toString(),CommonFileEntity.class);
                    lt.add(entitiy);
                }

                dataList = lt;
                sortAndShowData(sortType);
            }else {
                ToastUtil.showNetErrorShort(mContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sortAndShowData(int sort){
        if(dataList == null)
            return;
        // Sorting works on a copy, so dataList keeps the server order that the default mode shows.
        ArrayList<CommonFileEntity> newDataList = new ArrayList<>(dataList);
        switch (sort){
            case 0:
                //Nothing to do.
                break;
            case 1:
                // Uses a Collator for the Chinese locale and compares rhs to lhs, so names come
                // out in descending collation order; for example, "B" is placed before "A".
                Collections.sort(newDataList, new Comparator<CommonFileEntity>() {
                    @Override
                    public int compare(CommonFileEntity lhs, CommonFileEntity rhs) {
                        final Collator instance = Collator.getInstance(Locale.CHINA);
                        return instance.compare(rhs.name, lhs.name);
                    }
                });
                break;
            case 2:
                // Newest first: create times 200 and 100 are shown as 200, then 100.
                Collections.sort(newDataList, new Comparator<CommonFileEntity>() {
                    @Override
                    public int compare(CommonFileEntity lhs, CommonFileEntity rhs) {
                        return Long.compare(rhs.getCreateTime(), lhs.getCreateTime());

                    }
                });
                break;
        }
        // Positions change after any sort, so the selection is cleared and the finish text turned
        // grey before the new list is handed over.
        quoteZyAdapter.checkedPosition = -1;
        finishTv.setTextColor(quoteZyAdapter.checkedPosition >= 0?mContext.getResources().getColor(R.color.green_navigation_t):mContext.getResources().getColor(R.color.collection_grey));
        quoteZyAdapter.setData(newDataList);
    }

    /**
     * Stores the chosen style in the static ConstDef.recyclerViewShowStyleType, which is what
     * onCreateView reads the next time this screen opens. It then swaps the active adapter, copies
     * the checked position across and sets the span count: 1 for list, or 3 for grid on a phone
     * and 6 on a pad. Both branches re-run sortAndShowData so the new adapter gets the current
     * list.
     */
    void switchShowStyleType(ConstDef.RecyclerViewShowStyleType type){
        if(type == ConstDef.RecyclerViewShowStyleType.LIST){
            ConstDef.recyclerViewShowStyleType = ConstDef.RecyclerViewShowStyleType.LIST;

            switchStyleIv.setImageResource(R.drawable.switch_list);

            listAdapter.checkedPosition = gridAdapter.checkedPosition;
            quoteZyAdapter = listAdapter;
            recyclerView.setAdapter(quoteZyAdapter);
            GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
            glm.setSpanCount(1);
            sortAndShowData(this.sortType);
        }else {
            ConstDef.recyclerViewShowStyleType = ConstDef.RecyclerViewShowStyleType.GRID;

            switchStyleIv.setImageResource(R.drawable.switch_grid);

            gridAdapter.checkedPosition = listAdapter.checkedPosition;
            quoteZyAdapter = gridAdapter;
            recyclerView.setAdapter(quoteZyAdapter);
            GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
            if(!appLike.isPad())
                glm.setSpanCount(3);
            else
                glm.setSpanCount(6);
            sortAndShowData(this.sortType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.finish_iv:
                getActivity().finish();
                break;
            // When QuoteCollectionAcvity.isQaQuote is set, a selected file is quoted and Main is
            // brought back, and nothing happens without a selection. Otherwise, when
            // ZyFragmentNew.quote is set, a selected file is saved locally, the selection is
            // broadcast and Main is brought back. In all other cases the selection is broadcast
            // and CheckHomeWorkActivity opens.
            case R.id.finish_tv:
                if(QuoteCollectionAcvity.isQaQuote) {
                    if(quoteZyAdapter.checkedPosition>=0) {
                        quoteQaFile(quoteZyAdapter.dataList.get(quoteZyAdapter.checkedPosition));
                        Intent intent = new Intent(mContext, Main.class);
                        // CLEAR_TOP returns to an existing Main in the back stack and closes the
                        // screens above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
                else if(ZyFragmentNew.quote) {
                    if(quoteZyAdapter.checkedPosition>=0) {
                        FileUtil.getInstance().saveLocalFile(mContext, quoteZyAdapter.dataList.get(quoteZyAdapter.checkedPosition), AppLike.getAppLike());
                    }
                    sendData();
                    Intent intent = new Intent(mContext, Main.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    sendData();
                    startActivity(new Intent(getActivity(), CheckHomeWorkActivity.class));
                }
                break;
            case R.id.layout_switch_style:
                if(ConstDef.recyclerViewShowStyleType == ConstDef.RecyclerViewShowStyleType.LIST){
                    switchShowStyleType(ConstDef.RecyclerViewShowStyleType.GRID);
                }else {
                    switchShowStyleType(ConstDef.RecyclerViewShowStyleType.LIST);
                }
                break;
            case R.id.search:
                // Search receives the unsorted dataList as a Serializable extra; an empty or
                // unloaded list shows a toast instead.
                if(dataList != null && dataList.size() != 0){
                    // 传递dataBean进入到搜索框
                    Intent intent = new Intent(getActivity(), fragmentContainer.class);
                    intent.putExtra("dataBean", (Serializable) dataList);

                    intent.putExtra("fragment_content", "search_collection");
                    intent.putExtra("no_title_bar", true);

                    startActivity(intent);
                }else {
                    ToastUtil.showShort(getActivity(), R.string.collect_folder_empty);
                }
                break;
        }
    }

    /**
     * Broadcasts the selected entry under "checked_collection", and receivers must hold the same
     * permission. With no selection nothing is sent.
     */
    private void sendData() {
        if (quoteZyAdapter.checkedPosition < 0) {
            return;
        }
        CommonFileEntity entity = quoteZyAdapter.dataList.get(quoteZyAdapter.checkedPosition);
        mContext.sendBroadcast(new Intent("checked_collection").putExtra("collection", entity), "com.briretix.P_tt");
     }

    @Override
    public void onPause() {
        if(receiver != null){
            // Pairs with the registration made in onResume.
            mContext.unregisterReceiver(receiver);
        }
        super.onPause();
    }

    /**
     * Depends on QuoteCollectionAcvity.qaEntity. When it is set, the file is saved locally and
     * DataService sends a reply with the thread id and the file's id. Otherwise an error toast is
     * shown and nothing is sent.
     */
    private void quoteQaFile(CommonFileEntity commonFileEntity){
        if(QuoteCollectionAcvity.qaEntity!= null) {
            FileUtil.getInstance().saveLocalFile(mContext, commonFileEntity, AppLike.getAppLike());
            DataService.getService().replyQuoteFile(appLike.getToken(), QuoteCollectionAcvity.qaEntity.getThread().getId(), commonFileEntity.getMyId());
        }
        else {
            ToastUtil.showShort(mContext,R.string.quote_error);
        }
    }
}
