/*
 * Starts an order payment. payOrder fetches a payment action from the server on a background
 * thread, then parses it on the UI thread. From there it either hands off to JumpToMini, runs the
 * PayTask flow for ALI_PAY_TYPE, or opens a payFragment with a web URL for WECHAT_PAY_TYPE. For
 * ALI_PAY_TYPE, AliPay blocks on PayTask in its own thread, then starts checkAliPayState polling
 * the server by request id while parseResult reacts to the local result. The shared unPay flag
 * ends that polling, outcomes go out as broadcasts whose action depends on isDetaillPay, and
 * server error codes become a dialog chosen by errorDialog.
 */
package com.briretix.student.lib.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.fragment.payFragment;
import com.briretix.student.lib.util.JumpToMini;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.util.Http;
import com.briretix.util.BriretixProp;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 订单支付（微信、支付宝）
 */
public class PayService {

    // 微信支付类型
    public static final int WECHAT_PAY_TYPE = 0;

    // 支付宝支付类型
    public static final int ALI_PAY_TYPE = 1;

    /**
     * Server code values that errorDialog maps to their own messages; any other code, including
     * the -1 used for parse failures, gets the generic message.
     */
    private static final int ERROR_REPEAT = 1;
    private static final int ERROR_SOLD_OUT = 2;
    private static final int ERROR_NO_PAY_FUNCTION = 8003;

    public static final String WECHAT_PAY = "WEIXIN";
    public static final String ALIPAY_PAY = "ALIPAY";

    /**
     * Overwritten by every payOrder call and read later by the background and UI callbacks, so
     * callbacks still running use the values of the latest call.
     */
    Activity mActivity;

    Context mContext;

    boolean isDetaillPay;

