package com.briretix.student.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.briretix.student.lib.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.log4j.Logger;

/**
 * Opens the order in the WeChat mini program that takes the payment. The mini program's id and
 * page come from the manifest's meta-data WX_MINI_PROGRAM_ID and WX_MINI_PROGRAM_PAGE.
 */
public class JumpToMini {
    private static final Logger logger = Logger.getLogger(JumpToMini.class);

    /**
     * True opens the released mini program; the development and test servers set it to false,
     * which opens its trial version.
     */
    public static boolean releaseLabel = true;

    /**
     * The value of releaseLabel is read on each call, so a change applies to the next one.
     */
    public static void toMini(Context context, String orderSn) {
        Bundle meta;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data for the application.
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e);
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = meta.getString("WX_MINI_PROGRAM_ID");
        // orderSn is appended as given, not URL-encoded: page "pages/pay" and order "A1" give
        // "pages/pay?orderSn=A1".
        req.path = meta.getString("WX_MINI_PROGRAM_PAGE") + "?orderSn=" + orderSn;
        req.miniprogramType = releaseLabel ? WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                : WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        // The caller is not told of a failed request; it is only logged.
        if (!api.sendReq(req)) {
            logger.warn("mini program not opened for order " + orderSn);
        }
    }
}
