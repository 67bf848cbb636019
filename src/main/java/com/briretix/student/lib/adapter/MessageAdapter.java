/*
 * Binds a list of MsgEntity messages into RecyclerView rows that show the content, the sender name
 * and a relative time. On each bind, formatText first calls showEllipsis to decide whether the
 * text is wider than two lines of the usable width. It then either replaces a <<![type, text]!>>
 * marker with coloured text, or swaps the TextView's URLSpans for MyClickSpan instances. Row
 * clicks, content clicks, long clicks and link taps all go to the one ClickListener given to
 * setClickListener. The row position travels in the R.id.tag_position tag, and onClick and
 * onLongClick call the listener without a null check, so it has to be set before the user can tap.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.MsgEntity;
import com.briretix.student.lib.util.CustomMovementMethod;
import com.briretix.student.lib.util.Res;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,View.OnLongClickListener {
    /**
     * Owned by the adapter: setData copies into it, and getData returns this live list, not a
     * copy.
     */
    List<MsgEntity> dataList =new ArrayList<>();
    Context context;
    /**
     * Stays zero until setScreenWidth is called; while it is zero, any text with a positive
     * measured width counts as long in showEllipsis.
     */
    int singleTvWidth;
    ClickListener mListener;
    public static final int EXPIRE_PRODUCT = 1;
    /**
     * Fallback sender name, read from AppLike on the first bind that has no sender and reused for
     * every later row.
     */
    String teacherName;
    Logger logger= Logger.getLogger(MessageAdapter.class);
    public MessageAdapter(Context context){
        this.context=context;
    }

    public void setData(List<MsgEntity> data){
        // A null list is ignored and the current rows stay on screen; otherwise the contents are
        // replaced and every row is redrawn.
        if(data != null){
            dataList.clear();
            dataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    public List<MsgEntity> getData(){
        return dataList;
    }

    public void setScreenWidth(int width){
        singleTvWidth = width-Res.dp2px(context,90);//减去90dp的边距
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.msg_item_layout, viewGroup, false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        MyViewHolder myViewHolder= (MyViewHolder) holder;
        MsgEntity entity = dataList.get(i);
        TextView contentTv=myViewHolder.content;
        // The raw content is set first because formatText and showEllipsis read the text back from
        // the TextView.
        contentTv.setText(entity.getContent());
        // Clears any content click listener that replaceUrl left on this recycled holder for an
        // earlier expired-product row.
        contentTv.setOnClickListener(null);
        formatText(contentTv,i,myViewHolder);
        if (TextUtils.isEmpty(entity.getFrom())){
            if (TextUtils.isEmpty(teacherName)) teacherName = AppLike.getAppLike().getName();
            myViewHolder.teacherName.setText(teacherName); //如果没有发送者,则用当前用户的名字代替
        } else {
            myViewHolder.teacherName.setText(entity.getFrom());
        }
        myViewHolder.msgDate.setText(TimeUtil.getRelativeTime(context,entity.getCreateTime()));
        //不要轻易改setTag的key 可能会有覆盖的风险
        myViewHolder.content.setOnLongClickListener(this);
        // Position stored for onLongClick; R.id.tag_position is the same key that onClick reads on
        // this view.
        myViewHolder.content.setTag(R.id.tag_position,i);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * 1 判断文本是否需要加省略号
     * 2 判断文本是否含有 <<! !>> 标记
     * 3 判断是否含有[URL]超链接
     */
    private void formatText(TextView contentTv, int position, MyViewHolder holder) {
        // Runs before any marker is replaced, so the width measured includes the raw <<! !>>
        // markup.
        showEllipsis(contentTv,holder,position);
        //判断消息内容是否含有 <<! !>>
        String msgText = contentTv.getText().toString();
        // Both markers must be present; text with only one of them falls through to the link
        // handling.
        if(msgText.contains("<<!") && msgText.contains("!>>")){
            replaceUrl(contentTv,position);
        }else{
            // 判断是否有超链接
            CharSequence cs = contentTv.getText();
            // Only spanned text, such as text linkified through the auto-link mask, reaches this
            // branch; plain text keeps no link spans.
            if (cs instanceof Spannable) {
                int end = cs.length();
                Spannable sp = (Spannable) cs;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(cs);
                // Copied spans are removed so that only MyClickSpan instances remain; their start
                // and end are still read from the original sp.
                style.clearSpans();// should clear old spans
                for (URLSpan url : urls) {
                    MyClickSpan myClickSpan = new MyClickSpan(url.getURL(),position);
                    style.setSpan(myClickSpan, sp.getSpanStart(url), sp
                            .getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // With the mask at zero, setText(style) does not linkify again and add URLSpans
                // over the custom spans. The mask is restored afterwards so the next bind's
                // setText is linkified.
                contentTv.setAutoLinkMask(0);
                contentTv.setMovementMethod(CustomMovementMethod.getInstance());
                contentTv.setText(style);
                contentTv.setAutoLinkMask(Linkify.ALL);
            }
        }
    }

    //判断是否要给下面的文字添加...
    private void showEllipsis(TextView contentTv, MyViewHolder holder, int position) {
        contentTv.measure(0, 0);
        String text1 = contentTv.getText().toString();
        TextPaint textPaint = contentTv.getPaint();
        textPaint.setTextSize(contentTv.getTextSize());
        float width = textPaint.measureText(text1);
        // Example: with singleTvWidth 800, a text measuring 1700 px is longer than 1600, so the
        // arrow and the bottom label appear and the row becomes clickable.
        if (width > singleTvWidth * 2) {
            holder.rightArrow.setVisibility(View.VISIBLE);
            holder.bottomTv.setVisibility(View.VISIBLE);
            // The row click listener is set here and removed in the else branch, so a recycled
            // holder does not report clicks with the position tag from an earlier long row.
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(R.id.tag_position,position);
        } else {
            holder.rightArrow.setVisibility(View.INVISIBLE);
            holder.bottomTv.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
        }
    }

    // 处理网页超链接
    public void replaceUrl(TextView messageC, int position) {
        try {
            // 格式: 前文<<![类型, 文字]!>>后文
            String[] strings = messageC.getText().toString().split("<<!");
            // The limit -1 keeps a trailing empty piece. For "Hi <<![1,\"Renew\"]!>> now",
            // strings[0] is "Hi ", strings2[0] is [1,"Renew"] and strings2[1] is " now". This
            // gives str "Hi Renew now", coloured from index 3 for 5 characters.
            String[] strings2 = strings[1].split("!>>", -1);
            JSONArray array = new JSONArray(strings2[0]);
            // The cast works only if the first element is an Integer; any parse or index failure
            // is caught below and the raw text stays.
            int type = (int) array.get(0);
            String content = array.get(1).toString();
            String str = strings[0] + content + strings2[1];
            // Only non-teacher users get the blue, clickable label for EXPIRE_PRODUCT; a tap on it
            // reaches onClick through the content_tv id.
            if (!AppLike.getAppLike().isTeacher() && (type == EXPIRE_PRODUCT)) {
                messageC.setText(Res.setTextColor(str, strings[0].length(),
                        content.length(), context.getResources().getColor(R.color.blue_text)));
                messageC.setOnClickListener(this);
                messageC.setTag(R.id.tag_position,position);
            }else{
                messageC.setText(Res.setTextColor(str, strings[0].length(),
                        content.length(), context.getResources().getColor(R.color.black)));
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView bottomTv;
        TextView content;
        TextView teacherName;
        TextView msgDate;
        ImageView rightArrow;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            bottomTv =itemView.findViewById(R.id.bottom_tv);
            content=itemView.findViewById(R.id.content_tv);
            teacherName=itemView.findViewById(R.id.teacher_name);
            msgDate=itemView.findViewById(R.id.msg_date);
            rightArrow=itemView.findViewById(R.id.right_arrow);
        }
    }

    /**
     * 点击整个文本
     */
    @Override
    public void onClick(View v) {
        // The tag is set in onBindViewHolder for the content view, and in showEllipsis or
        // replaceUrl before either sets this listener.
        int position= (int) v.getTag(R.id.tag_position);
        int id = v.getId();
        if (id == R.id.content_tv) {
            mListener.ClickItem("",true,position);
        } else if (id == R.id.itemview) {
            mListener.ClickItem("",false,position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position= (int) v.getTag(R.id.tag_position);
        // The "longClick" string marks the event for the listener. Returning false reports the
        // long click as not consumed.
        mListener.ClickItem("longClick",true,position);
        return false;
    }

    /**
     * Carries the URL and the row position captured at bind time, so a tap reports the link
     * without reading a view tag.
     */
    public class MyClickSpan extends ClickableSpan {
        String url;
        int position;
        public MyClickSpan(String url,int position){
            this.url=url;
            this.position=position;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(context.getResources().getColor(R.color.blue_text));
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Reports a link tap with ISClickText false, the same flag as a whole-row tap, but
            // with a non-empty url.
            mListener.ClickItem(url,false,position);
        }
    }

    public interface ClickListener{
        //如果点击Item，ISClickText=false，如果点击Text,ClickText=true
        void ClickItem(String url,boolean ISClickText,int position);
    }

    public void setClickListener(ClickListener listener){
        mListener=listener;
    }

}
