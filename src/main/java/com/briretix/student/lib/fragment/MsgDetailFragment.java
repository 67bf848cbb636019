package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.MsgEntity;
import com.briretix.util.TimeUtil;

/**
 * 消息详情: the whole text of one inbox or outbox message, given as JSON in the "message_item"
 * argument, with its sender and time. Web links in the text open in the browser.
 */
public class MsgDetailFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_detail, container, false);
        // Requires "message_item"; Gson gives null for a null string, and entity is used without a
        // check.
        MsgEntity entity = new Gson().fromJson(getArguments().getString("message_item"), MsgEntity.class);
        TextView from = (TextView) view.findViewById(R.id.msg_from);
        TextView time = (TextView) view.findViewById(R.id.msg_time);
        TextView content = (TextView) view.findViewById(R.id.msg_content);
        // As in the list, a message without a sender is shown under the user's own name.
        from.setText(TextUtils.isEmpty(entity.getFrom()) ? appLike.getName() : entity.getFrom());
        time.setText(TimeUtil.format(entity.getCreateTime(), TimeUtil.formatStringYMDHM_POINT));
        content.setText(entity.getContent());
        // Only web URLs become links; phone numbers and e-mail addresses stay plain text.
        Linkify.addLinks(content, Linkify.WEB_URLS);
        // Without LinkMovementMethod the links would be shown but would not respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public String getName() {
        return "消息详情";
    }
}
