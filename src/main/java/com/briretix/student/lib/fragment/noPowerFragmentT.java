package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretix.student.lib.R;

/**
 * Teacher tab shown in place of a feature the organisation has not enabled; it only says so.
 */
public class noPowerFragmentT extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The text is always set to not_support, whatever the layout holds.
        View view = inflater.inflate(R.layout.fragment_no_power_t, container, false);
        ((TextView) view.findViewById(R.id.tv_no_power)).setText(R.string.not_support);
        return view;
    }
}
