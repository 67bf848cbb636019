/*
 * Shows the signed-in user's profile header above a role-specific child fragment: an avatar (with
 * a placeholder drawn from the name), a name cut to five characters, the login name, an
 * account-expiry notice, a score and an unread-message dot. onCreateView wires the views,
 * registers a broadcast receiver and embeds the child. onResume refreshes the header and name and
 * asks DataService for user info. A "get_user_info" broadcast carrying JSON is parsed in
 * responseData and its score shown by showScore, while the news-message action re-shows the dot.
 * The receiver lives from onCreateView to onDestroyView, and each tap opens fragmentContainer with
 * its own content key.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.BaseActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.model.UserInfoStuEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.util.BriretixProp;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详情Fragment
 */
public class userFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Serves both as the broadcast action that re-shows the message dot and as the key of the
     * stored show-news flag that initView reads and the message button clears.
     */
    public static final String ACTION_SHOW_NEWS_MSG = "action_show_news_msg";
    Logger logger = Logger.getLogger(userFragment.class);
    ImageView user_img;//用户头像
    TextView user_name;//用户名
    TextView user_id;//用户ID
    Context mContext;
    View view;
    ImageView imageRemind;//消息提示
    TextView validTime;//有效期时间
    TextView user_score;//积分
    LinearLayout user_score_layout;//积分和积分记录
    Fragment childFragment;
    /**
     * Tag under which the child fragment is looked up and committed, so an existing instance can
     * be reused instead of adding a second one.
     */
    String tag = "userFragment";
    private BroadcastReceiver receiver;
    /**
     * Compared against LoginResp.getFormalFlag(); setValidTime shows the expiry notice for the
     * temporary and full kinds, never for FORMAL_ACCOUNT.
     */
    public static final int TEMPORARY_ACCOUNT = 0;      //临时账号
    public static final int FORMAL_ACCOUNT = 1;         //正式账号
    public static final int FULL_ACCOUNT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        ((BaseActivity) getActivity()).setListener(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs here as well as in onCreateView, so an avatar or OEM change made while another
        // screen was in front shows on return.
        setHeader();
        String name = appLike.getName();
        // Names of six or more characters are cut to their first five, e.g. "Alexander" shows as
        // "Alexa"; a five-character name is shown whole.
        if (name.length() >= 6) {
            String s = name.substring(0, 5);
            user_name.setText(s);
        } else {
            user_name.setText(name);
        }
        // Nothing is read back from this call; the score and the failure toast come only from the
        // get_user_info broadcasts handled in initBroadCast.
        DataService.getService().getUserInfo(AppLike.getAppLike().getToken(), appLike.getBriretixUserId(), "student");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user, container, false);
        // Must be set before initBroadCast and setHeader, which both use mContext.
        mContext = getActivity();
        initBroadCast();
        // Must run before setValidTime and setHeader, which write to the views it looks up.
        initView();
        setValidTime();
        setHeader();
        beginTransaction();
        return view;
    }

    private void initView() {
        user_img = (ImageView) view.findViewById(R.id.user_img);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_id = (TextView) view.findViewById(R.id.user_id);
        validTime = (TextView) view.findViewById(R.id.valid_time);
        user_score_layout = (LinearLayout) view.findViewById(R.id.user_score_layout);
        user_score = (TextView) view.findViewById(R.id.user_score);
        imageRemind = (ImageView) view.findViewById(R.id.image_remind);
        view.findViewById(R.id.stu_message_bt).setOnClickListener(this);
        user_img.setOnClickListener(this);
        view.findViewById(R.id.user_score_layout).setOnClickListener(this);
        // The dot is only ever turned on here; when the flag is false, the layout's own visibility
        // applies.
        if (appLike.getShowNews(ACTION_SHOW_NEWS_MSG)) {
            imageRemind.setVisibility(View.VISIBLE);
        }
        user_id.setText(appLike.getUserLoginName());

    }

    private void setHeader() {
        String url = Res.getRealImgUrl(appLike.getAvatarUrl());

        // Placeholder drawn from the user's name, shown unless the URL image loads.
        BitmapDrawable defaultDrawable = new BitmapDrawable(mContext.getResources(), ImageUtil.createTextImage(appLike.getName()));
        UrlImageViewHelper.setUrlDrawable(user_img, url, defaultDrawable);

        // The "yangguan" OEM build hides the score area entirely and every other build shows it;
        // showScore repeats this check so that a score arriving later does not re-show it.
        if (BriretixProp.getOem().equals("yangguan")){
            user_score_layout.setVisibility(View.GONE);
        } else {
            user_score_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置碎片
     */
    private void beginTransaction() {
        // When no child is found by tag, a teacher gets userFragmentT and anyone else gets
        // userFragmentS; it is then placed in fl_content through the child fragment manager under
        // the same tag.
        childFragment = getFragmentManager().findFragmentByTag(tag);
        if (childFragment == null) {
            childFragment = appLike.isTeacher() ? new userFragmentT() : new userFragmentS();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.fl_content, childFragment, tag).commit();
    }

    /**
     * 设置有效期时间提示
     */
    private void setValidTime() {
        LoginResp resp = appLike.getUser();
        int day = 0;
        long currentTime = 0;
        // The notice applies only with a stored login, a nonzero expire date and a temporary or
        // full account.
        if (resp != null && resp.getExpire_date() != 0 &&
                (resp.getFormalFlag() == TEMPORARY_ACCOUNT || resp.getFormalFlag() == FULL_ACCOUNT)) {

            currentTime = System.currentTimeMillis();
            //到期时间-当前时间
            long time = resp.getExpire_date() - currentTime;
            if (time > 0) {
                // Whole days left, rounded up by adding one to the floored count. For example, 36
                // hours left gives 129,600,000 / 86,400,000 = 1, so day = 2. A date already passed
                // leaves day at 0 and nothing is shown.
                day = (int) (time / 1000 / 60 / 60 / 24) + 1;
            }
            // Only expiries within 90 days are announced; the formatted string gets two spaces of
            // padding on each side.
            if (day > 0 && day <= 90) {
                validTime.setVisibility(View.VISIBLE);
                validTime.setText("  " + mContext.getString(R.string.valid_time, day) + "  ");
            }
        }
    }


    @Override
    public void onClick(View v) {
        // One Intent is shared by all branches; each sets the title and the "fragment_content" key
        // that fragmentContainer receives, and other ids start nothing.
        Intent it = new Intent(getActivity(), fragmentContainer.class);
        switch (v.getId()) {
            case R.id.stu_message_bt:
                // Clearing the stored flag keeps the dot off at the next initView; INVISIBLE keeps
                // its layout space.
                appLike.setShowNews(ACTION_SHOW_NEWS_MSG, false);
                imageRemind.setVisibility(View.INVISIBLE);
                it.putExtra("title", getString(R.string.message));
                it.putExtra("fragment_content", "msg");
                startActivity(it);
                break;
            case R.id.user_img:
                it.putExtra("title", getString(R.string.user_info));
                it.putExtra("no_title_bar", true);
                it.putExtra("fragment_content", "user_info");
                startActivity(it);
                break;
            case R.id.user_score_layout:
                it.putExtra("title", getString(R.string.credit_record));
                it.putExtra("fragment_content", "user_score_record");
                startActivity(it);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getName() {
        return "我的";
    }

    /**
     * 广播消息更新消息红点
     */
    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Success delivers the server JSON in an extra with the same name as the action.
                if ("get_user_info".equals(action)) {
                    String json = intent.getStringExtra("get_user_info");
                    responseData(json);
                } else if (ACTION_SHOW_NEWS_MSG.equals(action)) {
                    imageRemind.setVisibility(View.VISIBLE);
                } else if ("get_user_info_fail".equals(action)) {
                    ToastUtil.showShort(mContext, "获取用户信息失败");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_user_info");
        filter.addAction(ACTION_SHOW_NEWS_MSG);
        filter.addAction("get_user_info_fail");
        // Only senders holding the "com.briretix.P_tt" permission can deliver these actions; it must
        // be unregistered in onDestroyView, or the receiver leaks with the old view.
        mContext.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
    }

    /**
     * 获取服务器返回数据设置自己的信息
     */
    private void responseData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing or non-integer "code" reads as -1 and gets the network error toast, like
            // any other nonzero code.
            int status = jsonObject.optInt("code", -1);
            if (status == 0) {
                // Throws if "obj" is absent or not an object; that JSONException is only printed,
                // so no toast appears.
                JSONObject obj = jsonObject.getJSONObject("obj");
                Gson gson = new Gson();
                UserInfoStuEntity infoEntity = gson.fromJson(obj.toString(), UserInfoStuEntity.class);
                showScore(infoEntity.getScore());
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示积分
     */
    private void showScore(long score) {
        Log.e("分数", "--" + score);
        // Negative scores are ignored, leaving the previous text and visibility.
        if (score >= 0) {
            if (BriretixProp.getOem().equals("yangguan")){
                user_score_layout.setVisibility(View.GONE);
            } else {
                user_score_layout.setVisibility(View.VISIBLE);
            }
            user_score.setText(String.valueOf(score));
        }
    }

    @Override
    public void onDestroyView() {
        // receiver is assigned in initBroadCast just before registration, so this check only
        // matters if onCreateView never ran.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }
}
