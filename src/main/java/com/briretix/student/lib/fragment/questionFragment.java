/*
 * Shows question entries as a deck of cards and lets the student open one in the player.
 * getNewData runs on every resume and on refresh or successful-hide broadcasts, and asks
 * DataService for the list. When a get_question broadcast arrives, the receiver copies
 * DataService's dataNewQ, reverses it and tells the deck to reload through the callback, whose
 * getData returns qaListEntityList. Each card gets this fragment as its listener. Play opens the
 * player directly, while quote or reply first checks asynchronously that the group exists and the
 * student belongs to it.
 */
package com.briretix.student.lib.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appeaser.deckview.views.DeckChildView;
import com.appeaser.deckview.views.DeckView;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.student.lib.view.state.StateLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class questionFragment extends BaseFragment implements View.OnClickListener, DeckChildView.Listenner {

    View view;
    BroadcastReceiver recv;
    Context context;

    /**
     * Replaced by a new list on each get_question broadcast rather than refilled; the deck sees
     * the new list because its callback reads this field on every getData.
     */
    ArrayList<QAListEntity> qaListEntityList;
    DeckView<QAListEntity> deckViewNew;
    DeckView.Callback<QAListEntity> deckViewCbNew;

    FrameLayout mFlLayout;
    StateLayout mSlLayout;
    View no_content;

    Logger logger = Logger.getLogger(questionFragment.class);

    /**
     * Broadcast action that makes the fragment fetch the list again.
     */
    public static final String ACTION_REFRESH_QA = "refresh_teacher_qa";

    /**
     * Entry from the latest quote-or-reply tap; the group-check callback opens whatever this field
     * holds when it runs, not its own argument.
     */
    QAListEntity qaListEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        qaListEntityList = new ArrayList<>();
    }

    void initBroadcaset() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action show news tutor".equals(action)) {
                    getNewData();
                } else if ("get_question".equals(action)) {
                    // Copies first so the reversal does not reorder DataService's own list; after
                    // reversing, the last entry of dataNewQ is first in the deck.
                    qaListEntityList = new ArrayList<>(DataService.getService().dataNewQ);
                    Collections.reverse(qaListEntityList);
                    deckViewNew.notifyDataSetChanged();
                    // showContent uses views looked up in onCreateView, which is also where this
                    // receiver is registered.
                    showContent(qaListEntityList.size() != 0);
                } else if ("deal_qa_error_stu_list".equals(action)) {
                    ToastUtil.showShort(context, R.string.dialog_content_network_err);
                } else if (ACTION_REFRESH_QA.equals(action)) {
                    getNewData();
                } else if ("hide_qa".equals(action)) {
                    // The response body arrives as a JSON string under the hideQa extra.
                    String hideQa = intent.getStringExtra("hideQa");
                    dealHideQaResp(hideQa);
                } else if ("hide_qa_fail".equals(action)) {
                    ToastUtil.showShort(context, "隐藏提问失败");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news tutor");
        filter.addAction("get_question");
        filter.addAction("deal_qa_error_stu_list");
        filter.addAction(ACTION_REFRESH_QA);
        filter.addAction("hide_qa");
        filter.addAction("hide_qa_fail");
        // The receiver is registered in onCreateView and unregistered in onDestroyView, so it
        // follows the lifetime of the deck's view.
        context.registerReceiver(recv, filter, "com.briretix.P_tt", null);
    }

    /**
     * A code of 0 refreshes the list; any other code, including a missing one that optInt turns
     * into -1, shows a network error, and unparsable JSON is only printed.
     */
    private void dealHideQaResp(String hideQa) {
        try {
            JSONObject js = new JSONObject(hideQa);
            int code = js.optInt("code", -1);
            if (code == 0) {
                getNewData();
            } else {
                ToastUtil.showShort(context, R.string.dialog_content_network_err);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getNewData() {
        String token = appLike.getToken();
        // Sends the fixed arguments 0, 999 and 2; the deck updates only in the receiver's
        // get_question branch, not here.
        DataService.getService().getQaList(token, 0, 999, 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning to the fragment always reloads the deck.
        getNewData();

    }

    @Override
    public String getName() {
        return "新问题";
    }

    @Override
    public void onDestroyView() {
        if (recv != null) {
            context.unregisterReceiver(recv);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * False shows the default frame and the empty state and hides the deck; true hides the frame
     * and shows the deck. no_content stays hidden either way.
     */
    private void showContent(boolean isShow) {
        no_content.setVisibility(View.GONE);
        if (isShow) {
            mFlLayout.setVisibility(View.GONE);
            mSlLayout.showContent();
        } else {
            mFlLayout.setVisibility(View.VISIBLE);
            mSlLayout.showEmpty(R.string.empty_tutor_t);
        }
        deckViewNew.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_question, container, false);
        no_content = view.findViewById(R.id.tv_no_content);
        no_content.setVisibility(View.GONE);
        mSlLayout = (StateLayout) view.findViewById(R.id.sl_error);
        mSlLayout.setEmptyImage(R.drawable.bg_homework_empty);
        mFlLayout = (FrameLayout) view.findViewById(R.id.fL_default);
        // The deck is initialised before the receiver is registered, so a get_question broadcast
        // always finds deckViewNew set.
        initDeckViewNew();
        initBroadcaset();
        return view;
    }

    /**
     * Only getData and loadViewData do work; click, dismiss and empty-deck events are ignored.
     * loadViewData makes this fragment the card's listener each time a card is bound, then fills
     * the card with its entry.
     */
    public void initDeckViewNew() {
        deckViewNew = (DeckView) view.findViewById(R.id.dv_qa);
        deckViewCbNew = new DeckView.Callback<QAListEntity>() {
            @Override
            public ArrayList<QAListEntity> getData() {
                return qaListEntityList;
            }

            @Override
            public void unloadViewData(QAListEntity data) {
            }

            @Override
            public void loadViewData(WeakReference<DeckChildView<QAListEntity>> cv, QAListEntity data) {
                cv.get().setListenner(questionFragment.this);
                cv.get().onDataLoadedNew(data);
            }

            @Override
            public void onItemClick(QAListEntity data) {
            }

            @Override
            public void onViewDismissed(QAListEntity data) {
            }

            @Override
            public void onNoViewsToDeck() {
            }
        };
        deckViewNew.initialize(deckViewCbNew);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    public void clickedQuoteOrReply(QAListEntity qaListEntity) {
        this.qaListEntity = qaListEntity;
        // The callback may run off the main thread, so the dialogs and the player start are posted
        // with runOnUiThread. It returns early once the fragment has no activity.
        DataService.getService().isStudentInGroupWhenGroupIsValid(AppLike.getAppLike().getToken(), qaListEntity.getThread().getStudentId(), qaListEntity.getThread().getGroupId(), new DataService.StudentInGroupWhenGroupIsValidCallback() {
            @Override
            public void inGroupOrGroupExits(final boolean isInGroup, final boolean isGroupExist) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The player opens only when the group exists and the student is in it; a
                        // missing group takes precedence over a missing student when choosing
                        // which dialog to show.
                        if (isGroupExist && isInGroup) {
                            if (questionFragment.this.qaListEntity != null) {
                                enterPlayer(questionFragment.this.qaListEntity);
                            }
                        } else {
                            if (!isGroupExist) {
                                new alertDialog(context, R.string.dialog_default_title, R.string.dialog_group_expire, R.string.ok).show();
                            } else {
                                new alertDialog(context, R.string.dialog_default_title, R.string.dialog_group_student_not_exists, R.string.ok).show();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void clickedPlay(QAListEntity entity) {
        enterPlayer(entity);
    }

    /**
     * Uses the first detail's id as both the player URL and the common file id, so detail must
     * hold at least one element. saveUpime carries JSON whose name is the student name, a dash,
     * the topic and the last update's month and day as four digits.
     */
    private void enterPlayer(QAListEntity entity){
        Intent intent = new Intent();
        intent.putExtra("p403url", entity.getDetail().get(0).get_id());
        intent.putExtra("P403_COMMON_FILE_ID", entity.getDetail().get(0).get_id());
        intent.putExtra("p403title", entity.getThread().getTopic());
        intent.putExtra("extra_qa", entity);

        String upload_b = "";
        try {
            JSONObject js = new JSONObject();
            js.put("miniRootId", appLike.getUser().getMyMini());
            js.put("type", 2);
            js.put("name", entity.getThread().getSname() + "-" + entity.getThread().getTopic()+formatTime(entity.getThread().getUpdateTime()));
            upload_b = js.toString();
        } catch (Exception e) {
            e.toString();
        }
        intent.putExtra("saveUpime", upload_b);

        WebWrapper.startP403Player(getActivity(), intent);
    }

    /**
     * Treats myTime as milliseconds since the epoch and formats it in the device's default time
     * zone, so the same entry can give a different day in another zone; MMdd yields a two-digit
     * month followed by a two-digit day.
     */
    private String formatTime(long myTime){
        Date date = new Date(myTime);
        String t = new SimpleDateFormat("MMdd").format(date);
        Log.e("时间", t);
        return t;
    }
}
