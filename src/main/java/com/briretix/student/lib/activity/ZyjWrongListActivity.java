/*
 * Lets the user pick knowledge points and uploads a cropped image with them as a multipart
 * request, then closes. On a pad the screen is landscape and AddToWrongListLayout collects the
 * choice, opening the LayoutMenuLayout picker on demand and moving up while it shows. On a phone
 * the picker appears at once and its ok sends straight away. Grade and knowledge-point data come
 * from two chained requests, grades first and then points, and are kept in static lists shared by
 * every instance until clearData resets them.
 */
package com.briretix.student.lib.activity;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.response.KnowledgePointsResp;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.wronglist.AddToWrongListLayout;
import com.briretix.student.lib.wronglist.LayoutMenuLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZyjWrongListActivity extends BaseActivity {


    private String token;
    private AddToWrongListLayout addToWrongListLayout;
    private LayoutMenuLayout layoutMenuLayout;
    private RelativeLayout rl_succeed;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    /**
     * Static caches read by the picker: gradeList and gradeIdList are parallel by index, and
     * knowledgeList holds one list per grade in the same order, so with gradeIdList [5, 7],
     * knowledgeList.get(1) holds the points whose gradeId is 7.
     */
    public static List<String> gradeList;
    public static List<Integer> gradeIdList;
    public static List<List<KnowledgePointsResp>> knowledgeList;
    private int studentId;
    private boolean isPad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isPad = AppLike.getAppLike().isPad();
        if (isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_zyjwronglist);
        // Order matters: setData reads the student id and token, initView binds the views, and
        // process needs both.
        setData();
        initView();
        process();
    }

    private void setData() {
        studentId = getIntent().getIntExtra("student_id", 0);
        token = AppLike.getAppLike().getToken();
    }

    private void initView() {
        addToWrongListLayout = findViewById(R.id.addToWrongList);
        layoutMenuLayout = findViewById(R.id.layoutMenu);
        progressBar = findViewById(R.id.progressBar);
        rl_succeed = findViewById(R.id.rl_succeed);
    }

    public void process() {
        if (isPad) {
            showPadDialog();
        } else {
            addToWrongListLayout.setVisibility(View.GONE);
            // Cached lists from an earlier instance are reused, so the network is only hit when
            // the cache is null or empty.
            if (knowledgeList == null || knowledgeList.size() == 0) {
                getOrgGrade(token);
            } else {
                showKnowledgeDialog(null, -1);
            }
        }
    }

    private void showPadDialog() {
        addToWrongListLayout.setOnClickInterface(new AddToWrongListLayout.OnClickInterface() {

            @Override
            public void onOk(List<KnowledgePointsResp> knowledgePointsResps) {  //确定按钮
                if (knowledgePointsResps != null && knowledgePointsResps.size() != 0) {
                    addToWrongListLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    sendKnowledge(knowledgePointsResps);
                } else {
                    Toast.makeText(ZyjWrongListActivity.this, getString(R.string.selectKnowledgePoints), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
                finish();
            }


            @Override
            public void showKnowledgePoints(List<KnowledgePointsResp> knowledgePointsResps) { //知识点
                if (knowledgeList == null || knowledgeList.size() == 0) {
                    getOrgGrade(token);
                } else {
                    if (knowledgePointsResps != null) {
                        // The grade of the first selected point picks the page to open; indexOf
                        // gives -1 when that grade is missing from gradeIdList, the same value
                        // passed when nothing is preselected. The list is assumed non-empty here.
                        int gradeId = knowledgePointsResps.get(0).gradeId;
                        int index = gradeIdList.indexOf(gradeId);
                        showKnowledgeDialog(knowledgePointsResps, index);
                    } else {
                        showKnowledgeDialog(null, -1);
                    }
                }
            }


            @Override
            public void hideKnowledgePoints() {
                if (layoutMenuLayout != null) {
                    layoutMenuLayout.setVisibility(View.GONE);
                }
                // Moving to 0 puts the layout back at rest, undoing the upward shift applied in
                // showKnowledgeDialog.
                translationY(Res.dp2px(ZyjWrongListActivity.this, 0));
            }
        });
    }

    private void sendKnowledge(List<KnowledgePointsResp> knowledgePointsResps) {

        // The upload folder name joins the student id and the current time in milliseconds, e.g.
        // student 42 at time 123456 gives "42_123456".
        String dir = studentId + "_" + System.currentTimeMillis();
        List<Integer> knowledgePointsIds = new ArrayList<>();
        for (KnowledgePointsResp knowledgePointsResp : knowledgePointsResps) {
            knowledgePointsIds.add(knowledgePointsResp.id);

        }
        // The image is read from crop.jpg in the app's external files directory, so it must
        // already exist there when this runs.
        String cropImgPath = getExternalFilesDir("") + "/crop.jpg";
        //读图片流
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), new File(cropImgPath));
        List<MultipartBody.Part> partList = new ArrayList<>();
        partList.add(MultipartBody.Part.createFormData("file", "crop.jpg", requestBody));
        for (int index = 0; index < knowledgePointsIds.size(); index++) {
            // Ids become indexed form fields: ids [11, 23] give knowledgeIds[0]=11 and
            // knowledgeIds[1]=23.
            MultipartBody.Part part = MultipartBody.Part.createFormData("knowledgeIds[" + index + "]", String.valueOf(knowledgePointsIds.get(index)));
            partList.add(part);
        }
        partList.add(MultipartBody.Part.createFormData("teacherId", String.valueOf(AppLike.getAppLike().getUser().getMyid())));
        partList.add(MultipartBody.Part.createFormData("dir", dir));
        partList.add(MultipartBody.Part.createFormData("studentId", String.valueOf(studentId)));

        // AutoDispose ties the subscription to this activity's lifecycle so the callbacks are
        // disposed with it.
        RetrofitHelper.getService().uploadKnowledge(token, partList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(response -> {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        rl_succeed.setVisibility(View.VISIBLE);
                        // The success banner stays up for one second before the activity closes.
                        handler.postDelayed(() -> {
                            finish();
                        }, 1000);
                    });
                }, throwable -> {
                    // On failure the activity also closes after the toast, so the user has to
                    // start again.
                    progressBar.setVisibility(View.GONE);
                    ToastUtil.showShort(ZyjWrongListActivity.this, R.string.network_failed);
                    finish();
                });
    }

    /**
     * selectPager is the grade page to open, or -1 when nothing is preselected.
     */
    private void showKnowledgeDialog(List<KnowledgePointsResp> knowledgePointsResps, int selectPager) {
        layoutMenuLayout.setVisibility(View.VISIBLE);
        layoutMenuLayout.setData(gradeList, knowledgeList, knowledgePointsResps, selectPager);                   //设置年级知识点

        layoutMenuLayout.setClickInterface(new LayoutMenuLayout.ClickInterface() {
            @Override
            public void cancel() {
                layoutMenuLayout.setVisibility(View.GONE);
                // On a pad the picker only returns its result (null on cancel) to
                // addToWrongListLayout; on a phone the picker is the whole screen, so cancel
                // closes it.
                if (isPad) {
                    translationY(Res.dp2px(ZyjWrongListActivity.this, 0));
                    addToWrongListLayout.setResult(null);
                } else {
                    finish();
                }

            }

            @Override
            public void ok(List<KnowledgePointsResp> knowledgePointsResps) {   //点击发送
                layoutMenuLayout.setVisibility(View.GONE);
                if (isPad) {
                    translationY(Res.dp2px(ZyjWrongListActivity.this, 0));
                    addToWrongListLayout.setResult(knowledgePointsResps);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    sendKnowledge(knowledgePointsResps);
                }
            }
        });
        //设置高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutMenuLayout.getLayoutParams();
        // On a pad the picker is 250dp tall and addToWrongListLayout moves up 120dp to make room;
        // cancel, ok and hideKnowledgePoints move it back to 0.
        if (isPad) {
            layoutParams.height = Res.dp2px(this, 250);
            translationY(-Res.dp2px(this, 120));
        } else {
            layoutParams.height = Res.dp2px(this, 350);
        }
        layoutMenuLayout.setLayoutParams(layoutParams);

    }


    /**
     * 获取知识点
     */

    private void getOrgGrade(String token) {
        // The token is not sent with this request; it is carried through parseGradeInfo to
        // getKnowledge.
        RetrofitHelper.getService().getOrgGrade(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(response -> {
                    parseGradeInfo(response.toString(), token);
                }, throwable -> {
                    ToastUtil.showNetErrorShort(this);
                });
    }

    private void parseGradeInfo(String response, String token) {
        // Both lists are replaced rather than cleared, so a JSON error midway leaves only the
        // entries read so far and getKnowledge is never called.
        gradeList = new ArrayList<>();
        gradeIdList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                // Entries with type 0 are skipped; a missing type defaults to -1 and is kept.
                int type = jsonObject.optInt("type", -1);
                if (type != 0) {
                    gradeList.add(jsonObject.getString("title"));
                    gradeIdList.add(jsonObject.getInt("id"));
                }
            }
            getKnowledge(token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getKnowledge(String token) {
        RetrofitHelper.getService().getKnowledge(token, new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(knowledgePointsResps -> {
                    processData(gradeIdList, knowledgePointsResps);
                }, throwable -> {
                    ToastUtil.showNetErrorShort(this);
                });
    }

    /**
     * Groups the flat point list by grade in gradeIds order; with grades [5, 7] and points of
     * grades 7, 5, 9, the result is [[grade 5 point], [grade 7 point]] and the grade 9 point is
     * dropped.
     */
    private void processData(List<Integer> gradeIds, List<KnowledgePointsResp> knowledgePointsResps) {
        knowledgeList = new ArrayList<>();
        for (int gradeId : gradeIds) {
            List<KnowledgePointsResp> knowledgePointsResps2 = new ArrayList<>();
            for (KnowledgePointsResp knowledgePointsResp : knowledgePointsResps) {
                if (knowledgePointsResp.gradeId == gradeId) {
                    knowledgePointsResps2.add(knowledgePointsResp);
                }
            }
            knowledgeList.add(knowledgePointsResps2);

        }
        showKnowledgeDialog(null, -1);
    }

    /**
     * A 10ms animation acts as an almost immediate move of addToWrongListLayout.
     */
    private void translationY(float value) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(addToWrongListLayout, "translationY", value);//平移动画
        translationY.setDuration(10);
        translationY.start();                                 //开始动画
    }

    /**
     * Resetting the caches makes the next process call reload grades and points from the network.
     */
    public static void clearData() {
        gradeList = null;
        gradeIdList = null;
        knowledgeList = null;
    }

}
