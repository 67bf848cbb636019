/*
 * Lets the user pick a collected file and hand it back, either by broadcasting it or by quoting it
 * into a QA thread reply. Two tabs switch between a recent-collection fragment and a file-browse
 * fragment, and only the recent tab shows the finish button. The QA thread comes from the intent
 * and is kept in static fields, which onDestroy clears. A receiver registered with a permission
 * closes the screen when a FINISH_QUOTE broadcast arrives.
 */
package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.FileBrowseFragment;
import com.briretix.student.lib.fragment.RecentCollectionFragment;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ToastUtil;

/**
 * 收藏引用页面入口
 */

public class QuoteCollectionAcvity extends BaseActivity implements View.OnClickListener{
    public static final String FINISH_QUOTE = "finish_quote";
    public static final String HOMEWORK_QUOTE = "homework_quote";
    /**
     * Static, so other classes can read them while this screen is open. isQaQuote only becomes
     * true in onCreate, and onDestroy resets both.
     */
    public static boolean isQaQuote = false;
    public static QAListEntity qaEntity = null;
    public static final String EXTRA_QA = "qa";
    BroadcastReceiver receiver;
    ImageView recentIv;
    TextView recentTv;
    ImageView browseIv;
    TextView browseTv;
    TextView finishTv;
    RecentCollectionFragment recentFragment;
    FileBrowseFragment fileBrowseFragment;
    String recentTag = "recentTag";
    String fileBrowseTag = "fileBrowseTag";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the intent carries the EXTRA_QA entity, finishing quotes the file into that thread
        // instead of broadcasting it.
        qaEntity = (QAListEntity)getIntent().getSerializableExtra(EXTRA_QA);
        if(qaEntity != null){
            isQaQuote = true;
        }

