package com.briretix.student.lib.activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.TagAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.AddTagReq;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.request.DeleteTagReq;
import com.briretix.student.lib.api.response.AnnotationTagResp;
import com.briretix.student.lib.api.response.ErrorResp;
import com.briretix.student.lib.api.response.TagResp;
import com.briretix.student.lib.record.RecordVideo;
import com.briretix.student.lib.util.CustomDialogUtil;
import com.briretix.student.lib.util.ErrorCodeUtil;
import com.briretix.student.lib.util.FontUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.SpUtils;
import com.briretix.student.lib.view.AnswerView;
import com.briretix.student.lib.view.DrawingView;
import com.briretix.student.lib.view.ExitOperationDialog;
import com.briretix.student.lib.view.ImageLayer;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyText;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.student.lib.view.ZoomLayout;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.student.lib.view.tag.EasyPopup;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {
    //zoom 布局
    public ZoomLayout zoomDrawLayout;
    //绘图布局
    public ArrayList<DrawingView> drawViewList = new ArrayList<>();

    //图片布局
    public ImageLayer imageLayer;
    public NavigButton paintBg,errorSignBg,rightSignBg;
    private NavigButton tagBt,eraserBg,textBg;

    private RecordVideo mRecordVideo;

    //图片页数和 每页图片对应的pid
    public ArrayList <Integer> pidList  = new ArrayList<>();
    ArrayList<Boolean> isAddSign = new ArrayList<>();
    ArrayList<String> imagePathList = new ArrayList<>();

    ImageView prePage,nextPage;
    public int currentPage = 1;
    int pageSize;
    int currentSelectId = -1;

    public Map<Integer, List<MyText>> map = new HashMap<>();
    public Map<Integer, List<MyText>> mapTag = new HashMap<>();
    Map<Integer, List<AnswerView>> map_ai = new HashMap<>();

    private ImageView undo_bt_icon,image_showdetail;

    public TextView ai_pigai;

    int marginRignt;
    int marginTop;

    String tagText;
    CustomDialogUtil customDialogUtil;

    View view;
    public boolean isFirstLoading = true;

    public interface DeleteTagCallback {
        void deleteTagFailed();

        void deleteTagSuccess();
    }

    private void showTagPopupWindow() {
        RetrofitHelper.getService().getAnnotationTag(new BasicReq())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe(list -> {
                            EasyPopup mTagPopup = EasyPopup.create()
                                    .setContentView(this, R.layout.popupwindow_tag)
                                    .setAnimationStyle(R.style.popwindow_select_pen_style)
                                    .setFocusAndOutsideEnable(true)
                                    .setBackgroundDimEnable(false)
                                    .setDimValue(0.2f).apply();
                            RecyclerView mRcv = mTagPopup.getContentView().findViewById(R.id.rcv);
                            ImageView mAddTagBt = mTagPopup.getContentView().findViewById(R.id.iv_add_tag);
                            ImageView mDeleteBt = mTagPopup.getContentView().findViewById(R.id.iv_delete);

                            //新增标签
                            mAddTagBt.setOnClickListener(v -> {
                                //弹框设置
                                showAddTagDialog(list);
                            });

                            GridLayoutManager manager = new GridLayoutManager(CheckHomeWorkActivity.this, 1);
                            manager.setOrientation(GridLayoutManager.VERTICAL);
                            mRcv.setLayoutManager(manager);
                            TagAdapter adapter = new TagAdapter(CheckHomeWorkActivity.this);
                            mRcv.setAdapter(adapter);

                            //记录当前选中的标签item index
                            adapter.setData(list);
                            // The stored selection index can outlive the list. If tags were
                            // deleted, it may be greater than or equal to the current size. It is
                            // then reset to 0 and saved again, so that list.get cannot go out of
                            // range. For example, a saved index of 5 with 3 tags becomes 0.
                            int currentSelectIndex = SpUtils.getIntValue("current_select_tag_index");
                            if (list != null && list.size() != 0) {
                                if (currentSelectIndex >= list.size()) {
                                    currentSelectIndex = 0;
                                    SpUtils.saveIntValue("current_select_tag_index", currentSelectIndex);
                                }
                                AnnotationTagResp resp = list.get(currentSelectIndex);
                                // Only tags that carry a teacherId can be deleted, so the delete
                                // button is shown just for those.
                                if(resp != null && !TextUtils.isEmpty(resp.teacherId)) {
                                    mDeleteBt.setVisibility(View.VISIBLE);
                                }else {
                                    mDeleteBt.setVisibility(View.GONE);
                                }
                            }
                            // This runs even for an empty or null list. The adapter then receives
                            // whatever index was stored.
                            adapter.setCurrentSelectPostion(currentSelectIndex);

                            tagText = adapter.getCurrentSelectTag();
                            mTagPopup.showAtAnchorView(tagBt, 0, 2, 0, 0);
                            //删除标签
                            mDeleteBt.setOnClickListener(view -> {
                                // The index is read from preferences at click time rather than
                                // captured when the popup opens. Item clicks keep that value up to
                                // date through saveIntValue.
                                int currentSeletIndex = SpUtils.getIntValue("current_select_tag_index");
                                deleteTag(adapter.getDataList().get(currentSeletIndex).id, new DeleteTagCallback() {
                                    @Override
                                    public void deleteTagSuccess() {
                                        adapter.deleteItemByIndex(currentSeletIndex);
                                        mDeleteBt.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void deleteTagFailed() {

                                    }
                                });
                            });
                            adapter.setOnItemClickListener((text, position, isCustomTag) -> {
                                // Tapping the tag that is already selected closes the popup.
                                // Tapping a different tag keeps the popup open and switches the
                                // selection.
                                if (!TextUtils.isEmpty(tagText) && tagText.equalsIgnoreCase(text)) {
                                    mTagPopup.dismiss();
                                }
                                SpUtils.saveIntValue("current_select_tag_index", position);
                                tagText = text;
                                if(isCustomTag) {
                                    mDeleteBt.setVisibility(View.VISIBLE);
                                }else {
                                    mDeleteBt.setVisibility(View.GONE);
                                }
                            });
                        }, throwable -> {
                            if (throwable instanceof ErrorResp) {
                                ErrorCodeUtil.dealError(this, ((ErrorResp) throwable).getCode());
                            }
                        });
    }

    private void deleteTag(String id, DeleteTagCallback callback) {
        LoadingDialog dialog = progressDialog.getMyDialog(CheckHomeWorkActivity.this, R.string.loading, true);
        dialog.show();
        DeleteTagReq req = new DeleteTagReq();
        req.id = id;
        RetrofitHelper.getService().delAnnotationTag(req)
                .map(new Function<TagResp, TagResp>() {
                    @Override
                    public TagResp apply(TagResp resp) throws Throwable {
                        dialog.dismiss();
                        TagResp resp_1 = null;
                        if (resp == null) {
                            resp_1 = new TagResp();
                            resp_1.message = getResources().getString(R.string.tag_delete_successfully);
                            return resp_1;
                        }
                        return resp_1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CheckHomeWorkActivity.this)))
                .subscribe(resp -> {
                    // A null value here means the server returned a body, which the map step
                    // turned into a failure.
                    if (resp == null) {
                        MyToast.makeText(this, getResources().getString(R.string.tag_delete_failed), MyToast.InfoType.Success);
                        if(callback != null) {
                            callback.deleteTagFailed();
                        }
                        return;
                    }
                    if(callback != null) {
                        callback.deleteTagSuccess();
                    }
                    MyToast.makeText(this, resp.message, MyToast.InfoType.Success).show();
                }, throwable -> {
                    MyToast.makeText(this, getResources().getString(R.string.tag_delete_failed), MyToast.InfoType.Success);
                    if(callback != null) {
                        callback.deleteTagFailed();
                    }
                    if (throwable instanceof ErrorResp) {
                        ErrorCodeUtil.dealError(CheckHomeWorkActivity.this, ((ErrorResp) throwable).getCode());
                    }
                });
    }

    /**
     * The dialog is built once and reused. Its OK handler closes over the list from the first
     * call, so later calls with a different list still check duplicates against that first list.
     */
    final void showAddTagDialog(List<AnnotationTagResp> list) {
        if(customDialogUtil == null) {
            customDialogUtil = new CustomDialogUtil.Builder()
                    .setCancelable(false)
                    .setContentView(R.layout.dialog_add_tag, FontUtil.getScreenWidth(this) * 9 / 20, Res.dp2px(this, 232))
                    .setOnClickListener(R.id.btnOk, view -> {
                        customDialogUtil.dismiss();
                        String tag = ((EditText) customDialogUtil.findViewById(R.id.etTag)).getText().toString().trim();
                        if (TextUtils.isEmpty(tag)) {
                            //标签内容为空时
                            MyToast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.tag_empty_tip), MyToast.InfoType.Error).show();
                        } else {
                            //新增标签
                            goToAddTag(list, tag);
                        }
                    })
                    .setOnClickListener(R.id.btnCancel, (view) -> {
                        customDialogUtil.dismiss();
                    })
                    .build(this);
        }
        // The input is cleared before each show, so text from a previous entry does not carry
        // over.
        if(!customDialogUtil.isShowing()) {
            EditText etTag = (EditText) customDialogUtil.findViewById(R.id.etTag);
            etTag.setText("");
            customDialogUtil.show();
        }
    }
    private void goToAddTag(List<AnnotationTagResp> list, String tag) {
        //查看输入的tag是不是已经存在
        for (AnnotationTagResp mTag : list) {
            if (tag.equalsIgnoreCase(mTag.tag)) {
                MyToast.makeText(CheckHomeWorkActivity.this, "该标签已存在", MyToast.InfoType.Error).show();
                return;
            }
        }
        LoadingDialog dialog = progressDialog.getMyDialog(this, R.string.loading, true);
        dialog.show();
        AddTagReq req = new AddTagReq();
        req.tag = tag;
        RetrofitHelper.getService().addAnnotationTag(req)
                .map(new Function<TagResp, TagResp>() {
                    @Override
                    public TagResp apply(TagResp resp) throws Throwable {
                        dialog.dismiss();
                        TagResp resp_1 = null;
                        if (resp == null) {
                            resp_1 = new TagResp();
                            resp_1.message = "新增标签成功";
                            return resp_1;
                        }
                        return resp_1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CheckHomeWorkActivity.this)))
                .subscribe(resp -> {
                    if (resp == null) {
                        MyToast.makeText(CheckHomeWorkActivity.this, "新增标签失败", MyToast.InfoType.Success);
                        return;
                    }
                    MyToast.makeText(CheckHomeWorkActivity.this, resp.message, MyToast.InfoType.Success).show();
                }, throwable -> {
                    MyToast.makeText(CheckHomeWorkActivity.this, "新增标签失败", MyToast.InfoType.Error);
                    if (throwable instanceof ErrorResp) {
                        ErrorCodeUtil.dealError(CheckHomeWorkActivity.this, ((ErrorResp) throwable).getCode());
                    }
                });
    }
    /**
     * Levels 0 to 4 map to sign types 2 to 6, all placed at the same point: marginRignt in from
     * the right edge of imageLayer and marginTop down from the top. Any other level adds nothing.
     */
    private void addEvaluate(int evaluateLevel) {
        switch (evaluateLevel) {
            case 0:
                addSign(imageLayer.getWidth() - marginRignt,marginTop,2, false);
                break;
            case 1:
                addSign(imageLayer.getWidth() - marginRignt,marginTop,3, false);
                break;
            case 2:
                addSign(imageLayer.getWidth() - marginRignt,marginTop,4, false);
                break;
            case 3:
                addSign(imageLayer.getWidth() - marginRignt,marginTop,5, false);
                break;
            case 4:
                addSign(imageLayer.getWidth() - marginRignt,marginTop,6, false);
                break;
            default:
                break;
        }
    }

    public void recordUpime() {
        Intent intent = new Intent();
        // currentPage is one-based, so the image path for page 1 is at index 0.
        intent.putExtra("zyImagePath", imagePathList.get(currentPage - 1));
        WebWrapper.startP403Record(CheckHomeWorkActivity.this, intent);
    }

    public void showDialog(){
        ExitOperationDialog.OnClickListener o = new ExitOperationDialog.OnClickListener() {
            @Override
            public void onOk(ExitOperationDialog dialog) {
                // Compression work is closed and the broadcast is sent before finish, so other
                // listeners see the exit while this activity still exists.
                mRecordVideo.closeAllCompress();
                sendBroadcast(new Intent("close_check_homework"));
                dialog.dismiss();
                initPaint();
                finish();
            }

            @Override
            public void onCancel(ExitOperationDialog dialog) {
                dialog.dismiss();
            }
        };
        ExitOperationDialog dialog = new ExitOperationDialog(this, R.string.confirm_to_out,R.string.ok,R.string.cancel);
        dialog.setOnClickListener(o);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }
    //翻页功能
    public void toNextPage() {
        //隐藏当前页码的文本框
        List<AnswerView> list = map_ai.get(currentPage);
        if(list != null && list.size() > 0) {
            for (AnswerView view : list) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list_text = map.get(currentPage);
        if(list_text != null && list_text.size() > 0) {
            for (MyText view : list_text) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list_tag = mapTag.get(currentPage);
        if(list_tag != null && list_tag.size() > 0) {
            for (MyText view : list_tag) {
                imageLayer.removeView(view);
            }
        }
        disableTextBoxOrTag();
        // The zoom is reset to 1 before the layout is resized to the new page's dimensions in
        // setLayoutParams.
        zoomDrawLayout.zoomTo(1f,false);
        currentPage++;
        // setChangePic runs after currentPage is incremented, so it loads the new page's pid.
        // toPrePage never calls setChangePic, so going back relies on setUnTouchAble and drawImage
        // to repaint the image.
        setChangePic(pidList.get(currentPage - 1));
        setLayoutParams();
        setUnTouchAble();

        // isAddSign holds one flag per page, indexed by currentPage - 1. The signs for a page are
        // built from its pid only on the first visit. Later visits reuse the views already in map
        // and mapTag, so building them again would duplicate them.
        if(!isAddSign.get(currentPage - 1)) {
            initSign(pidList.get(currentPage - 1), false);
            deleteSignCmds(pidList.get(currentPage- 1));
            isAddSign.set(currentPage - 1, true);
        }

        changeNextPreImage();
        setPageSize(currentPage);
        //调整每页包含的文本框
        List<MyText> list1 = map.get(currentPage);
        if(list1 != null && list1.size() > 0) {
            for(int i = 0, size = list1.size(); i < size; i++) {
                imageLayer.addView(list1.get(i));
            }
        }
        List<MyText> list1_tag = mapTag.get(currentPage);
        if(list1_tag != null && list1_tag.size() > 0) {
            for(int i = 0, size = list1_tag.size(); i < size; i++) {
                imageLayer.addView(list1_tag.get(i));
            }
        }

        // The undo icon shows green only when the new page's DrawingView has recorded paths.
        if(drawViewList.get(currentPage - 1).drawPathList.size() > 0) {
            undo_bt_icon.setImageResource(R.drawable.undo_bg_green);
        }else {
            undo_bt_icon.setImageResource(R.drawable.undo_bg2);
        }

        // Pages with AI answer views show the close-AI label. Pages without them show the AI check
        // label.
        List<AnswerView> list_ai = map_ai.get(currentPage);
        if(list_ai != null && list_ai.size() > 0) {
            ai_pigai.setText(R.string.close_ai);
            setClose();
            if(list_ai.size() > 0) {
                for(AnswerView view:list_ai) {
                    imageLayer.addView(view);
                }
            }
        }else {
            ai_pigai.setText(R.string.ai_pigai);
            setCheck();
        }
    }

    //翻页功能
    public void toPrePage() {
        //隐藏当前页码的文本框
        List<AnswerView> list = map_ai.get(currentPage);
        if(list != null && list.size() > 0) {
            for (AnswerView view : list) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list2 = map.get(currentPage);
        if(list2 != null && list2.size() > 0) {
            for (MyText view : list2) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list2_tag = mapTag.get(currentPage);
        if(list2_tag != null && list2_tag.size() > 0) {
            for (MyText view : list2_tag) {
                imageLayer.removeView(view);
            }
        }
        disableTextBoxOrTag();
        zoomDrawLayout.zoomTo(1f,false);
        currentPage--;
        setLayoutParams();
        setUnTouchAble();

        if(!isAddSign.get(currentPage - 1)) {
            initSign(pidList.get(currentPage - 1),false);
            // toPage uses the same zero-based index currentPage - 1 here, while toNextPage passes
            // the page's pid from pidList; the two key spaces differ whenever a pid is not equal
            // to its page index.
            deleteSignCmds(currentPage- 1);
            isAddSign.set(currentPage - 1,true);
        }
        changeNextPreImage();
        setPageSize(currentPage);
        //调整每页包含的文本框
        List<MyText> list1 = map.get(currentPage);
        if(list1 != null && list1.size() > 0) {
            for(int i = 0, size = list1.size(); i < size; i++) {
                imageLayer.addView(list1.get(i));
            }
        }
        List<MyText> list1_tag = mapTag.get(currentPage);
        if(list1_tag != null && list1_tag.size() > 0) {
            for(int i = 0, size = list1_tag.size(); i < size; i++) {
                imageLayer.addView(list1_tag.get(i));
            }
        }
        if(drawViewList.get(currentPage - 1).drawPathList.size() > 0) {
            undo_bt_icon.setImageResource(R.drawable.undo_bg_green);
        }else {
            undo_bt_icon.setImageResource(R.drawable.undo_bg2);
        }
        List<AnswerView> list_ai = map_ai.get(currentPage);
        if(list_ai != null && list_ai.size() > 0) {
            ai_pigai.setText(R.string.close_ai);
            setClose();
            if(list_ai.size() > 0) {
                for(AnswerView view:list_ai) {
                    imageLayer.addView(view);
                }
            }
        }else {
            ai_pigai.setText(R.string.ai_pigai);
            setCheck();
        }
    }

    public void toPage(int page) {
        List<AnswerView> list = map_ai.get(currentPage);
        if(list != null && list.size() > 0) {
            for (AnswerView view : list) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list_text = map.get(currentPage);
        if(list_text != null && list_text.size() > 0) {
            for (MyText view : list_text) {
                imageLayer.removeView(view);
            }
        }
        List<MyText> list_tag = mapTag.get(currentPage);
        if(list_tag != null && list_tag.size() > 0) {
            for (MyText view : list_tag) {
                imageLayer.removeView(view);
            }
        }
        disableTextBoxOrTag();
        currentPage = page;
        setChangePic(pidList.get(currentPage - 1));
        zoomDrawLayout.zoomTo(1f,false);
        setLayoutParams();
        setUnTouchAble();

        if(!isAddSign.get(currentPage - 1)) {
            initSign(pidList.get(currentPage - 1),false);
            deleteSignCmds(currentPage- 1);
            isAddSign.set(currentPage - 1,true);
        }
        //调整每页包含的文本框
        List<MyText> list1 = map.get(currentPage);
        if(list1 != null && list1.size() > 0) {
            for(int i = 0, size = list1.size(); i < size; i++) {
                imageLayer.addView(list1.get(i));
            }
        }
        List<MyText> list1_tag = mapTag.get(currentPage);
        if(list1_tag != null && list1_tag.size() > 0) {
            for(int i = 0, size = list1_tag.size(); i < size; i++) {
                imageLayer.addView(list1_tag.get(i));
            }
        }
        if(drawViewList.get(currentPage - 1).drawPathList.size() > 0) {
            undo_bt_icon.setImageResource(R.drawable.undo_bg_green);
        }else {
            undo_bt_icon.setImageResource(R.drawable.undo_bg2);
        }

        List<AnswerView> list_ai = map_ai.get(currentPage);
        if(list_ai != null && list_ai.size() > 0) {
            ai_pigai.setText(R.string.close_ai);
            setClose();
            if(list_ai.size() > 0) {
                for(AnswerView view:list_ai) {
                    imageLayer.addView(view);
                }
            }

            // Only toPage resets isFirstLoading and toggles image_showdetail. Next and previous
            // page leave both unchanged.
            isFirstLoading = true;
            image_showdetail.setVisibility(View.VISIBLE);
        }else {
            ai_pigai.setText(R.string.ai_pigai);
            setCheck();
            image_showdetail.setVisibility(View.GONE);
        }
    }
    public void changeNextPreImage() {
        // On a single-page document, currentPage == 1 matches first, so the next button stays
        // visible even though there is no next page.
        if(currentPage == 1) {
            prePage.setVisibility(View.GONE);
            nextPage.setVisibility(View.VISIBLE);
        }else if(currentPage == pageSize) {
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.GONE);
        }else {
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The new size applies only after the layout pass that requestLayout schedules. Until then,
     * getWidth on imageLayer still returns the old width.
     */
    public void setLayoutParams() {
        ViewGroup.LayoutParams params = imageLayer.getLayoutParams();
        params.width = getCurrentWidth();
        params.height = getCurrentHeight();
        imageLayer.requestLayout();
    }


    /**
     * This clears every child of imageLayer and keeps only the current page's DrawingView. The
     * callers therefore re-add the text, tag and answer views only after this call, and views
     * added before it would be lost.
     */
    public void setUnTouchAble() {
        imageLayer.removeAllViews();
        imageLayer.addView(drawViewList.get(currentPage - 1));
        imageLayer.setCanTouch(false);
        drawImage();
        drawAudioImage();
        drawDeleteAudio();
        drawVideoImage();
        drawDeleteVedio();
       // A tool may have been selected before the page change. All the toggle buttons are
       // unchecked first, then the same id is checked again, so that exactly one button ends up
       // checked for the new page's views.
       if(currentSelectId == R.id.paint_bt || currentSelectId == R.id.error_bt ||
               currentSelectId == R.id.right_bt || currentSelectId == R.id.text_bt || currentSelectId == R.id.tag ||
               currentSelectId == R.id.eraser_bt) {
           paintBg.setChecked(false);
           rightSignBg.setChecked(false);
           errorSignBg.setChecked(false);
           textBg.setChecked(false);
           eraserBg.setChecked(false);
           tagBt.setChecked(false);
           setChecked(currentSelectId);
       }

    }
}
