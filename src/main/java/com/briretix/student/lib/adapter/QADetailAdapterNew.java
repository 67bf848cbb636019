/*
 * Feeds a ListView with a list of detail entries plus one thread object, both supplied together
 * through setData. getView reuses a row view and reads back the ViewHolder stored in its tag. It
 * then starts an ImageAsyncTask for the row's image and chooses an avatar and name from the
 * thread, based on the entry's getGenFrom value. The zhuiwen view is shown only for the getGenFrom
 * 108 branch, and only when AppLike's getShowZW is true. It then carries the entry as its tag for
 * the click listener set through setOnClickListener.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.QADetailEntity;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.util.ImageAsyncTask;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.util.TimeUtil;

import java.util.List;

public class QADetailAdapterNew extends BaseAdapter {

    static final int  TEACHER_REPLIED=1;//完成回复
    static final int  TEACHER_NOT_REPLIED=2;//未回复
    static final int  STUDENT_READ=4;        //学生已读
    static final int  STUDENT_NOT_READ=8;        //学生未读

    Context context;
    List<QADetailEntity> data;
    QAListEntity.ThreadBean thread;
    View.OnClickListener onClickListener;
    public QADetailAdapterNew(Context context) {
        super();
        this.context = context;
    }

    public void setData(List<QADetailEntity> data,QAListEntity.ThreadBean thread) {
        this.data = data;
        this.thread=thread;
        this.notifyDataSetChanged();
    }
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener=onClickListener;
    }

    @Override
    public int getCount() {
        // Returning 0 while data is null means getView is not called before setData has supplied
        // both the list and the thread.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data == null ? i : data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        QADetailEntity detailEntity = data.get(i);

        // A fresh row is inflated only when there is no view to recycle. The ViewHolder
        // constructor stores itself as the view's tag, which the else branch reads back.
        if(view==null) {
            view = View.inflate(context, R.layout.item_qa_detail, null);
            viewHolder = new ViewHolder(view);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A new task is started on every getView call, including for recycled rows.
        new ImageAsyncTask(detailEntity, null,  viewHolder.img, context).execute();
        String photo;
        String cann;
        // With 108 the thread's Tav and Tname values are used. Any other value uses Sav and Sname,
        // and zhuiwen is hidden.
        if(detailEntity.getGenFrom()==108) {
            photo = thread.getTav();//老师
            cann = thread.getTname();
            if(AppLike.getAppLike().getShowZW()){
                viewHolder.zhuiwen.setVisibility(View.VISIBLE);
            }else{
                viewHolder.zhuiwen.setVisibility(View.GONE);
            }
            if(this.onClickListener!=null){
                // The entry is stored as the tag so the shared listener can tell which entry's
                // zhuiwen was tapped.
                viewHolder.zhuiwen.setTag(detailEntity);
                viewHolder.zhuiwen.setOnClickListener(this.onClickListener);
            }
        }else {
            photo = thread.getSav();
            cann =  thread.getSname();//学生
            viewHolder.zhuiwen.setVisibility(View.GONE);
        }
        viewHolder.user_name.setText(cann);
        String borWebimg = Res.getRealImgUrl(photo);
        // An image drawn from the name text serves as the default drawable while
        // UrlImageViewHelper loads the avatar URL.
        BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources(), ImageUtil.createTextImage(cann));
        UrlImageViewHelper.setUrlDrawable(viewHolder.user_img, borWebimg, bmpDraw);
        viewHolder.time.setText(TimeUtil.getRelativeTime(context, detailEntity.getUpdateTime()));
        return view;
    }

    public static class ViewHolder {
        ImageView img, user_img;
        TextView user_name, time,zhuiwen;
        long id;

        public long getId() {
            return id;
        }

        ViewHolder(View view) {
            img = (ImageView) view.findViewById(R.id.img);
            user_img = (ImageView) view.findViewById(R.id.user_img);
            user_name = (TextView) view.findViewById(R.id.user_name);
            time = (TextView) view.findViewById(R.id.time);
            zhuiwen=view.findViewById(R.id.zhuiwen);
            view.setTag(this);
        }
    }
}
