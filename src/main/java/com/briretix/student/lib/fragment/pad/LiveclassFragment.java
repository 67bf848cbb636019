/*
 * Web page fragment that inflates its empty layout only on the first onCreateView, where it calls
 * the inherited init. On every resume it calls the page's refreshPage function after the
 * superclass has resumed.
 */
package com.briretix.student.lib.fragment.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.student.lib.R;

public class LiveclassFragment extends WebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.evaluateJavascript("window.refreshPage()", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
        }
        return view;
    }

}
