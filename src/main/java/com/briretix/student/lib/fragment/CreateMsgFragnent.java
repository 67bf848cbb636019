/*
 * Lets the user write a text message, pick target classes and send the message to all picked class
 * IDs through DataService.sendMessage. Picking happens on a separate fragmentContainer screen
 * started with the current IDs; its answer and the send result both come back as broadcasts to the
 * receiver built in initBroadCast. checkList holds the chosen classes and is the same list the
 * adapter draws, as one title chip followed by one chip per class. The loading dialog opened on
 * send is dismissed when validation fails or when a success, error or failure reply arrives.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.progressDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateMsgFragnent extends BaseFragment implements View.OnClickListener {
    RecyclerView recyclerView;
    EditText content;
    BroadcastReceiver receiver;
    Context mContext;
    Adapter adapter;
    LoadingDialog myDialog;
    /**
     * Replaced wholesale by each CLASS_LIST_INFO broadcast; it starts empty, and sendMsg also
     * accepts it being null.
     */
    ArrayList<TeacherGroupEntity> checkList = new ArrayList<>();
    /**
     * Action of the chooser's reply broadcast; CHOOSE_CLASS_ID is the extra carrying the already
     * chosen IDs as a JSON array string.
     */
    public static final String CLASS_LIST_INFO = "class_list_info";
    public static final String CHOOSE_CLASS_ID = "choose_class_id";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_msg_layout, container, false);
        mContext = getActivity();
        initView(view);
        // Registered with each new view and unregistered in onDestroyView, so registration follows
        // the view's lifetime.
        initBroadCast();
        return view;
    }


    public void initView(View view) {
        view.findViewById(R.id.finish_arrrow).setOnClickListener(this);
        view.findViewById(R.id.send_msg).setOnClickListener(this);
        view.findViewById(R.id.add_class).setOnClickListener(this);
        content = (EditText) view.findViewById(R.id.content);
        content.requestFocus();
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(mContext)
                // set to  enable/disable scrolling
                .setScrollingEnabled(true)
// set maximum views count in a particular row
                .setMaxViewsInRow(100)
                .setOrientation(1)
// set row strategy type to place views in order they were added or by row
                .setRowStrategy(1)
// whether add last row as is or remove from layout
                .withLastRow(true)
// build layout manager
                .build();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(chipsLayoutManager);
        adapter = new Adapter(mContext);
        recyclerView.setAdapter(adapter);
        this.recyclerView = recyclerView;
        InputFilter filter = new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udC00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    ToastUtil.showShort(mContext, R.string.input_emoji);
                    // Returning "" drops the whole inserted chunk, so a paste with one match loses
                    // all its text; returning null keeps the input unchanged.
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the view's whole filter array, so filters set in the layout no
        // longer apply.
        content.setFilters(new InputFilter[]{filter});
    }

    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<TeacherGroupEntity> groupEntities = new ArrayList<>();
        Context mContext;

        public Adapter(Context mContext) {
            this.mContext = mContext;
        }

        public void configItem(ArrayList<TeacherGroupEntity> groupEntities) {
            // Keeps the caller's list object, so after addClass it is the same object as
            // checkList.
            this.groupEntities = groupEntities;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_create_message, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Position 0 is the fixed title cell; its text view is cleared because holders are
            // recycled between positions.
            if (position == 0) {
                viewHolder.mTitleTv.setVisibility(View.VISIBLE);
                viewHolder.mTextView.setVisibility(View.INVISIBLE);
                viewHolder.mTextView.setText("");
            } else {
                viewHolder.mTitleTv.setVisibility(View.INVISIBLE);
                viewHolder.mTextView.setVisibility(View.VISIBLE);
                // Entities are offset by one, so position 1 shows the first class.
                viewHolder.mTextView.setText(groupEntities.get(position - 1).getGroupName());
            }


        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTextView;
            TextView mTitleTv;

            public ViewHolder(View itemView) {
                super(itemView);
                mTitleTv = (TextView) itemView.findViewById(R.id.title);
                mTextView = (TextView) itemView.findViewById(R.id.textView);

            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the title, so an empty selection still shows the title cell.
            return groupEntities.size() + 1;
        }
    }

    public void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (intent.getAction().equals(CLASS_LIST_INFO)) {
                    // Unchecked cast of the serialized list; a missing extra leaves checkList
                    // null.
                    checkList = (ArrayList<TeacherGroupEntity>) intent.getSerializableExtra("classInfo");
                    addClass();
                } else if ("send_msg".equals(action) && intent.getStringExtra("send_msg") != null) {
                    String result = intent.getStringExtra("send_msg");
                    parseSendResult(result);
                } else if ("send_msg".equals(action) || "send_msg_fail".equals(action)) {
                    // A transport failure arrives as "send_msg" with no extra.
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "发送消息失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(CLASS_LIST_INFO);
        filter.addAction("send_msg");
        filter.addAction("send_msg_fail");
        mContext.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
    }

    private void parseSendResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing code reads as -1 and takes the error branch.
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                // myDialog is set in onClick before sendMsg runs, so a reply to a send from this
                // screen finds it set.
                myDialog.dismiss();
                ToastUtil.showShort(mContext, R.string.send_msg_succ);
                getActivity().finish();
            } else {
                myDialog.dismiss();
                Toast.makeText(getActivity(), R.string.dialog_content_network_err, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addClass() {
        adapter.configItem(checkList);
    }

    /**
     * Width in pixels of the view's text, measured with a new Paint at the view's text size.
     */
    public float getTextLength(TextView textView) {
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        return paint.measureText(textView.getText().toString());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.finish_arrrow) {
            getActivity().finish();
        } else if (id == R.id.send_msg) {
            // The dialog is shown before validation; sendMsg dismisses it on each case it refuses.
            myDialog = progressDialog.getMyDialog(mContext, R.string.sending, true);
            myDialog.show();
            sendMsg();
        } else if (id == R.id.add_class) {
            Intent intent = new Intent(getActivity(), fragmentContainer.class);
            intent.putExtra("fragment_content", "choose_class");
            intent.putExtra("no_title_bar", true);
            // The current selection goes to the chooser so it can show those classes as already
            // picked.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < checkList.size(); i++) {
                jsonArray.put(checkList.get(i).getId());
            }
            intent.putExtra(CHOOSE_CLASS_ID, jsonArray.toString());
            startActivity(intent);
        }
    }


    public void sendMsg() {
        // The trimmed text must be non-empty, and the trimmed text is what is sent.
        if (!TextUtils.isEmpty(content.getText().toString().trim())) {
            if (checkList != null && checkList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < checkList.size(); i++) {
                    jsonArray.put(checkList.get(i).getId());
                }
                // The result comes back as a send_msg or send_msg_fail broadcast, handled in
                // initBroadCast.
                DataService.getService().sendMessage(appLike.getToken(), 3, jsonArray, content.getText().toString().trim(), appLike.getName());
            } else {
                myDialog.dismiss();
                ToastUtil.showShort(mContext, R.string.send_class_null);
            }

        } else {
            myDialog.dismiss();
            ToastUtil.showShort(mContext, R.string.send_null);
        }

    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            // Pairs with the registration made in onCreateView through initBroadCast.
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }
}
