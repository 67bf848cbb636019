/*
 * Shows a privacy page in a WebView, loading privacy.html under the OEM server address with no
 * extra headers.
 */
package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

public class privacyFragment extends BaseFragment{

	private WebView mXWalkView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_privacy, container, false);
		mXWalkView = (WebView) view.findViewById(R.id.activity_main);
		
		// No WebViewClient or JavaScript setting is applied, so the WebView's default settings and
		// link handling apply.
		mXWalkView.loadUrl(BriretixProp.getOem_server() +"/app/privacy.html", null);
		return view;
	}

	@Override
	public String getName() {
		return "隐私";
	}
	
}
