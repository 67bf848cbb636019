package com.briretix.student.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;

/**
 * Registration page in a WebView. JavaScript on the page calls back through the "briretix" bridge
 * when sign-up finishes.
 */
public class regFragment extends BaseFragment {

    WebView mXWalkView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        mXWalkView = (WebView) view.findViewById(R.id.activity_main);
        mXWalkView.getSettings().setJavaScriptEnabled(true);
        mXWalkView.loadUrl(SingleUrlGetter.regFragment(getResources().getString(R.string.reg_url)),null);
        // Exposes only the @JavascriptInterface methods of this fragment to the page under the
        // name "briretix".
        mXWalkView.addJavascriptInterface(this,"briretix");
        // These names are removed so pages cannot reach WebView objects added by the platform
        // under them.
        mXWalkView.removeJavascriptInterface("searchBoxJavaBridge_");
        mXWalkView.removeJavascriptInterface("accessibility");
        mXWalkView.removeJavascriptInterface("accessibilityTraversal");
        return view;
    }

    @Override
    public String getName() {
        return "注册";
    }

    @JavascriptInterface
    public void complete(String phoneNumber){
        // Result code 0 with the phone number under "mobile". The bridge runs on a WebView thread,
        // not the UI thread.
        getActivity().setResult(0,new Intent().putExtra("mobile",phoneNumber));
        getActivity().finish();
    }

}
