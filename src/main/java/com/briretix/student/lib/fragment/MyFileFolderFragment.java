/*
 * Shows the contents of one folder: a collection folder, a file-group list or a file list, picked
 * by the "type" argument, in a RecyclerView with a grid or list adapter and date, name or
 * server-order sorting. onResume registers a broadcast receiver and, on first show, asks
 * DataService for the data; the reply comes back as a broadcast, is parsed into dataList, and is
 * passed through sortAndShowData into the active adapter. quoteZyAdapter always points at the
 * active adapter, and all clicks and sorting go through it. Tapping a directory opens another
 * instance for that folder. The finish button's action depends on static flags in other classes.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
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

public class MyFileFolderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These non-final statics are compared against the parsed "type" argument; commonFileListType
     * takes the default int value 0.
     */
    static int commonFileListType;//发现的收藏文件夹列表
    static int xFileGroupListType=1;//x文件库
    static int xFileListType=2;     //x文件
    /**
     * The values 0, 1 and 2 match the switch cases in sortAndShowData.
     */
    static int SortTypeDefault=0;//默认排序规则,服务器给的排序规则
    static int SortTypeName=1;//名字排序规则
    static int SortTypeDate=2;//最新时间

    int type=commonFileListType;
    /**
     * Date sorting is the starting order; initView switches it to server order for file lists.
     */
    int sortType=SortTypeDate;
    RecyclerView recyclerView;
    QuoteZyAdapter quoteZyAdapter;
    /**
     * Both adapters are built in initView, and switchShowStyleType points quoteZyAdapter at one of
     * them.
     */
    QuoteZyAdapter gridAdapter,listAdapter;
    TextView finishTv;
    RelativeLayout noDataRl;
    BroadcastReceiver receiver;
    /**
     * Stays null until the first successful reply; onResume uses the null to decide whether to
     * fetch.
     */
    List<CommonFileEntity> dataList;
    String folderId;
    ImageView switchStyleIv;
    Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.collection_folder_layout, container, false);
        mContext=getActivity();
        // The type extra arrives as a string (itemClicked stores it with String.valueOf); a
        // missing or non-numeric value makes parseInt throw.
        type= Integer.parseInt(getArguments().getString("type"));
        folderId=getArguments().getString("folderId");
        initView(rootView,getArguments().getString("folderName"));
        // Must run after initView, because it needs both adapters and switchStyleIv and sets the
        // quoteZyAdapter that sortAndShowData dereferences; the style comes from a shared static,
        // so the last choice carries over.
        switchShowStyleType(ConstDef.recyclerViewShowStyleType);

        return rootView;
    }

    private void initView(final View v, String folderName) {
        v.findViewById(R.id.finish_iv).setOnClickListener(this);
        finishTv = v.findViewById(R.id.finish_tv);
        TextView titleTv = v.findViewById(R.id.title_tv);
        recyclerView = v.findViewById(R.id.recycleView);
        noDataRl = v.findViewById(R.id.no_data_rl);
        v.findViewById(R.id.search).setOnClickListener(this);
        switchStyleIv = v.findViewById(R.id.img_switch_style);
        v.findViewById(R.id.layout_switch_style).setOnClickListener(this);

        final SegmentedGroup group = v.findViewById(R.id.segmented);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        RadioButton button;
        // File lists get an extra server-order button placed first and checked; other types show
        // only the date and name buttons.
        if (type == xFileListType) {
            //x文件夹类型
            //添加默认排序
            sortType = SortTypeDefault;
            button = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, group, false);
            button.setId(R.id.radio_button_default);
            button.setText(R.string.sort_default);
            group.addView(button);

            group.check(R.id.radio_button_default);
        }

        button = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, group, false);
        button.setId(R.id.radio_button_date);
        button.setText(R.string.sort_date);
        group.addView(button);

        // Only the check that matches the current sortType runs, so exactly one button starts
        // selected.
        if (sortType == SortTypeDate) {
            group.check(R.id.radio_button_date);
        }

        button = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, group, false);
        button.setId(R.id.radio_button_name);
        button.setText(R.string.sort_name);
        group.addView(button);

        if (sortType == SortTypeName) {
            group.check(R.id.radio_button_name);
        }

        // Refreshes the segmented styling so it covers the buttons added in code above.
        group.updateBackground();
        // The listener is attached only after the initial check calls, so they don't trigger
        // sortAndShowData while quoteZyAdapter is still null.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_button_default:
                        sortType = SortTypeDefault;
                        break;
                    case R.id.radio_button_date:
                        sortType = SortTypeDate;
                        break;
                    case R.id.radio_button_name:
                        sortType = SortTypeName;
                        break;
                }
                sortAndShowData(sortType);
            }
        });

        // switchShowStyleType later casts this manager and sets its span count: 1 for list, 3 or 6
        // for grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Both adapters send clicks to itemClicked, which reads from whichever adapter is active.
        gridAdapter = new QuoteZyAdapter(mContext, ConstDef.RecyclerViewShowStyleType.GRID);
        gridAdapter.setListener(new QuoteZyAdapter.ClickListener() {
            @Override
            public void click(int p) {
                itemClicked(p);
            }
        });

        listAdapter = new QuoteZyAdapter(mContext, ConstDef.RecyclerViewShowStyleType.LIST);
        listAdapter.setListener(new QuoteZyAdapter.ClickListener() {
            @Override
            public void click(int p) {
                itemClicked(p);
            }
        });

        titleTv.setText(folderName);
        finishTv.setOnClickListener(this);
    }

    void itemClicked(int p) {
        // p indexes the active adapter's list, which holds the sorted copy, not dataList in server
        // order.
        CommonFileEntity entity = quoteZyAdapter.dataList.get(p);
        if (entity.getType() == ConstDef.CommonFileType.Dir.getValue()) {
            // A folder opened from a file-group list (type 1) opens as a file list (type 2); from
            // any other type it opens as type 0. For example, a group tapped in type 1 opens a
            // screen that adds the server-order button.
            int type = 0;
            if (MyFileFolderFragment.this.type == 1) {
                type = 2;
            }
            Intent intent = new Intent(getActivity(), fragmentContainer.class);
            intent.putExtra("type", String.valueOf(type));
            intent.putExtra("folderId", entity.getMyId());
            intent.putExtra("folderName", entity.getName());
            intent.putExtra("fragment_content", "collection_folder");
            intent.putExtra("no_title_bar", true);
            startActivity(intent);
        } else {
            // For a file, the finish text turns green when the adapter holds a checked position of
            // 0 or more, and grey otherwise.
            finishTv.setTextColor(quoteZyAdapter.checkedPosition >= 0 ? mContext.getResources().getColor(R.color.green_navigation_t) : mContext.getResources().getColor(R.color.collection_grey));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so replies that arrive while
        // paused never reach this fragment.
        initBroadcaset();
        // The fetch happens only once; coming back to the fragment reuses the loaded list.
        if (dataList == null) {
            getData(folderId);
        }
    }

    private void initBroadcaset() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each success action carries its payload under an extra with the same name as the
                // action; collection data is parsed with Gson, group and file data with org.json.
                if ("get_bir_content".equals(action)) {
                    String content = intent.getStringExtra("get_bir_content");
                    Log.e("zzzz", content);
                    parseData(content);

                } else if ("get_bir_content_fail".equals(action)) {
                    Toast.makeText(getActivity(), "获取收藏失败", Toast.LENGTH_SHORT).show();

                } else if ("get_xfile_group".equals(action)) {
                    String content = intent.getStringExtra("get_xfile_group");
                    Log.e("zzzz", content);
                    responseXfileGroup(content);
                }else if ("get_xfile_group_info".equals(action)) {
                    String content = intent.getStringExtra("get_xfile_group_info");
                    Log.e("zzzz", content);
                    responseXfileList(content);
                }  else if ("get_xfile_group_fail".equals(action)) {
                    ToastUtil.showShort(mContext, "获取教材列表失败");
                }  else if ("get_xfile_group_info_fail".equals(action)) {
                    ToastUtil.showShort(mContext, "获取教材详情失败");
                }
            }
        };
        // The filter lists the same six actions that onReceive handles.
        IntentFilter i = new IntentFilter();
        i.addAction("get_bir_content");
        i.addAction("get_bir_content_fail");
        i.addAction("get_xfile_group");
        i.addAction("get_xfile_group_info");
        i.addAction("get_xfile_group_fail");
        i.addAction("get_xfile_group_info_fail");
        // Only senders that hold the com.briretix.P_tt permission can deliver these results.
        mContext.registerReceiver(receiver, i, "com.briretix.P_tt", null);
    }

    private void getData(String folderId) {
        // The group list ignores folderId; the other two requests send it.
        if(type==xFileGroupListType){
            DataService.getService().getXFileGroup(appLike.getToken());
        }else if(type==xFileListType){
            DataService.getService().getXFileList(appLike.getToken(),folderId);
        }else {
            DataService.getService().getBirContent(appLike.getToken(), folderId);
        }
    }

    private void parseData(String content) {
        Gson g = new Gson();
        MyCollectionEntity mce = g.fromJson(content, MyCollectionEntity.class);
        // A code of 0 means success; any other code shows the network-error toast and keeps the
        // previous list.
        if (mce.getCode() == 0) {
            dataList = mce.getObj();
            if (dataList.size() == 0) {
                // The empty view is only made visible here.
                noDataRl.setVisibility(View.VISIBLE);
            }
            sortAndShowData(sortType);
        }else {
            ToastUtil.showNetErrorShort(mContext);
        }
    }

    private void responseXfileGroup(String content) {
        try {
            // Reads obj.list and maps myid, name, img, taskNum, bindDate and updateAt onto
            // entities; bindDate becomes createTime, which the date sort uses. A missing key
            // throws JSONException, so dataList keeps its old value.
            JSONObject jsonObject=new JSONObject(content);
            if(jsonObject.getInt("code")==0){
                List<CommonFileEntity> fileList=new ArrayList<>();
                JSONArray list=jsonObject.getJSONObject("obj").getJSONArray("list");
                for (int i=0;i<list.length();i++){
                    JSONObject obj=(JSONObject) list.get(i);
                    CommonFileEntity entity=new CommonFileEntity();
                    entity.setMyId(obj.getString("myid"));
                    entity.setName(obj.getString("name"));
                    entity.setCover(obj.getString("img"));
                    entity.setFileCount(obj.getInt("taskNum"));
                    entity.setCreateTime(obj.getLong("bindDate"));
                    entity.setUpdateTime(obj.getLong("updateAt"));
                    fileList.add(entity);
                }

                dataList=fileList;
                sortAndShowData(sortType);
            }else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void responseXfileList(String content) {
        try {
            JSONObject jsonObject=new JSONObject(content);
            if(jsonObject.getInt("code")==0){
                List<CommonFileEntity> fileList=new ArrayList<>();
                // Each obj.fileList element is turned back into text and read by Gson straight
                // into a CommonFileEntity.
                JSONArray list=jsonObject.getJSONObject("obj").getJSONArray("fileList");
                for (int i=0;i<list.length();i++){
                    JSONObject obj=(JSONObject) list.get(i);
                    fileList.add(new Gson().fromJson(obj.toString(),CommonFileEntity.class));
                }

                dataList=fileList;
                sortAndShowData(sortType);
            }else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early while dataList is null, as happens when onCreateView calls this before any
     * reply. Sorting works on a copy, so dataList keeps the server order that case 0 shows again.
     */
    private void sortAndShowData(int sortType) {
        if (dataList == null) {
            return;
        }

        List<CommonFileEntity> sortedList = new ArrayList<>(dataList);

        switch (sortType) {
            case 0:
                break;
            case 1:
                Collections.sort(sortedList, new Comparator<CommonFileEntity>() {
                    // The arguments are reversed, so names sort descending by Chinese collation;
                    // with the names "A" and "B", "B" comes first.
                    public final Collator collator = Collator.getInstance(Locale.CHINA);

                    @Override
                    public int compare(CommonFileEntity object1, CommonFileEntity object2) {
                        return collator.compare(object2.name, object1.name);
                    }
                });
                break;
            case 2:
                Collections.sort(sortedList, new Comparator<CommonFileEntity>() {
                    @Override
                    public int compare(CommonFileEntity t1, CommonFileEntity t2) {
                        // Newest first: createTime 200 sorts before 100.
                        return Long.compare(t2.getCreateTime(), t1.getCreateTime());
                    }
                });
                break;
        }
        // Positions change after a re-sort, so the selection is cleared and the finish text goes
        // grey.
        quoteZyAdapter.checkedPosition = -1;
        finishTv.setTextColor(quoteZyAdapter.checkedPosition >= 0 ? mContext.getResources().getColor(R.color.green_navigation_t) :
                mContext.getResources().getColor(R.color.collection_grey));

        quoteZyAdapter.setData(sortedList);
    }

    /**
     * Stores the chosen style in the shared ConstDef static, swaps the active adapter and span
     * count, then refills the new adapter through sortAndShowData.
     */
    void switchShowStyleType(ConstDef.RecyclerViewShowStyleType styleType) {
        if (styleType == ConstDef.RecyclerViewShowStyleType.LIST) {
            ConstDef.recyclerViewShowStyleType = ConstDef.RecyclerViewShowStyleType.LIST;
            switchStyleIv.setImageResource(R.drawable.switch_list);
            listAdapter.checkedPosition = gridAdapter.checkedPosition;
            quoteZyAdapter = listAdapter;
            recyclerView.setAdapter(quoteZyAdapter);
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            gridLayoutManager.setSpanCount(1);
            sortAndShowData(sortType);
        } else {
            ConstDef.recyclerViewShowStyleType = ConstDef.RecyclerViewShowStyleType.GRID;
            switchStyleIv.setImageResource(R.drawable.switch_grid);
            gridAdapter.checkedPosition = listAdapter.checkedPosition;
            quoteZyAdapter = gridAdapter;
            recyclerView.setAdapter(quoteZyAdapter);
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Phones get 3 columns and pads get 6.
            if (!appLike.isPad()) {
                gridLayoutManager.setSpanCount(3);
            } else {
                gridLayoutManager.setSpanCount(6);
            }
            sortAndShowData(sortType);
        }
    }

    @Override
    public void onClick(View v) {
        // For finish_tv, the modes are tested in this order: quoting to a Q&A thread, then
        // ZyFragmentNew.quote, then the homework check.
        switch (v.getId()){
            case R.id.finish_iv:
                getActivity().finish();
                break;
            case R.id.finish_tv:
                if (QuoteCollectionAcvity.isQaQuote) {
                    // Without a selection, this mode does nothing.
                    if (quoteZyAdapter.checkedPosition >= 0) {
                        quoteQaFile(quoteZyAdapter.dataList.get(quoteZyAdapter.checkedPosition));
                        Intent intent = new Intent(mContext, Main.class);
                        // CLEAR_TOP returns to the existing Main activity and finishes any
                        // activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else if (ZyFragmentNew.quote) {
                    if (quoteZyAdapter.checkedPosition >= 0) {
                        FileUtil.getInstance().saveLocalFile(mContext, quoteZyAdapter.dataList.get(quoteZyAdapter.checkedPosition), AppLike.getAppLike());
                    }
                    // Runs even when nothing is selected; sendData checks the selection itself.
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
                if (ConstDef.recyclerViewShowStyleType == ConstDef.RecyclerViewShowStyleType.LIST) {
                    switchShowStyleType(ConstDef.RecyclerViewShowStyleType.GRID);
                } else {
                    switchShowStyleType(ConstDef.RecyclerViewShowStyleType.LIST);
                }
                break;

            case R.id.search:
                // Search needs at least one item and receives the whole dataList, unsorted,
                // through the Serializable cast.
                if (dataList == null || dataList.size() == 0) {
                    ToastUtil.showShort(getActivity(), R.string.collect_folder_empty);
                } else {
                    Intent intent = new Intent(getActivity(), fragmentContainer.class);
                    intent.putExtra("dataBean", (Serializable) dataList);
                    intent.putExtra("fragment_content", "search_collection");
                    intent.putExtra("no_title_bar", true);
                    startActivity(intent);
                }
                break;
        }
    }

    private void sendData() {
        // Checks both that there is a selection and that it lies within the list before reading
        // it.
        if (quoteZyAdapter.checkedPosition != -1 && quoteZyAdapter.dataList.size() > quoteZyAdapter.checkedPosition) {
            CommonFileEntity ze = quoteZyAdapter.dataList.get(quoteZyAdapter.checkedPosition);
            // Only receivers holding the permission get the selected entity.
            mContext.sendBroadcast(new Intent("checked_collection").putExtra("collection", ze), "com.briretix.P_tt");
        }
    }

    @Override
    public void onPause() {
        // receiver is set only in onResume, hence the null check.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        super.onPause();
    }

    private void quoteQaFile(CommonFileEntity ze) {
        // qaEntity is static state on the quote activity; when it is set, the file is saved
        // locally and a reply is posted with that thread's id and the file's id.
        if (QuoteCollectionAcvity.qaEntity != null) {
            FileUtil.getInstance().saveLocalFile(mContext, ze, AppLike.getAppLike());
            DataService.getService().replyQuoteFile(appLike.getToken(),
                    QuoteCollectionAcvity.qaEntity.getThread().getId(),
                    ze.getMyId());
        } else {
            ToastUtil.showShort(mContext, R.string.quote_error);
        }
    }
}
