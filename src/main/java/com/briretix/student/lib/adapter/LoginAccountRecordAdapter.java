/*
 * Lists previously used login account strings, each row with a delete icon and a tappable body.
 * Both taps hand the row's string to a Listener instead of acting directly. Deletion happens in
 * two steps: the listener decides, then calls removeItem, which drops the matching entry from the
 * shared list and animates it out.
 */
package com.briretix.student.lib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;

import java.util.List;

public class LoginAccountRecordAdapter extends RecyclerView.Adapter<LoginAccountRecordAdapter.ViewHolder> {
    /**
     * Holds the caller's own list, which removeItem changes in place, so the list must be mutable
     * and the caller sees the removals.
     */
    private final List<String> mValues;
    private final Listener mListener;

    public LoginAccountRecordAdapter(List<String> items, Listener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * indexOf finds only the first equal string, so with duplicates each call removes one entry. A
     * string that is not present changes nothing.
     */
    public void removeItem(String phone)
    {
        int pos = mValues.indexOf(phone);
        if (pos >=0)
        {
            mValues.remove(pos);
            notifyItemRemoved(pos);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.login_record_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String value =  mValues.get(position);
        holder.mContentView.setText(value);

        // The row's string, not its position, is captured, so rows not rebound after a removal
        // still report their correct value.
        holder.mDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mListener.removeItem(value);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clickedItem(value);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView mContentView;
        public final ImageView mDeleteImageView;

        public ViewHolder(View view) {
            super(view);
            mContentView = view.findViewById(R.id.content);
            mDeleteImageView = view.findViewById(R.id.delete_imageView);
        }

    }
    /**
     * removeItem here is the delete request sent out by the adapter. The adapter's own removeItem
     * performs the removal.
     */
    public interface Listener
    {
        void removeItem(String name);
        void clickedItem(String name);
    }
}
