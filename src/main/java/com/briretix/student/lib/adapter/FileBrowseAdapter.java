/*
 * Shows a fixed list of four file categories whose titles come from string resources, and reports
 * the tapped row's index to a Listener. Row 2 is always dimmed and made non-clickable. Row 1 is
 * enabled or dimmed according to the static CheckHomeWorkActivity.label flag, read at bind time.
 * Every other row is enabled.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;

public class FileBrowseAdapter extends RecyclerView.Adapter{
    Context mContext;
    /**
     * Titles are built once in the constructor, and their order fixes which index the listener
     * receives for each title.
     */
    String []mValues;
    Listener mListener;

    public FileBrowseAdapter(Context context,Listener listener) {
        mContext = context;
        this.mListener = listener;
        mValues = new String[]{mContext.getString(R.string.my_collect),mContext.getString(R.string.my_file),mContext.getString(R.string.teach_file),mContext.getString(R.string.org_file)};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_file_browse, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder)holder).titleTV.setText(mValues[position]);
        ((ViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position that was captured as a final value when this row was bound.
                mListener.itemClicked(position);
            }
        });

        // Clickability is set after the click listener because setOnClickListener makes the view
        // clickable again. In the reverse order, the dimmed rows would accept taps. The alpha is
        // reset in every branch because row views are recycled.
        if (position==2){
            ((ViewHolder) holder).linearLayout.setAlpha(0.4f);
            ((ViewHolder) holder).itemView.setClickable(false);
        }else if (position==1){
            // The flag is read only while the row binds, so a later change shows only after the
            // adapter is notified or the row is rebound.
            if (CheckHomeWorkActivity.label){
                ((ViewHolder) holder).linearLayout.setAlpha(1.0f);
                ((ViewHolder) holder).itemView.setClickable(true);
            }else {
                ((ViewHolder) holder).linearLayout.setAlpha(0.4f);
                ((ViewHolder) holder).itemView.setClickable(false);
            }

        }else{
            ((ViewHolder) holder).linearLayout.setAlpha(1.0f);
            ((ViewHolder) holder).itemView.setClickable(true);
        }


    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    public  class ViewHolder extends RecyclerView.ViewHolder{
        TextView titleTV;
        LinearLayout linearLayout;
        public ViewHolder(View view){
            super(view);
            titleTV = view.findViewById(R.id.title);
            linearLayout = view.findViewById(R.id.item_layout);

        }

    }
    /**
     * Callback that receives the index into the fixed title array.
     */
    public interface Listener
    {
        void itemClicked(int pos);
    }
}
