/*
 * Shows a teacher's received and sent messages in one list with two tabs, and lets the teacher
 * open a message, follow a link or start composing one. Fetches are started through DataService.
 * The registered receiver hands each success broadcast to parseReceivedMsg or parseSendMsgData,
 * which refill the matching cached list and the adapter. isSendFragment records which tab is
 * selected and decides which list is fetched again on resume or after a deletion. The group list
 * requested in getClassInfo gates the create-message button.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.MessageAdapter;
import com.briretix.student.lib.model.MsgEntity;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ParseMyGroups;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.state.StateLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherMsgFragment extends BaseFragment implements View.OnClickListener {
    BroadcastReceiver receiver;
    Context mContext;
    RelativeLayout rlSend;
    RelativeLayout rlReceive;
    TextView createMsg;
    ImageView imageFinish;
    RecyclerView recyclerView;
    StateLayout mSlLayout;

    //当前是否处于已发信息的fragment中
    boolean isSendFragment;
    MessageAdapter msgAdapter;

    /**
     * Cached results for each tab; switching tabs reuses a non-empty cache instead of fetching
     * again, and each parse method clears its own list before refilling it.
     */
    List<MsgEntity> receivedMsgList;
    List<MsgEntity> sendedMsgList;
    //老师的班级群列表
    List<TeacherGroupEntity> groupEntityList;

    /**
     * The lists start empty rather than null, so the tab switch, the parse methods and the
     * create-message check can call size() and clear() at once; the received tab is the initial
     * one.
     */
    public TeacherMsgFragment() {
        isSendFragment = false;
        receivedMsgList = new ArrayList<>();
        sendedMsgList = new ArrayList<>();
        groupEntityList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teacher_msg_layout, container, false);
        mContext = getActivity();
        initView(view);
        // The receiver is registered on mContext, so mContext must be set first; groupEntityList
        // is filled only when this receiver handles get_group_by_teacher.
        initBroadCaset();

        getClassInfo();
        return view;
    }

    public void initView(View view) {
        rlReceive = view.findViewById(R.id.rl_receive_msg);
        rlSend = view.findViewById(R.id.rl_send_msg);
        createMsg = view.findViewById(R.id.create_msg);
        imageFinish = view.findViewById(R.id.finish);
        recyclerView = view.findViewById(R.id.list);
        mSlLayout = view.findViewById(R.id.sl_error);
        // The empty image is set once here, while each parse method chooses its own empty text.
        mSlLayout.setEmptyImage(R.drawable.bg_empty_msg);
        setAdapter();
        rlReceive.setOnClickListener(this);
        rlSend.setOnClickListener(this);
        createMsg.setOnClickListener(this);
        imageFinish.setOnClickListener(this);
        // Marks the received tab as selected, matching the initial isSendFragment value of false.
        rlReceive.setBackgroundResource(R.drawable.msg_checked);
        initDelListener();
    }

    private void initBroadCaset() {
        // Dispatches on the action string; each success action carries its JSON payload as a
        // string extra, and the extra key differs per action.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                //获取已收消息广播
                if ("get_receive_msg".equals(action)) {
                    String msg = intent.getStringExtra("receivedMsg");
                    parseReceivedMsg(msg);
                } else if ("get_receive_msg_fail".equals(action)) {
                    Toast.makeText(getActivity(), "获取已收消息失败", Toast.LENGTH_SHORT).show();
                }
                //获取已发消息广播
                else if ("get_send_msg".equals(action)) {
                    String sendMsg = intent.getStringExtra("sendMsg");
                    parseSendMsgData(sendMsg);
                } else if ("get_send_msg_fail".equals(action)) {
                    Toast.makeText(getActivity(), "获取已发消息失败", Toast.LENGTH_SHORT).show();
                }
                //成功删除消息广播
                else if ("del_msg".equals(action)) {
                    // After a successful deletion only the tab being viewed is fetched again, so
                    // the other tab's cache keeps its old items until it is refreshed.
                    if (isSendFragment)
                        getSendMsg();
                    else
                        getReceiveMsg();
                }
                //获取老师所在群组信息
                else if ("get_group_by_teacher".equals(action)) {
                    String groupInfo = intent.getStringExtra("groupByTeacher");
                    // An empty or missing extra leaves the previous group list in place. Otherwise
                    // the list is replaced by whatever ParseMyGroups returns, which is why the
                    // create-message check also tests for null.
                    if (!TextUtils.isEmpty(groupInfo)) {
                        groupEntityList = ParseMyGroups.parseJson(groupInfo, null, null, getActivity());
                    }
                }
                //删除信息失败
                else if ("del_msg_fail".equals(action)) {
                    Toast.makeText(getActivity(), "删除消息失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_receive_msg");
        intentFilter.addAction("get_receive_msg_fail");
        intentFilter.addAction("del_msg");
        intentFilter.addAction("get_send_msg");
        intentFilter.addAction("get_send_msg_fail");
        intentFilter.addAction("get_group_by_teacher");
        intentFilter.addAction("del_msg_fail");
        // The permission argument limits delivery to broadcasts from senders that hold that
        // permission; onDestroyView unregisters on the same context.
        mContext.registerReceiver(receiver, intentFilter, "com.briretix.P_tt", null);
    }

    //将adapter绑定在ui上
    public void setAdapter() {
        msgAdapter = new MessageAdapter(mContext);
        msgAdapter.setScreenWidth(Res.getScreenWH(getActivity())[0]);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(msgAdapter);
        // Starts a received-message fetch as soon as the list is attached, before any tab is
        // tapped.
        getReceiveMsg();
        msgAdapter.setClickListener(new MessageAdapter.ClickListener() {
            @Override
            public void ClickItem(String url, boolean isUrl, int position) {
                //跳转到消息详情
                if (TextUtils.isEmpty(url)) {
                    MsgEntity msgEntity = msgAdapter.getData().get(position);
                    String msgJson = new Gson().toJson(msgEntity);
                    Intent intent = new Intent(getActivity(), fragmentContainer.class);
                    intent.putExtra("fragment_content", "message_detail");
                    intent.putExtra("title", mContext.getResources().getString(R.string.msg_detail));
                    intent.putExtra("message_item", msgJson);
                    startActivity(intent);
                }
                //点击链接打开浏览器
                else if (!isUrl) {
                    parseUrl(url);
                }
            }
        });
    }

    //获取班级群信息
    public void getClassInfo() {
        // Sends the logged-in user's id and token; nothing is returned here, and the group list
        // changes only when the receiver handles get_group_by_teacher.
        int briretixUserId = appLike.getBriretixUserId();
        String token = appLike.getToken();
        DataService.getService().getMyGroupsById(token, briretixUserId);

    }

    //解析收到的链接
    private void parseUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("www")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://" + url));
                startActivity(intent);
            } else {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(intent);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the selected tab again on every resume, including the return from the detail or
        // compose screens.
        if (isSendFragment)
            getSendMsg();
        else
            getReceiveMsg();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_receive_msg:
                rlReceive.setBackgroundResource(R.drawable.msg_checked);
                rlSend.setBackgroundResource(R.color.bdefault);
                isSendFragment = false;
                // A non-empty cache is shown directly. An empty one triggers a fetch, and the list
                // appears when the parse method runs.
                if (receivedMsgList.size() == 0) {
                    getReceiveMsg();
                } else {
                    mSlLayout.showContent();
                    msgAdapter.setData(receivedMsgList);
                }

                break;
            case R.id.rl_send_msg:
                rlReceive.setBackgroundResource(R.color.bdefault);
                rlSend.setBackgroundResource(R.drawable.msg_checked);
                isSendFragment = true;
                if (sendedMsgList.size() == 0) {
                    getSendMsg();
                } else {
                    mSlLayout.showContent();
                    msgAdapter.setData(sendedMsgList);
                }
                break;
            case R.id.create_msg:
                // Composing needs at least one class group. groupEntityList stays empty until the
                // group broadcast has been parsed, so a tap before that shows the error toast.
                if (groupEntityList != null && groupEntityList.size() > 0) {
                    Intent intent = new Intent(getActivity(), fragmentContainer.class);
                    intent.putExtra("fragment_content", "create_msg");
                    intent.putExtra("no_title_bar", true);
                    startActivity(intent);
                } else {
                    MyToast.makeText(mContext, "你还没有可以发消息的班级哦,\n先去创建一个吧", MyToast.InfoType.Error).show();
                }
                break;
            case R.id.finish:
                getActivity().finish();
                break;
        }
    }

    private void initDelListener() {
    }

    //获取已发信息
    public void getSendMsg() {
        // Both fetch methods send the current token with the same fixed numeric arguments and
        // return no data directly.
        DataService.getService().getOutBoxMessageIncByMaxId(appLike.getToken(), 0, -1000);
    }

    //获取收到的信息
    public void getReceiveMsg() {
        DataService.getService().getInBoxMessageIncByMaxId(appLike.getToken(), 0, -1000);
    }

    //解析接收到的已收消息
    private void parseReceivedMsg(String json) {
        try {
            // A missing code becomes -1 and is reported as a network error. Malformed JSON, or a
            // code-0 reply without an obj array, throws JSONException and gets the same toast.
            JSONObject jObj = new JSONObject(json);
            int code = jObj.optInt("code", -1);
            // Clearing happens before the code check, so after a non-zero code the cache is empty
            // and the next tab switch fetches again.
            receivedMsgList.clear();
            if (code == 0) {
                JSONArray jsonArray = jObj.getJSONArray("obj");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is turned back into a string and mapped to MsgEntity with
                    // Gson; for example, an obj array of three messages yields three entries in
                    // array order.
                    String msg = jsonArray.get(i).toString();
                    MsgEntity msgEntity = new Gson().fromJson(msg, MsgEntity.class);
                    receivedMsgList.add(msgEntity);
                }
                if (receivedMsgList.size() == 0) {
                    mSlLayout.showEmpty(R.string.msg_empty);
                } else {
                    mSlLayout.showContent();
                }
                if (receivedMsgList.size() > 0) {
                    // The id of the first entry is stored under teacherMsgId plus the login name,
                    // so each login has its own key; nothing is stored when the list is empty.
                    appLike.getShared().edit().putLong("teacherMsgId" + appLike.getLoginName(), receivedMsgList.get(0).getId()).apply();
                }
                msgAdapter.setData(receivedMsgList);
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            e.printStackTrace();
        }
    }

    //解析接收到的已发消息
    private void parseSendMsgData(String json) {
        try {
            JSONObject jObj = new JSONObject(json);
            int code = jObj.optInt("code", -1);
            // Mirrors parseReceivedMsg but uses the sent-message empty text and stores no id.
            sendedMsgList.clear();
            if (code == 0) {
                JSONArray jsonArray = jObj.getJSONArray("obj");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String msg = jsonArray.get(i).toString();
                    MsgEntity msgEntity = new Gson().fromJson(msg, MsgEntity.class);
                    sendedMsgList.add(msgEntity);
                }
                if (sendedMsgList.size() == 0) {
                    mSlLayout.showEmpty(R.string.msg_empty_send);
                } else {
                    mSlLayout.showContent();
                }
                msgAdapter.setData(sendedMsgList);
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering on the same context stops any later broadcast from reaching the parse
        // methods after the view is gone.
        if (receiver != null)
            mContext.unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
