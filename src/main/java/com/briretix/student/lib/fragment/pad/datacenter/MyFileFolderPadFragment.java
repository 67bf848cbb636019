/*
 * Fragment that shows a searchable, sortable collection of FileCommon items in a RecyclerView,
 * which can switch between a 4-column grid and a list. Items arrive through setData or are parsed
 * from a JSON response. They are sorted by the current sortType and handed to QuoteZyPadAdapter. A
 * search keyword is passed out through IFileSearch, and clearing the text after a search asks the
 * host to reset. Item taps go to the OnClickLisener. The "index" argument picks the sort options:
 * 3 shows and selects the default order, and any other value hides it and sorts by date.
 */
package com.briretix.student.lib.fragment.pad.datacenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.FileCommon;
import com.briretix.student.lib.fragment.BaseXFragment;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.searchView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFileFolderPadFragment extends BaseXFragment implements View.OnClickListener {

    searchView mSearchView;
    Context mContext;
    RecyclerView recyclerView;

    QuoteZyPadAdapter adapter;

    /**
     * Keyword of the last search sent, so that clearing the text triggers a reset only once after
     * a real search.
     */
    private String mLastSearch;

    public void setFileListen(IFileSearch fileListen) {
        this.mFileSearch = fileListen;
    }

    IFileSearch mFileSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    /**
     * Receives the item tapped in the adapter.
     */
    public interface OnClickLisener {
        void itemClick(FileCommon fileCommon);
    }
    OnClickLisener lisener;
    public void setLisener(OnClickLisener lisener) {
        this.lisener = lisener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.collection_folder_layout_pad, container, false);
        initView(root);
        return root;
    }

    RelativeLayout noDataRl;

    private SegmentedGroup segmentedGroup;

    private void initView(View root) {
        recyclerView = root.findViewById(R.id.recycleView);
        noDataRl = root.findViewById(R.id.no_data_rl);
        root.findViewById(R.id.search).setOnClickListener(this);
        mSearchView = root.findViewById(R.id.search);
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text is ignored but still returns true, which consumes the search action.
                // Other actions return false, so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//判断是否是“搜索”键
                    if (mFileSearch != null && v != null && !TextUtils.isEmpty(v.getText().toString())) {
                        String keyword = v.getText().toString();
                        mFileSearch.searchFiles(keyword);
                        mLastSearch = keyword;
                    }
                    return true;
                }
                return false;
            }
        });
        mSearchView.setListener(new searchView.Listener() {
            @Override
            public void onTextChanged(String str) {
                // mLastSearch is set to "" so that further empty-text events do not call
                // resetCurFiles again.
                if (TextUtils.isEmpty(str) && !TextUtils.isEmpty(mLastSearch)) {
                    mLastSearch = "";
                    if (mFileSearch != null) {
                        mFileSearch.resetCurFiles();
                    }
                }
            }
        });


        switchStyleIv = root.findViewById(R.id.img_switch_style);
        root.findViewById(R.id.layout_switch_style).setOnClickListener(this);
        segmentedGroup =  root.findViewById(R.id.segmented);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        sortType = SortTypeDefault;
        // Needs the arguments bundle to be set. A missing "index" reads as 0, so it counts as a
        // collection view, as does any value other than 3.
        int styleIndex = getArguments().getInt("index");
        boolean isCollect = false;
        if(styleIndex != 3){
            isCollect = true;
        }



        // Three segments are added in the order default, date, name. Child 0 is the default
        // button, which the visibility line below and showSort hide or show.
        RadioButton btnDefault = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, segmentedGroup, false);
        btnDefault.setId(R.id.radio_button_default);
        btnDefault.setText(R.string.sort_default);
        segmentedGroup.addView(btnDefault);

        RadioButton btnDate = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, segmentedGroup, false);
        btnDate.setId(R.id.radio_button_date);
        btnDate.setText(R.string.sort_date);
        segmentedGroup.addView(btnDate);

        RadioButton btnName = (RadioButton) inflater.inflate(R.layout.radio_button_segmented, segmentedGroup, false);
        btnName.setId(R.id.radio_button_name);
        btnName.setText(R.string.sort_name);
        segmentedGroup.addView(btnName);
        // Example: index 3 leaves the default button visible and checked with sortType 0. Index 1
        // hides it, checks date, and sets sortType 2.
        sortType = isCollect ? SortTypeDate : SortTypeDefault;
        segmentedGroup.getChildAt(0).setVisibility(isCollect ? View.GONE : View.VISIBLE);

        // The button is checked before the change listener is attached, so this first selection
        // does not call sortAndShowData.
        segmentedGroup.check(isCollect ? btnDate.getId() : btnDefault.getId());
        segmentedGroup.updateBackground();
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked button's id is mapped to its sort constant, and then the adapter's
                // current items are re-sorted.
                switch (checkedId){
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


        // The view starts as a 4-column grid, matching the adapter's GRID style.
        // switchShowStyleType always changes both together.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new QuoteZyPadAdapter(mContext, ConstDef.RecyclerViewShowStyleType.GRID);
        adapter.setListener(new QuoteZyPadAdapter.ClickListener() {
            @Override
            public void click(FileCommon fileCommon) {
                // Taps are ignored while no listener is set.
                if (lisener == null) {
                    return;
                }
                lisener.itemClick(fileCommon);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing before onCreateView has built the adapter. The unsorted list is kept in
     * normalData, because the default order returns it as given.
     */
    public void setData(List<FileCommon> fileCommonList) {

        if (adapter == null) {
            return;
        }
        normalData = fileCommonList;
        List<FileCommon> newList = sortListByType(sortType, fileCommonList);
        adapter.setData(newList);
    }

    /**
     * Needs the view to exist. If the selection changes, check fires the checked-change listener,
     * which re-sorts the shown data.
     */
    public void showSort(int index) {
        segmentedGroup.getChildAt(0).setVisibility(index == 3 ? View.VISIBLE : View.GONE);
        segmentedGroup.check(index == 3 ? R.id.radio_button_default: R.id.radio_button_date);
    }

    /**
     * Expects {"code":0,"obj":{"list":[...]}}, where each entry has myid, name, img, taskNum,
     * bindDate and updateAt. A missing key throws JSONException, which is only logged, so no list
     * is stored. A non-zero code shows a network-error toast instead.
     */
    private void responseXfileGroup(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.getInt("code");
            if (result == 0) {
                ArrayList<FileCommon> tmpList = new ArrayList<>();
                JSONObject object = jsonObject.getJSONObject("obj");
                JSONArray dotsArray = object.getJSONArray("list");
                for (int i = 0; i < dotsArray.length(); i++) {
                    JSONObject jsonDotObj = (JSONObject) dotsArray.get(i);
                    FileCommon fileCommon = new FileCommon();
                    fileCommon.setMyid(jsonDotObj.getString("myid"));
                    fileCommon.setName(jsonDotObj.getString("name"));
                    fileCommon.setCover(jsonDotObj.getString("img"));
                    fileCommon.setFileCount(jsonDotObj.getInt("taskNum"));
                    fileCommon.setCreateTime(jsonDotObj.getLong("bindDate"));
                    fileCommon.setUpdateTime(jsonDotObj.getLong("updateAt"));
                    tmpList.add(fileCommon);
                }
                dataList = tmpList;
                sortAndShowData(sortType);

            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    List<FileCommon> dataList;

    /**
     * Re-sorts the list the adapter currently holds and does nothing if that list is empty.
     * checkedPosition is reset to -1, because positions change after reordering.
     */
    private void sortAndShowData(int sortType) {
        if (adapter == null || adapter.dataList == null || adapter.dataList.size() == 0) {
            return;
        }
        List<FileCommon> newList = sortListByType(sortType, adapter.dataList);
        adapter.checkedPosition = -1;
        adapter.setData(newList);

    }
    private List<FileCommon> normalData;

    /**
     * Null or empty input gives a new empty list. Other input is copied first, so sorting never
     * reorders the caller's list.
     */
    private List<FileCommon> sortListByType(int sortType, List<FileCommon> fileCommonList) {
        if (fileCommonList == null || fileCommonList.size() == 0) {
            return new ArrayList<>();
        } else {
            List<FileCommon> newList = new ArrayList(fileCommonList);
            switch (sortType) {
                case 0:
                    // The default order returns normalData itself, the list last passed to
                    // setData, rather than the copy.
                    newList = (ArrayList<FileCommon>) normalData;
                    break;
                case 1:
                    // The collator's arguments are swapped, so names come out in descending
                    // Chinese-locale collation order.
                    Collections.sort(newList, new Comparator<FileCommon>() {
                        Collator collator = Collator.getInstance(Locale.CHINA);

                        @Override
                        public int compare(FileCommon o1, FileCommon o2) {
                            return collator.compare(o2.getName(), o1.getName());
                        }
                    });
                    break;
                case 2:
                    Collections.sort(newList, new Comparator<FileCommon>() {
                        @Override
                        public int compare(FileCommon o1, FileCommon o2) {
                            // If either item lacks a create time, both are compared by createAt
                            // instead; newest first. Equal values compare as equal.
                            if (o1.getCreateTime() == 0 || o2.getCreateTime() == 0) {
                                return o1.getCreateAt() > o2.getCreateAt() ? -1 : (o1.getCreateAt() < o2.getCreateAt() ? 1 : 0);
                            }
                            // Example: create times 5 and 9 return 1 for (5, 9), so the item with
                            // 9 sorts ahead.
                            return o1.getCreateTime() > o2.getCreateTime() ? -1 : (o1.getCreateTime() < o2.getCreateTime() ? 1 : 0);
                        }
                    });
                    break;
            }
            return newList;
        }

    }

    /**
     * These values match the switch cases in sortListByType: 0 default, 1 name, 2 date. initView
     * overwrites the starting value of sortType.
     */
    static int SortTypeDefault = 0;
    static int SortTypeName = 1;
    static int SortTypeDate = 2;
    int sortType = SortTypeDate;
    ImageView switchStyleIv;

    /**
     * Swaps the adapter style and the layout manager together, then passes the sorted list back
     * through adapter.setData. The icon always shows the style the next tap switches to.
     */
    void switchShowStyleType() {
        RecyclerView.LayoutManager manager;
        ConstDef.RecyclerViewShowStyleType type = adapter.getShowType();
        if (type == ConstDef.RecyclerViewShowStyleType.GRID) {
            adapter.setShowType(ConstDef.RecyclerViewShowStyleType.LIST);
            switchStyleIv.setImageResource(R.drawable.switch_grid);
            manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        } else {
            adapter.setShowType(ConstDef.RecyclerViewShowStyleType.GRID);
            switchStyleIv.setImageResource(R.drawable.switch_list);
            manager = new GridLayoutManager(getContext(), 4);
        }

        recyclerView.setLayoutManager(manager);
        sortAndShowData(sortType);
    }


    @Override
    public void onClick(View v) {
        // R.id.search is both the click target and the search view, so a tap opens its edit text.
        switch (v.getId()) {
            case R.id.layout_switch_style:
                switchShowStyleType();
                break;
            case R.id.search:
                mSearchView.showSearchEditText();
                break;
        }
    }

    /**
     * Does nothing if the view has not been created yet.
     */
    public void resetSearch() {
        if (mSearchView != null) {
            mSearchView.clearText();
        }
    }


    /**
     * Implemented by the host. searchFiles gets a non-empty keyword when the search key is
     * pressed, and resetCurFiles is called when the text is cleared after a search.
     */
    interface IFileSearch {
        void searchFiles(String keyWord);
        void resetCurFiles();
    }
}
