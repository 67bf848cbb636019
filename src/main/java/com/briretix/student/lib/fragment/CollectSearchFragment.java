/*
 * A fragment that filters a collection list, passed in the dataBean argument, by name and lets the
 * user pick one result to quote. Each text change rebuilds searchDataList from dataList and gives
 * it to a three-column QuoteZyAdapter. Tapping a folder opens it in a fragment container, and the
 * finish button acts on the adapter's checked position. Depending on static flags in
 * QuoteCollectionAcvity and ZyFragmentNew, the chosen file is attached to a Q&A reply, saved
 * locally and broadcast before returning to Main, or broadcast before CheckHomeWorkActivity opens.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.QuoteZyAdapter;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.searchView;

import java.util.ArrayList;
import java.util.List;

public class CollectSearchFragment extends BaseFragment implements View.OnClickListener {
    RecyclerView recyclerView;
    searchView search;
    Context mContext;
    List<CommonFileEntity> dataList;
    List<CommonFileEntity> searchDataList = new ArrayList<>();
    QuoteZyAdapter quoteAdapter;
    TextView finishTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collect_search_layout, container, false);
        mContext = getActivity();
        // Unchecked cast of the Serializable argument; if dataList is null, no search results are
        // ever shown.
        dataList = (List<CommonFileEntity>) getArguments().getSerializable("dataBean");
        initView(view);
        return view;
    }

    private void initView(View view) {
        search = view.findViewById(R.id.search_collect);
        recyclerView = view.findViewById(R.id.recycler_view);
        finishTv = view.findViewById(R.id.finish);
        finishTv.setOnClickListener(this);
        view.findViewById(R.id.finish_iv).setOnClickListener(this);

        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        quoteAdapter = new QuoteZyAdapter(mContext);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(quoteAdapter);
        setSearchListener();
        setItemClick();
    }

    private void setSearchListener() {
        search.setListener(new searchView.Listener() {
            @Override
            public void onTextChanged(String ed) {
                // Empty text clears the results, and the check below then returns, so filtering
                // runs only for non-empty text when a list is present.
                if (TextUtils.isEmpty(ed)) {
                    searchDataList.clear();
                    quoteAdapter.setData(searchDataList);
                }

                if (dataList == null || TextUtils.isEmpty(ed)) {
                    return;
                } else {
                    searchDataList.clear();
                    for (int i = 0; i < dataList.size(); i++) {
                        CommonFileEntity entity = dataList.get(i);
                        // Case-sensitive substring match on the name, and entries without a name
                        // are skipped; typing "Math" matches "Math notes" but not "math notes".
                        if (entity.getName() != null && entity.getName().contains(ed)) {
                            searchDataList.add(dataList.get(i));
                        }
                    }
                    quoteAdapter.setData(searchDataList);
                }
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, so the keyboard's action key
                // triggers nothing here.
                return true;
            }
        });

    }

    private void setItemClick() {
        quoteAdapter.setListener(new QuoteZyAdapter.ClickListener() {
            @Override
            public void click(int position) {
                // The finish label turns green while an item is checked. Positions index
                // searchDataList, the list last given to the adapter, not dataList.
                finishTv.setTextColor(quoteAdapter.checkedPosition >= 0 ? mContext.getResources().getColor(R.color.green_navigation_t) : mContext.getResources().getColor
                        (R.color.collection_grey));
                CommonFileEntity entity = searchDataList.get(position);
                // Only folders navigate; other entries only update the finish label color.
                if (entity.getType() == ConstDef.CommonFileType.Dir.getValue()) {
                    Intent intent = new Intent(getActivity(), fragmentContainer.class);
                    intent.putExtra("folderId", entity.getMyId());
                    intent.putExtra("folderName", entity.getName());
                    intent.putExtra("fragment_content", "collection_folder");
                    intent.putExtra("no_title_bar", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                if (quoteAdapter.checkedPosition >= 0) {
                    // The static isQaQuote flag is checked before ZyFragmentNew.quote, so a Q&A
                    // quote takes precedence.
                    if(QuoteCollectionAcvity.isQaQuote) {
                        quoteQaFile(searchDataList.get(quoteAdapter.checkedPosition));
                        Intent intent = new Intent(mContext, Main.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing Main and closes the
                        // activities above it in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else {
                        if (ZyFragmentNew.quote) {
                            if (quoteAdapter.checkedPosition >= 0)
                                FileUtil.getInstance().saveLocalFile(mContext, quoteAdapter.dataList.get(quoteAdapter.checkedPosition), AppLike.getAppLike());
                            sendData(searchDataList.get(quoteAdapter.checkedPosition));
                            Intent intent = new Intent(mContext, Main.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            sendData(searchDataList.get(quoteAdapter.checkedPosition));
                            startActivity(new Intent(getActivity(), CheckHomeWorkActivity.class));
                        }
                    }
                } else {
                    ToastUtil.showShort(mContext, R.string.choose_file);
                }
                break;
            case R.id.finish_iv:
                getActivity().finish();
                break;
        }
    }

    private void sendData(CommonFileEntity entity) {
        // Sent with the com.briretix.P_tt permission, so only receivers that hold it get the
        // chosen entity.
        mContext.sendBroadcast(new Intent("checked_collection").putExtra("collection", entity), "com.briretix.P_tt");
    }

    private void quoteQaFile(CommonFileEntity entity) {
        // Needs the Q&A entity that QuoteCollectionAcvity keeps statically; without it only an
        // error toast is shown, and the caller still returns to Main.
        if (QuoteCollectionAcvity.qaEntity != null) {
            DataService.getService().replyQuoteFile(appLike.getToken(), QuoteCollectionAcvity.qaEntity.getThread().getId(), entity.getMyId());
        } else {
            ToastUtil.showShort(mContext, R.string.quote_error);
        }
    }
}
