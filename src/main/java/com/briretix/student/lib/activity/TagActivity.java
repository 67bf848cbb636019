/*
 * Lists the user's annotation tags from the server in a one-column RecyclerView, lets the user
 * delete a tag or open AddTagActivity, and returns the chosen tag to the caller. onResume reloads
 * the list every time, so tags added in AddTagActivity appear on return, and deleteTag triggers
 * the same reload after a successful delete. The selected position is shared through SpUtils under
 * "current_select_tag_index": parseAnnotationTag reads it after each load and deleteTag resets it
 * to 0. OK returns the adapter's selected tag under TAG with result code TAG_RESULT_CODE.
 */
package com.briretix.student.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.TagAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.request.DeleteTagReq;
import com.briretix.student.lib.api.response.AnnotationTagResp;
import com.briretix.student.lib.api.response.ErrorResp;
import com.briretix.student.lib.api.response.TagResp;
import com.briretix.student.lib.util.ErrorCodeUtil;
import com.briretix.student.lib.util.SpUtils;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.progressDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class TagActivity extends BaseActivity implements View.OnClickListener {
    public static final int TAG_RESULT_CODE = 0x00000010;//返回选中标签时的结果码
    public static final String TAG="TAG";//传递选中标签时的key
    private ImageView imgBtnBack;
    private Button btnOk, btnAddTag;
    private RecyclerView rcv;
    /**
     * Created in initRecyclerView during onCreate, so it exists before onResume's first fetch
     * reaches parseAnnotationTag; it holds the tag list, the selected position and the delete
     * callback.
     */
    private TagAdapter tagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        // Views must be looked up before initViewListener attaches click handlers and before
        // initRecyclerView configures rcv.
        findView();
        initViewListener();
        initData();
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list whenever the screen returns to
        // the front, including after AddTagActivity finishes.
        getTagFromServer();
    }

    /**
     * 从服务器拉取用户的课程标签数据
     */
    private void getTagFromServer() {
        // A new dialog is shown for each request, and both subscriber branches dismiss it.
        LoadingDialog loadingDialog = progressDialog.getMyDialog(this, R.string.loading, true);
        loadingDialog.show();
        // The request runs on the io scheduler and results arrive on the main thread, where the
        // adapter is touched. AutoDispose ties the subscription to this activity's lifecycle, so a
        // response that arrives after the matching end event is dropped.
        RetrofitHelper.getService().getAnnotationTag(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.<List<AnnotationTagResp>>autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(tagResps -> {
                    loadingDialog.dismiss();
                    parseAnnotationTag(tagResps);
                }, throwable -> {
                    loadingDialog.dismiss();
                    // Only server error responses get code-specific handling; other failures just
                    // close the dialog.
                    if (throwable instanceof ErrorResp) {
                        ErrorCodeUtil.dealError(this, ((ErrorResp) throwable).getCode());
                    }

                });

    }

    /**
     *初始化适配器数据
     */
    private void initRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rcv.setLayoutManager(gridLayoutManager);
        tagAdapter = new TagAdapter(this);
        rcv.setAdapter(tagAdapter);
        // The adapter passes back a tag id, which goes straight to deleteTag with no confirmation
        // step.
        tagAdapter.setOnDeleteTagListener(id -> {
            deleteTag(id);

        });
    }

    /**
     * 删除标签
     */
    private void deleteTag(String id) {
        LoadingDialog loadingDialog = progressDialog.getMyDialog(this, R.string.loading, true);
        loadingDialog.show();
        DeleteTagReq deleteTagReq = new DeleteTagReq();
        deleteTagReq.id = id;
        // This map runs on the io thread, before observeOn. It gives every emitted response the
        // localized success message, building a fresh TagResp when the response is null, so the
        // subscriber can show message directly.
        RetrofitHelper.getService().delAnnotationTag(deleteTagReq).map(new Function<TagResp, TagResp>() {
            @Override
            public TagResp apply(TagResp tagResp) throws Throwable {
                loadingDialog.dismiss();
                if(tagResp == null) {
                    TagResp tagResp1 = new TagResp();
                    tagResp1.message = TagActivity.this.getResources().getString(R.string.tag_delete_successfully);
                    return tagResp1;
                }else{
                    tagResp.message = TagActivity.this.getResources().getString(R.string.tag_delete_successfully);
                    return tagResp;
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.<TagResp>autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(tagResp -> {
                    if (tagResp == null) {
                        MyToast.makeText(TagActivity.this, TagActivity.this.getResources().getString(R.string.tag_delete_failed), MyToast.InfoType.Success).show();
                    }else{
                        //需要更新下本地上次选中的位置，并刷新列表
                       SpUtils.saveIntValue("current_select_tag_index",0);
                        // The saved index is reset to 0 just before reloading, so
                        // parseAnnotationTag selects the first row of the new list. For example,
                        // deleting the last of three tags with index 2 saved would otherwise leave
                        // it pointing past the two remaining rows.
                        getTagFromServer();
                        MyToast.makeText(TagActivity.this, tagResp.message, MyToast.InfoType.Success).show();
                    }
                }, throwable -> {
                    MyToast.makeText(TagActivity.this, TagActivity.this.getResources().getString(R.string.tag_delete_failed), MyToast.InfoType.Success).show();
                    // A failure shows the failure toast and, for server error responses, also
                    // passes the code to ErrorCodeUtil.
                    if (throwable instanceof ErrorResp) {
                        ErrorCodeUtil.dealError(TagActivity.this, ((ErrorResp) throwable).getCode());
                    }
                });

    }

    /**
     * 设置不同的view
     */
    private void findView() {
        imgBtnBack = findViewById(R.id.imgBtnBack);
        btnOk=findViewById(R.id.btnOk);
        btnAddTag=findViewById(R.id.btnAddTag);
        rcv=findViewById(R.id.rcv);

    }

    private void initData() {
    }
    /**
     * 设置监听事件
     */
    private void initViewListener() {
        imgBtnBack.setOnClickListener(this);
        btnAddTag.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    /**
     * The data is set before the saved position is applied, so the index refers to the freshly
     * loaded list.
     */
    private void parseAnnotationTag(List<AnnotationTagResp> list) {
        tagAdapter.setData(list);
        //从本地缓存中获取上次选中的item的position
        int lastSelectTag = SpUtils.getIntValue("current_select_tag_index");
        tagAdapter.setCurrentSelectPostion(lastSelectTag);

    }

    /**
     * 当前界面点击事件
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.imgBtnBack) {
            finish();
        } else if (viewId == R.id.btnOk) {
            // An empty or null selection keeps the screen open and shows a prompt;
            // TextUtils.isEmpty covers both cases.
            String tag = tagAdapter.getCurrentSelectTag();
            if(TextUtils.isEmpty(tag)){
                //提示选择标签
                MyToast.makeText(this, R.string.tag_please_select, 1).show();
                return;
            }
            //将选中的tag给带回去
            Intent intent=new Intent();
            // The tag goes back under the TAG key with TAG_RESULT_CODE rather than RESULT_OK, so
            // the caller has to match that code.
            intent.putExtra(TAG,tag);
            setResult(TAG_RESULT_CODE,intent);
            finish();
        } else if (viewId == R.id.btnAddTag) {
            //填写标签
            goToAddTag();
        }
    }

    private void goToAddTag() {
        // This starts the activity without asking for a result; new tags reach this screen through
        // the onResume reload.
        Intent intent=new Intent(this, AddTagActivity.class);
        startActivity(intent);
    }

}
