/*
 * Shows a web page whose URL and title come from the fragment arguments. JavaScript is enabled,
 * and one Java object is exposed to page scripts so a page can close the hosting screen when it is
 * done.
 */
package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretix.student.lib.R;

public class webFragment extends BaseFragment {
    public static String EXTRA_URL = "url";

    WebView mXWalkView;

    @Override
    public String getName() {
        // The fragment must be created with an arguments Bundle; the title is read from it here.
        return getArguments().getString("title");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);

        mXWalkView = (WebView)view.findViewById(R.id.activity_main);
        mXWalkView.getSettings().setJavaScriptEnabled(true);

        // The same Bundle must carry the address under EXTRA_URL ("url"). The null second argument
        // means no extra request headers.
        mXWalkView.loadUrl(getArguments().getString(EXTRA_URL), null);

        // Pages can call complete() through the "briretix" object, which closes the hosting activity.
        mXWalkView.addJavascriptInterface(this, "briretix");
        // These built-in interface names are removed so that only "briretix" stays exposed to page
        // scripts.
        mXWalkView.removeJavascriptInterface("searchBoxJavaBridge_");
        mXWalkView.removeJavascriptInterface("accessibility");
        mXWalkView.removeJavascriptInterface("accessibilityTraversal");

        return view;
    }

    @JavascriptInterface
    public void complete(String url){
        getActivity().finish();
    }
}
