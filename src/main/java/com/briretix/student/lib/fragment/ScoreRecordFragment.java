/*
 * Lists the user's score records fetched through Retrofit, with a StateLayout showing the empty,
 * error or content state. A bottom dialog describing four scoring rules is also available; the
 * rule response is fetched on first use and then cached for later calls.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.ScoreRecordAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.request.GetScoreReq;
import com.briretix.student.lib.api.response.ScoreRuleResp;
import com.briretix.student.lib.model.ScoreRecordEntity;
import com.briretix.student.lib.view.ScoreRuleDialog;
import com.briretix.student.lib.view.state.StateLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class ScoreRecordFragment extends BaseFragment {

    RecyclerView recyclerView;
    Context mContext;
    ScoreRuleResp scoreRuleResp;
    StateLayout mSlLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The request starts before the views exist; its result is delivered later on the main
        // thread, after recyclerView and mSlLayout are assigned below.
        getScore();
        View inflate = inflater.inflate(R.layout.fragment_score_record, container, false);
        recyclerView = inflate.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(new ScoreRecordAdapter(mContext));
        mSlLayout = inflate.findViewById(R.id.sl_error);
        mSlLayout.setEmptyImage(R.drawable.bg_empty_point);
        // Tapping the error state simply repeats the request.
        mSlLayout.setErrorClickListener(v -> getScore());
        return inflate;
    }

    private void getScore() {
        RetrofitHelper.getService().getScoreByIds(appLike.getToken(), new GetScoreReq(appLike.getBriretixUserId())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::setData, throwable -> mSlLayout.showError());
    }

    /**
     * A null or empty list shows the empty state with its own text instead of the list.
     */
    void setData(List<ScoreRecordEntity> scoreRecordEntityList){
        if (scoreRecordEntityList == null || scoreRecordEntityList.size() == 0){
            mSlLayout.showEmpty(getString(R.string.point_empty_dsc));
            return;
        }

        mSlLayout.showContent();
        ScoreRecordAdapter scoreRecordAdapter = (ScoreRecordAdapter) recyclerView.getAdapter();
        scoreRecordAdapter.setData(scoreRecordEntityList);
    }

    /**
     * Only a successful response is cached. Errors are ignored, so a later call tries again.
     */
    public void showRuleDialog() {
        if (scoreRuleResp == null){
            RetrofitHelper.getService()
                    .getScoreRule(new BasicReq())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(scoreRuleResp -> {
                        this.scoreRuleResp = scoreRuleResp;
                        showDialog();
                    }, throwable -> {
                    });
        }else {
            showDialog();
        }
    }

    private void showDialog(){
        if (scoreRuleResp == null) return;
        // All four rules, keyed "101" to "104", must be present, or no dialog is shown.
        ScoreRuleResp.Rule rule1 = scoreRuleResp.getRule("101");
        ScoreRuleResp.Rule rule2 = scoreRuleResp.getRule("102");
        ScoreRuleResp.Rule rule3 = scoreRuleResp.getRule("103");
        ScoreRuleResp.Rule rule4 = scoreRuleResp.getRule("104");

        if (rule1 == null || rule2 == null || rule3 == null || rule4 == null) return;

        String dsc1 = getString(R.string.submit_homework_rule, rule1.value, rule1.oneDayMax);
        String dsc2 = getString(R.string.tutor_ask_rule, rule2.value, rule2.oneDayMax);
        // rule3.time is divided by 60 as an integer, so 150 becomes 2 and any remainder is
        // dropped.
        String dsc3 = getString(R.string.watch_course_rule, rule3.time / 60, rule3.value, rule3.oneDayMax);
        String dsc4 = getResources().getString(R.string.evaluate_teacher, rule4.value, rule4.oneDayMax);
        ScoreRuleDialog scoreRuleDialog = new ScoreRuleDialog(mContext);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Window window = scoreRuleDialog.getWindow();//得到当前窗体
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog spans the full display width and sits at the bottom of the screen.
        attributes.width = display.getWidth();//设置宽度为屏幕宽度
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);//设置底部
        scoreRuleDialog.set(dsc1,dsc2,dsc3,dsc4);
        scoreRuleDialog.show();
    }
}
