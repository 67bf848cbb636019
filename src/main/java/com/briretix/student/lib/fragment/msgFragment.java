/*
 * Shows the signed-in user's inbox messages in a vertical list and lets the user open, follow or
 * delete them. Requests go out through DataService, and answers come back only as broadcasts. The
 * receiver registered in onCreateView routes those broadcasts to parseMsgData or parseDelMsg, and
 * it stays registered until onDestroyView. A successful delete reloads the whole list rather than
 * removing one row. Taps arrive through the adapter's click callback, which leads to a delete
 * dialog, a detail screen, an offer jump or a link; an offer jump broadcasts the product id and
 * closes the host activity.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.MessageAdapter;
import com.briretix.student.lib.model.MsgEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.listDialog;
import com.briretix.student.lib.view.state.StateLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class msgFragment extends BaseFragment {

    /**
     * The host activity, set in onCreateView. The adapter, the dialog, the broadcasts and both
     * receiver registration and unregistration all use it, so those calls must see the same
     * object.
     */
    Context mContext;
    MessageAdapter msgAdapter;
    /**
     * Refilled on every parse of a load reply and handed to the adapter with setData. It is
     * cleared before the reply code is checked.
     */
    List<MsgEntity> msgList = new ArrayList<>();
    private StateLayout mSlLayout;
    /**
     * Option labels for the delete dialog. It is created lazily and cleared on each use, so it
     * only ever holds the single delete entry.
     */
    List<String> contentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        mContext = getActivity();
        // initView must run before loadData, because loadData calls mSlLayout.showLoading and
        // mSlLayout is assigned in initView. The receiver is registered before the request, so the
        // reply broadcast has a listener.
        initView(view);
        initReceiver();
        loadData();
        return view;

    }

    private void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        msgAdapter = new MessageAdapter(mContext);
        // Passes the first value returned by Res.getScreenWH to the adapter as its screen width.
        msgAdapter.setScreenWidth(Res.getScreenWH(getActivity())[0]);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(msgAdapter);
        msgAdapter.setClickListener(new MessageAdapter.ClickListener() {
            @Override
            public void ClickItem(String urlStr, boolean isRichText, int position) {
                // The adapter signals a long press with the literal "longClick" in urlStr. The
                // other branches are tried in order: an empty URL on plain text opens the details,
                // any rich-text tap goes to parseContent, and everything else is treated as a
                // link.
                if (urlStr.equals("longClick")) {// 长按删除消息
                    deleteMsg(msgAdapter.getData().get(position).getId());
                } else if (TextUtils.isEmpty(urlStr) && !isRichText) { // 短按查看详情
                    MsgEntity msgEntity = msgAdapter.getData().get(position);
                    Gson gson = new Gson();
                    // The whole entity travels to fragmentContainer as JSON in the "message_item"
                    // extra, next to "fragment_content" set to "message_detail".
                    String bean = gson.toJson(msgEntity);
                    Intent intent = new Intent(getActivity(), fragmentContainer.class);
                    intent.putExtra("fragment_content", "message_detail");
                    intent.putExtra("title", mContext.getResources().getString(R.string.msg_detail));
                    intent.putExtra("message_item", bean);
                    startActivity(intent);
                } else if (isRichText) { // 处理福利消息
                    parseContent(msgAdapter.getData().get(position).getContent());

                } else { // 处理链接跳转
                    parseUrl(urlStr);
                }
            }
        });
        mSlLayout = (StateLayout) view.findViewById(R.id.sl_error);
        mSlLayout.setEmptyImage(R.drawable.bg_empty_msg);
        // Tapping the error view retries the load.
        mSlLayout.setErrorClickListener(v -> loadData());

    }

    /**
     * 删除消息
     **/
    private void deleteMsg(long myId) {
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        contentList.clear();
        listDialog dialog = new listDialog(mContext);
        contentList.add(getString(R.string.delete));
        dialog.setData(contentList);
        dialog.show();
        dialog.setOnClickListener(new listDialog.OnClickListener() {
            @Override
            public void onClick(int position) {
                // Position 0 is the only entry, "delete". The outcome comes back later as a
                // "del_msg" or "del_msg_fail" broadcast. Any tap dismisses the dialog.
                if (position == 0) {
                    DataService.getService().delInBoxMessage(appLike.getToken(), myId);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 福利消息解析
     **/
    private void parseContent(String content) {
        // The offer payload is the JSON array between the first "<<!" and the next "!>>". Example:
        // "Gift <<![1,\"x\",[\"42\"]]!>>" gives [1,"x",["42"]]; the first element is 1, so the
        // product id is "42", the first item of the third element. Any other first value does
        // nothing. Any parse, cast or index error is printed and ignored.
        if (content.contains("<<!") && content.contains("!>>")) {
            try {
                String jsonStr = content.split("<<!")[1].split("!>>")[0];
                JSONArray jsonArray = new JSONArray(jsonStr);
                if ((int) jsonArray.get(0) == 1) {
                    String productId = jsonArray.getJSONArray(2).get(0).toString();
                    navigateToShop(productId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转至商品界面
     */
    private void navigateToShop(String productId) {
        // Broadcasts the product id under the "jump_shop" action, then finishes the host activity.
        Intent intent1 = new Intent("jump_shop");
        intent1.putExtra("productId", productId);
        mContext.sendBroadcast(intent1);
        getActivity().finish();

    }


    /**
     * 解析跳转链接
     **/
    private void parseUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String appId = uri.getQueryParameter("appId");
            String path = uri.getPath();
            String productId = "";
            if (!TextUtils.isEmpty(uri.getFragment())) {
                String param[] = uri.getFragment().split("\\/");
                if (param.length > 2) {
                    productId = param[2];
                }
            }
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(productId) && path.equals("/static/market/") && appId.equals(appLike.getUser().getOrg_id()) && !appLike.isTeacher()) { // 跳转商品
                navigateToShop(productId);
            } else {
                if (!TextUtils.isEmpty(url)) {
                    Intent intent;
                    if (url.startsWith("www")) {
                        intent = new Intent("android.intent.action.VIEW", Uri.parse("http://" + url));
                    } else {
                        intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    }
                    startActivity(intent);
                }
            }

        } catch (Exception e) {

        }

    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_receive_msg".equals(action)) {
                    String data = intent.getStringExtra("receivedMsg");
                    parseMsgData(data);
                } else if ("get_receive_msg_fail".equals(action)) {
                    // A failed load shows the error state, whose click listener retries.
                    mSlLayout.showError();
                } else if ("del_msg".equals(action)) {
                    String data = intent.getStringExtra("delMsg");
                    parseDelMsg(data);
                } else if ("del_msg_fail".equals(action)) {
                    Toast.makeText(getActivity(), "删除消息失败", Toast.LENGTH_SHORT).show();
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_receive_msg");
        intentFilter.addAction("get_receive_msg_fail");
        intentFilter.addAction("del_msg");
        intentFilter.addAction("del_msg_fail");
        // Only senders holding the "com.briretix.P_tt" permission can deliver these actions. The
        // registration is undone in onDestroyView.
        mContext.registerReceiver(receiver, intentFilter, "com.briretix.P_tt", null);

    }

    private void loadData() {
        // The loading state stays until a success or failure broadcast arrives.
        mSlLayout.showLoading();
        String token = appLike.getToken();
        DataService.getService().getInBoxMessageIncByMaxId(token, 0, -1000);
    }

    private void parseMsgData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A reply without a code defaults to -1 and shows the error state.
            int code = jsonObject.optInt("code", -1);
            msgList.clear();
            if (code == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("obj");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MsgEntity msgEntity = new Gson().fromJson(jsonArray.get(i).toString(), MsgEntity.class);
                    msgList.add(msgEntity);
                }
                msgAdapter.setData(msgList);
                if (msgList.size() == 0) {
                    mSlLayout.showEmpty(getString(R.string.msg_empty));
                } else {
                    mSlLayout.showContent();
                }
                // Stores the id of the first listed message in shared preferences under "msgId"
                // plus the login name, so each account keeps its own value.
                if (msgList.size() > 0) {
                    SharedPreferences sp = appLike.getShared();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("msgId" + appLike.getLoginName(), msgList.get(0).getId()).apply();

                }
            } else {
                mSlLayout.showError();
            }
        } catch (JSONException e) {
            // Malformed JSON only shows a toast and leaves the state layout as it was, such as
            // still loading.
            ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            e.printStackTrace();
        }

    }

    private void parseDelMsg(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code", -1);
            // On success the list is fetched again from the server instead of being edited
            // locally.
            if (code == 0) {
                loadData();
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            // Malformed JSON is printed with no toast.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            // Must use the same context the receiver was registered on in onCreateView.
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }


    @Override
    public String getName() {
        return "我的消息";
    }
}