    /**
     * context must be a fragmentContainer activity or the cast below throws ClassCastException.
     * Returns at once; results appear later on the UI thread or as broadcasts.
     */
    public void payOrder(final int type, final String orderSn, Context context, final boolean isDetailPay) {
        mActivity = (fragmentContainer) context;
        mContext = context;
        this.isDetaillPay = isDetailPay;
        String tempPayType = null;
        if (type == ALI_PAY_TYPE) {
            tempPayType = "&type=APP&provider=ALIPAY";
        } else if (type == WECHAT_PAY_TYPE) {
            tempPayType = "&type=MWEB&provider=WEIXIN";
        }
        // Example for ALI_PAY_TYPE: server prefix +
        // briretix_mall/payment.jsp?access_token=<encoded
        // token>&type=APP&provider=ALIPAY&orderSn=<orderSn>&v=2.
        final String payUrl = BriretixProp.getRealoem_server()
                + "briretix_mall/payment.jsp?access_token="
                + AppLike.getAppLike().getEncodeToken() + tempPayType + "&orderSn=" + orderSn + "&v=2";
        // The HTTP fetch blocks, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String fromUrl = Http.getDataFromUrl(payUrl);
                // Parsing ends in a dialog or a fragment transaction, both of which need the UI
                // thread, so the response is handed back there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(fromUrl);
                            // A missing code reads as -1 and falls to the generic dialog; a body
                            // that is not a JSON object throws into the outer catch with the same
                            // dialog.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                String action = "";
                                String reqId = null;
                                try {
                                    // getString throws if requestid or action is absent, which
                                    // leads to the generic error dialog.
                                    reqId = jsonObject.getString("requestid");
                                    action = jsonObject.getString("action");
                                    JSONObject object = new JSONObject(action);
                                    // action is itself JSON text; when its useHuifu flag is true
                                    // the order goes to JumpToMini and neither provider flow runs.
                                    boolean useHuifu = object.optBoolean("useHuifu", false);
                                    if (useHuifu) {
                                        JumpToMini.toMini(mContext, orderSn);
                                        return;
                                    }
                                    if (type == ALI_PAY_TYPE) {
                                        AliPay(action, reqId);
                                    } else if (type == WECHAT_PAY_TYPE) {
                                        JSONTokener jsonParser = new JSONTokener(action);
                                        // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                                        JSONObject object1 = (JSONObject) jsonParser.nextValue();
                                        // 接下来的就是JSON对象的操作了
                                        JSONArray jsonArray = object1.getJSONArray("mweb_url");
                                        // mweb_url is an array and only its first entry is used as
                                        // the page URL; an empty array throws and shows the
                                        // generic error.
                                        String mweb_url = jsonArray.get(0).toString();
                                        payFragment fragment = new payFragment();
                                        // payFragment gets the URL to load, the request id,
                                        // WECHAT_PAY as its tag, and the detail flag.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", mweb_url);
                                        bundle.putString("reqId", reqId);
                                        bundle.putString("tag", WECHAT_PAY);
                                        bundle.putBoolean("isDetailPay", isDetailPay);
                                        fragment.setArguments(bundle);
                                        // The fragment is added into the fl_order_pay container of
                                        // the current activity.
                                        mActivity.getFragmentManager().beginTransaction().add(R.id.fl_order_pay, fragment).show(fragment).commit();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errorDialog(-1);
                                    return;
                                }

                            } else {//code不返回0时：
                                // Non-zero codes come straight from the server, e.g. 2 shows the
                                // sold-out message.
                                errorDialog(code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorDialog(-1);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 支付宝支付
     */
    private void AliPay(final String action, final String reqId) {

        new Thread(new Runnable() {


            @Override

            public void run() {

                // payV2 blocks until the payment flow returns, which is why it runs on its own
                // thread; the server's action string is passed unchanged.
                Map<String, String> payResultMap = new PayTask(mActivity).payV2(action, true);
                // Polling starts only after payV2 returns and runs on another thread, so
                // parseResult below may clear unPay and stop it at its next check.
                checkAliPayState(reqId);
                parseResult(payResultMap);

            }

        }).start();

    }

    /**
     * Only resultStatus 4000 and 6001 are handled: each clears unPay to stop polling and shows a
     * toast on the UI thread. Every other value leaves the outcome to polling. The map must
     * contain resultStatus.
     */
    public void parseResult(Map<String, String> result) {
        String resultStatus = result.get("resultStatus");
        if (resultStatus.equals("4000")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unPay = false;
                    ToastUtil.showShort(mContext, R.string.install_alpay);
                }
            });

        } else if (resultStatus.equals("6001")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unPay = false;
                    ToastUtil.showShort(mContext, R.string.cancle_pay);
                }
            });

        }
    }

    /**
     * Polls until a final status arrives or unPay is cleared elsewhere, sending the success or
     * failure broadcast from the polling thread.
     */
    public void checkAliPayState(final String reqId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // unPay is checked before every request, so clearing it from parseResult ends the
                // loop before the next request.
                while (unPay) {

                    // 根据requestId检查订单状态
                    String checkPayState = Http.getDataFromUrl(BriretixProp.getRealoem_server()
                            + "briretix_mall/pay/checkpay.do?requestid=" + reqId + "&token="
                            + AppLike.getAppLike().getEncodeToken(), 10000);
                    // Any exception jumps straight to the next round without the one-second pause.
                    // This covers an unparsable body, a missing code or status, and an interrupted
                    // sleep.
                    try {
                        JSONObject jsonObject = new JSONObject(checkPayState);
                        int code = jsonObject.getInt("code");
                        int status = jsonObject.getInt("status");
                        // Code 0 with status 1 means keep polling; e.g. statuses 1, 1, 3 give two
                        // one-second pauses, then a success broadcast.
                        if (code == 0 && status == 1) {
                            // 尚未支付完成，稍后再查
                            Thread.sleep(1000);
                            continue;
                        } else if (code == 0 && status == 3) {
                            // 充值成功
                            unPay = false;
                            // Receivers tell a detail-page payment apart by action name; both
                            // success broadcasts carry the request id as data.
                            if (isDetaillPay) {
                                mContext.sendBroadcast(new Intent("pay succ detail")
                                        .putExtra("data", reqId));
                            } else {
                                mContext.sendBroadcast(new Intent("pay succ").putExtra("data", reqId));
                            }
                        } else if (code == 2) {
                            // 处理充值失败
                            unPay = false;
                            payError();
                        } else if (code == 0 && status == 2) {
                            // 处理充值被取消
                            unPay = false;
                            payError();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    // A response matching no branch, e.g. code 0 with status 4, also ends the loop
                    // here without a broadcast.
                    break;
                }
            }
        }).start();

    }


    /**
     * Shared by the polling thread and the UI-thread callbacks in parseResult; it starts true so
     * checkAliPayState polls.
     */
    Boolean unPay = true;

    /**
     * Failure and cancellation both send this broadcast; unlike success, no request id is
     * attached.
     */
    private void payError() {
        if (isDetaillPay) {
            mContext.sendBroadcast(new Intent("pay_fail_detail"));
        } else {
            mContext.sendBroadcast(new Intent("pay_fail"));
        }

    }

    /**
     * Called on the UI thread from payOrder, since it builds and shows a dialog with the activity
     * context.
     */
    private void errorDialog(int errorCode) {
        int errorId;
        if (errorCode == ERROR_REPEAT) {
            errorId = R.string.buy_err_repeat;
        } else if (errorCode == ERROR_SOLD_OUT) {
            errorId = R.string.buy_err_sold_out;
        } else if (errorCode == ERROR_NO_PAY_FUNCTION) {
            errorId = R.string.pay_contact_admin;
        } else {
            errorId = R.string.buy_err;
        }
        new alertDialog(mContext, R.string.dialog_default_title, errorId, R.string.ok).show();
    }
}