        if(appLike.isPad())
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.quote_zy_layout);

        initView();
        initBroadCast();
    }

    private void initView() {

        finishTv = (TextView)findViewById(R.id.finish);
        recentIv = (ImageView)findViewById(R.id.recent_iv);
        recentTv = (TextView)findViewById(R.id.recent_tv);
        browseIv = (ImageView)findViewById(R.id.browse_iv);
        browseTv = (TextView)findViewById(R.id.browse_tv);
        findViewById(R.id.finish_iv).setOnClickListener(this);
        finishTv.setOnClickListener(this);
        findViewById(R.id.recent_layout).setOnClickListener(this);
        findViewById(R.id.browse_layout).setOnClickListener(this);

        // Opens on the recent tab, so the finish button starts visible.
        navigateFragment(R.id.recent_layout);
    }

    private void initBroadCast(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(FINISH_QUOTE.equals(intent.getAction())){
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_QUOTE);
        // Only broadcasts sent by holders of the com.briretix.P_tt permission are delivered to
        // this receiver.
        registerReceiver(receiver,filter,"com.briretix.P_tt",null );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.finish_iv:
                finish();
                break;
            case R.id.finish:
                CommonFileEntity fileEntity = null;
                // A file is taken only from the visible recent tab, and only when its adapter's
                // checkedPosition is 0 or more.
                if(recentFragment != null&&recentFragment.isVisible()&&recentFragment.quoteAdapter.checkedPosition>=0) {
                    fileEntity = recentFragment.localDataList.get(recentFragment.quoteAdapter.checkedPosition);
                }
               // With a QA entity the chosen file is quoted into the thread; without one it is
               // broadcast. With no file, a toast asks the user to choose one and the screen stays
               // open.
               if(qaEntity != null && fileEntity != null){
                   quoteQaFile(fileEntity);
                   finish();
               }else if (fileEntity != null){
                   sendData(fileEntity);
                   finish();

               }else {
                   ToastUtil.showShort(this, R.string.choose_file);
               }
                break;
            case R.id.recent_layout:
            case R.id.browse_layout:
                navigateFragment(view.getId());
                break;
        }
    }

    /**
     * Highlights the chosen tab first, then hides whichever fragment is visible. It then adds the
     * target fragment under its tag if needed, and shows it.
     */
    private void navigateFragment(int resId){
        setChecked(resId);
        unCheckAll();
        if(resId == R.id.recent_layout){
            if(recentFragment == null){
                recentFragment = new RecentCollectionFragment();
                getFragmentManager().beginTransaction().add(R.id.collection_container,recentFragment,recentTag).commit();
            }
            getFragmentManager().beginTransaction().show(recentFragment).commit();
        }else{
            if(fileBrowseFragment == null){
                fileBrowseFragment = new FileBrowseFragment();
                getFragmentManager().beginTransaction().add(R.id.collection_container,fileBrowseFragment,fileBrowseTag).commit();

            }
            getFragmentManager().beginTransaction().show(fileBrowseFragment).commit();
        }
    }

    private void unCheckAll(){
        // Fields are reloaded from the FragmentManager by tag, so they point at the fragments the
        // manager actually holds.
        recentFragment = (RecentCollectionFragment)getFragmentManager().findFragmentByTag(recentTag);
        fileBrowseFragment = (FileBrowseFragment)getFragmentManager().findFragmentByTag(fileBrowseTag);
        if(recentFragment != null && recentFragment.isVisible()){
            getFragmentManager().beginTransaction().hide(recentFragment).commit();
        }
        if(fileBrowseFragment != null && fileBrowseFragment.isVisible()){
            getFragmentManager().beginTransaction().hide(fileBrowseFragment).commit();
        }
    }

    /**
     * Colours the finish text green when canSend is true and grey otherwise. Its visibility is set
     * separately by setChecked.
     */
    public void setCanSend(boolean canSend){
        finishTv.setTextColor(canSend?getResources().getColor(R.color.green_navigation_t):getResources().getColor(R.color.collection_grey));
    }

    private void setChecked(int resId){
        if(resId == R.id.recent_layout){
            recentIv.setColorFilter(ContextCompat.getColor(mContext, R.color.quote_nav_selected));
            recentTv.setTextColor(ContextCompat.getColor(mContext, R.color.quote_nav_selected));
            browseIv.setColorFilter(ContextCompat.getColor(mContext, R.color.quote_nav_normal));
            browseTv.setTextColor(ContextCompat.getColor(mContext, R.color.quote_nav_normal));
            finishTv.setVisibility(View.VISIBLE);
        }else{
            recentIv.setColorFilter(ContextCompat.getColor(mContext, R.color.quote_nav_normal));
            recentTv.setTextColor(ContextCompat.getColor(mContext, R.color.quote_nav_normal));
            browseIv.setColorFilter(ContextCompat.getColor(mContext, R.color.quote_nav_selected));
            browseTv.setTextColor(ContextCompat.getColor(mContext, R.color.quote_nav_selected));
            // Hidden on the browse tab, because onClick can only pick a file from the recent tab.
            finishTv.setVisibility(View.INVISIBLE);
        }
    }

    private void sendData(CommonFileEntity fileEntity){
        // Sent under the same permission, so only receivers holding com.briretix.P_tt get the
        // "collection" extra.
        mContext.sendBroadcast(new Intent("checked_collection").putExtra("collection",fileEntity),"com.briretix.P_tt");
    }

    private void quoteQaFile(CommonFileEntity fileEntity){
        if(QuoteCollectionAcvity.qaEntity != null){
            // Saves the file locally first, then replies to the QA thread. The reply uses the
            // user's token, the thread id and the file's own id.
            FileUtil.getInstance().saveLocalFile(this,fileEntity,AppLike.getAppLike());
            DataService.getService().replyQuoteFile(QuoteCollectionAcvity.this.appLike.getToken(),QuoteCollectionAcvity.qaEntity.getThread().getId(),fileEntity.getMyId());
        }else{
          ToastUtil.showShort(mContext,R.string.quote_error);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static QA state before teardown, so a later opening without the extra does
        // not quote into an old thread.
        isQaQuote = false;
        qaEntity = null;
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
