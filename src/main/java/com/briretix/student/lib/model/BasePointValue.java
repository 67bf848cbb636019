/*
 * Base class for tracking events: the constructor fills in device and environment fields such as
 * timestamps, page type, OEM, screen, language, device kind, app version and product. send() turns
 * the object, including its subclass's public fields, into a JSON map and posts it through
 * RetrofitHelper on the io scheduler, observing on the main thread and ignoring both the result
 * and any error.
 */
package com.briretix.student.lib.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.util.LanguageUtil;
import com.briretix.student.lib.util.ScreenUtil;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;

import org.apache.log4j.Logger;

public abstract class BasePointValue {
    public static final Logger logger = Logger.getLogger(BasePointValue.class);
    /**
     * These five fields are left null by the constructor until a subclass or caller sets them.
     */
    public String pcn;
    public String pcr;
    public String pevt;//事件id
    public String ppp;
    public String ppt;
    public long pts;//事件触发时间 long
    public String ptp;//页面类型
    public String poi;//运营商
    public String pmsr;//显示屏的单位分辨率
    public String plang;//语言版本
    public String pdvc;//设备的类型
    public String pav;//软件的版本号
    public String ppr;//产品版本
    public long ptmn;


    public BasePointValue() {
        // pts and ptmn both record when the object was built, not when send() runs.
        pts = System.currentTimeMillis();
        ptp  = "client.page";
        // An empty or null OEM value is stored as an empty string.
        poi = !TextUtils.isEmpty(BriretixProp.getOem()) ? BriretixProp.getOem() : "";
        // Needs AppLike to be initialised before any event is created.
        pmsr = ScreenUtil.getWindowMessage(AppLike.getAppLike().getApplicationContext());
        plang = LanguageUtil.getCurrentLanguage(AppLike.getAppLike().getApplicationContext());
        pdvc = AppLike.getAppLike().isPad() ? "AndroidPad" : "AndroidPhone";//设备类型android
        pav = "5.03.018";
        ppr = "yxt";
        ptmn = System.currentTimeMillis();
    }

    public void send() {

        String jsonString = JSON.toJSONString(this);

        // The object goes through a JSON string and is parsed back into a HashMap, so the request
        // body carries the serialised field names as keys.
        HashMap jsonlist = JSON.parseObject(jsonString, HashMap.class);

        logger.debug("埋点的map数据--"+ jsonlist.toString() );

        RetrofitHelper.getService().buryingPoint(jsonlist)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResp -> {
                }, throwable -> {
                });
    }
}
