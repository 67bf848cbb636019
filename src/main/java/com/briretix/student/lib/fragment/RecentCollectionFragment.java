/*
 * Shows the current user's collected files as a grid, read from a per-user JSON file in app
 * storage with the most recently stored entry first, and tells the host activity whether sending
 * is allowed once an item is checked. The list is built on the first resume after the view is
 * created and dropped in onDestroyView, so each new view rereads the file. The search button
 * passes the loaded list to a container activity, and only starts it when the list is non-empty.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.QuoteZyAdapter;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class RecentCollectionFragment extends BaseFragment  implements View.OnClickListener {
    RelativeLayout noDataRl;
    public QuoteZyAdapter quoteAdapter;
    /**
     * Null means not yet loaded for the current view; onResume tests this and onDestroyView resets
     * it.
     */
    public ArrayList<CommonFileEntity> localDataList;
    BroadcastReceiver receiver;
    Context mContext;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_collection_layout, container, false);
        mContext=getActivity();
        initView(view);
        return view;
    }


    private void initView(View view){
        noDataRl = view.findViewById(R.id.no_data_rl);
        view.findViewById(R.id.search).setOnClickListener(this);
        RecyclerView recycleView =  view.findViewById(R.id.recycleView);
        GridLayoutManager layoutManager = null;
        // Tablets get six columns, other devices three.
        if(appLike.isPad())
             layoutManager = new GridLayoutManager(getActivity(),6);
        else
             layoutManager = new GridLayoutManager(getActivity(),3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        quoteAdapter = new QuoteZyAdapter(mContext);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(quoteAdapter);

        // Runs after each item click: a checkedPosition of zero or more enables sending, anything
        // below disables it, and the host must be a QuoteCollectionAcvity because mContext is cast
        // to it.
        quoteAdapter.setListener(new QuoteZyAdapter.ClickListener() {
            @Override
            public void click(int position) {
                if(quoteAdapter.checkedPosition>=0)
                    ((QuoteCollectionAcvity)mContext).setCanSend(true);
                else
                    ((QuoteCollectionAcvity)mContext).setCanSend(false);
            }
     });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads only once per view; later resumes keep the list already built, so file changes
        // made elsewhere are not picked up until the view is recreated.
        if(localDataList==null){
            getLocalData();
        }
    }

    public void getLocalData(){
        File f = mContext.getFilesDir();
        // One file per user, at collection/<user id>.txt under the app's internal files directory.
        File file = new File(f.getAbsolutePath() +"/collection/"+appLike.getBriretixUserId()+".txt");
        if(file.exists()) {
            localDataList = new ArrayList<>();
            String json = FileUtil.readFile(file.getAbsolutePath(), "UTF-8");
            try{
                JSONArray arr = new JSONArray(json);
                Gson gson = new Gson();
                for(int i=0;i<arr.length();i++){
                    // Each array element is turned back into a string and mapped to a
                    // CommonFileEntity by Gson.
                    CommonFileEntity fileBean = gson.fromJson(arr.get(i).toString(), CommonFileEntity.class);
                    localDataList.add(fileBean);
                }
                // Reversal puts the last stored entry first: a stored array A, B, C displays as C,
                // B, A.
                Collections.reverse(localDataList);
            }catch(Exception ex){
                  ex.printStackTrace();
            }
            // When the file exists the no-data view is left as is, even if the array was empty.
            quoteAdapter.setData(localDataList);
        }else{
            // An empty list, not null, marks the data as loaded so later resumes don't look again.
            localDataList = new ArrayList<>();
            noDataRl.setVisibility(View.VISIBLE);
        }
    }




    @Override
    public void onDestroyView() {
        if(receiver!=null)
            mContext.unregisterReceiver(receiver);
        // Clearing the list makes the next view's onResume reread the file.
        localDataList = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search) {
                 // A null or empty list shows an empty-folder toast instead of opening search.
                 if(localDataList!=null&&localDataList.size() != 0){
                        Intent intent = new Intent(getActivity(), fragmentContainer.class);
                        // The list travels as the dataBean extra, with fragment_content set to
                        // search_collection and the title bar turned off.
                        intent.putExtra("dataBean", localDataList);
                        intent.putExtra("fragment_content", "search_collection");
                        intent.putExtra("no_title_bar", true);
                        startActivity(intent);
                    }else{
                        ToastUtil.showShort(getActivity(),R.string.collect_folder_empty);

                    }
        }
    }
}
