/*
 * Shows a title-less dialog holding a single ListView backed by an adapter of strings built in the
 * constructor. setData swaps the rows in the order given, so a reported position indexes the last
 * list passed to setData. Each tap goes through onItemClick to the listener before the dialog
 * closes.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Untitled dialog listing options. A tapped row is reported by its position and then closes the
 * dialog.
 */
public class listDialog extends Dialog implements AdapterView.OnItemClickListener {
    ArrayAdapter<String> adapter;
    OnClickListener listener;

    public listDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, so this line runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The adapter starts on a growable empty ArrayList because setData calls clear and addAll,
        // which a fixed-size backing list would reject.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    /**
     * Replaces the rows; it may be called before or after show().
     */
    public void setData(List<String> data) {
        adapter.clear();
        adapter.addAll(data);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener a tap still closes the dialog.
        if (listener != null) {
            listener.onClick(position);
        }
        dismiss();
    }

    public interface OnClickListener {
        void onClick(int position);
    }
}
