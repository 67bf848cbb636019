/*
 * Loads a payment page in a WebView and, meanwhile, polls the server for that order's payment
 * result on a background thread. The fragment arguments supply the pay method tag, the request id,
 * the page url and two flags that choose which success broadcast is sent. When the status comes
 * back paid, CheckThread posts message 0 to a main-thread handler. The handler then broadcasts
 * success with reqId and finishes the activity unless the method is "WEIXIN". Links from the page
 * that are not http are handed to the system as intents.
 */
package com.briretix.student.lib.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briretix.student.lib.R;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.util.Http;
import com.briretix.util.BriretixProp;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * description: 网页支付并轮询支付结果
 */
public class payFragment extends BaseFragment{
	
	Logger logger = Logger.getLogger(payFragment.class);
	
	public static final String ACTION_PAY_SUCC = "pay succ";
	public static final String ACTION_PAY_SUCC_OLD = "pay succ old";
	public static final String ACTION_PAY_SUCC_DETAIL = "pay succ detail";//从列表中进入的订单的详情页支付成功
	public static final String ACTION_PAY_FAIL = "pay_fail";
	public static final String ACTION_PAY_FAIL_DETAIL = "pay_fail_detail";
	
	WebView mXWalkView;
	public String payMethord;
	Map extraHeaders;
	String reqId;
	boolean isOld;
	/**
	 * Timeout value passed to Http.getDataFromUrl on each poll request.
	 */
	public static final int TIME_OUT = 10000;
	boolean isDetailPay;
	String url;//支付地址
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay, container, false);
		mXWalkView = (WebView) view.findViewById(R.id.activity_main);
		payMethord = getArguments().getString("tag");
		
		extraHeaders = new HashMap();
		// The Referer header goes only with this initial loadUrl request, not with later
		// navigations.
		extraHeaders.put("Referer", BriretixProp.getOem_server());
		reqId=getArguments().getString("reqId");
		url=getArguments().getString("url");
		isOld=getArguments().getBoolean("isOld");//为true时支付成功发送不一样的成功广播
		isDetailPay=getArguments().getBoolean("isDetailPay");//针对从订单列表点击进入的详情页
		
		mXWalkView.setWebViewClient(new DemoWebViewClient());
		mXWalkView.setWebChromeClient(new WebChromeClient());
		mXWalkView.getSettings().setJavaScriptEnabled(true);// 有时候网页需要自己配置js,话需要设置webSettings.setJavaScriptEnabled(true)
		mXWalkView.loadUrl(url, extraHeaders);

		//接收结果
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only message 0 (paid) is acted on, and the getActivity check skips it if the
				// fragment has been detached meanwhile.
				if(msg.what==0 && getActivity()!=null){
					//发送支付成功广播
					if(isDetailPay){
						getActivity().sendBroadcast(new Intent(ACTION_PAY_SUCC_DETAIL).putExtra("data", reqId));
					}else if(isOld){
						getActivity().sendBroadcast(new Intent(ACTION_PAY_SUCC_OLD).putExtra("data", reqId));
					}else{
						getActivity().sendBroadcast(new Intent(ACTION_PAY_SUCC).putExtra("data", reqId));
					}
					// For the "WEIXIN" method the activity stays open after the broadcast; for any
					// other method it is finished.
					if(!payMethord.equals("WEIXIN")){
						getActivity().finish();
					}
				}
			}
		};
		new CheckThread().start();
		return view;
	}
	
	Handler handler;
	//轮询支付结果线程
	public static int WAITING=1;
	public static int NODATA=2;
	public static int PAYED=3;
	class CheckThread extends Thread {

		@Override
		public void run() {
			super.run();
			// Polls while the fragment is attached. Only code 0 with status WAITING sleeps one
			// second and polls again; every other parsed response ends the thread.
			while (getActivity() != null) {
				// 验证支付结果
				logger.debug("get pay status");
				// The query carries reqId and the encoded login token.
				String content = Http.getDataFromUrl(BriretixProp
						.getRealoem_server() + "briretix_mall/pay/checkpay.do?requestid="+reqId+"&token="+appLike.getEncodeToken(),
						TIME_OUT);
				logger.debug(content);
				try {
					JSONObject js = new JSONObject(content);
					int code = js.getInt("code");
					int status = js.getInt("status");
					if(code==0 && status==WAITING){
						Thread.sleep(1000);
						continue;
					}else if(code==0  && status==PAYED){
						handler.sendEmptyMessage(0);
						return;
					}else if(code==2){
						handler.sendEmptyMessage(1);
						return;
					}else if(code==0 && status==NODATA){
						handler.sendEmptyMessage(2);
						return;
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	class DemoWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			logger.debug(url);
			// Returning false keeps http and https pages inside the WebView.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				return false;
			}

			// Otherwise allow the OS to handle it
			try {
				// Other schemes are parsed as intent URIs; adding CATEGORY_BROWSABLE and clearing
				// the component and selector limits the intent to apps that accept browsable
				// links, not a named component.
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				getActivity().startActivityIfNeeded(intent, -1);
				// The WebView is hidden once the external app has been started.
				mXWalkView.setVisibility(View.GONE);
				return true;
			} catch (Exception e) {
				// No application can handle this request.
				if (payMethord.equals("WEIXIN")) {
					ToastUtil.showShort(getActivity(), "请安装微信完成购买...");
				}
				e.printStackTrace();
				return true;
			}
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}

	@Override
	public String getName() {
		return "支付";
	}
	
}
