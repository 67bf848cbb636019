/*
 * Fills a grid cell for each member with the name and an avatar. A text image of the name is drawn
 * on every bind as the placeholder, and UrlImageViewHelper swaps in the image from the member's
 * avatar URL. Rows are recycled through a holder stored in the view tag. getItem, getType and
 * getId read the member at a position for callers.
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
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.Student;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of a class's members: avatar (a text image of the name until the avatar loads) and name.
 */
public class studentAdapter extends BaseAdapter {
    Context context;
    /**
     * Replaced by reference in setData. getCount treats null as empty.
     */
    List<Student> data = new ArrayList<>();

    public studentAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Student> list) {
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Student getItem(int position) {
        // Returns Student instead of Object, so callers need no cast.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * User type of the member; 2 is a student, the only kind a class's creator may remove.
     */
    public int getType(int position) {
        return data.get(position).getType();
    }

    public int getId(int position) {
        // The member's user id, read from the same list the grid shows.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_student, null);
            holder = new ViewHolder(convertView);
        } else {
            // A recycled cell carries its holder in the tag set by the ViewHolder constructor.
            holder = (ViewHolder) convertView.getTag();
        }
        Student student = data.get(position);
        holder.name.setText(student.getName());
        // The placeholder is rebuilt from the name on every bind, so a recycled cell never shows
        // the previous member's letters.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), ImageUtil.createTextImage(student.getName()));
        // The placeholder is shown until the image from the resolved URL is loaded into the view.
        UrlImageViewHelper.setUrlDrawable(holder.img, Res.getRealImgUrl(student.getAvatarUrl()), drawable);
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView name;

        ViewHolder(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.img);
            name = (TextView) convertView.findViewById(R.id.name);
            // The tag is what getView reads back when it reuses this cell.
            convertView.setTag(this);
        }
    }
}
