/*
 * Builds query-string URLs for the single-page web screens. A chain starts with Builder() and then
 * calls either baseUrl, for the remote page path, or localUrl, for the bundled new_zy.html asset;
 * both assign the url field. Each later method appends one &key=value pair to that field and
 * returns this, and toString returns the accumulated text. The static helpers each fix one chain
 * per screen, mostly choosing appType and adding the user id, version and device flags. Appending
 * before baseUrl or localUrl would start from null, which string concatenation renders as the text
 * null.
 */
package com.briretix.student.lib.fragment.pad;

import android.text.TextUtils;

import com.briretix.student.lib.AppLike;
import com.briretix.util.BriretixProp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class SingleUrlGetter {
    static Logger logger = Logger.getLogger(SingleUrlGetter.class);
    /**
     * Mutable accumulated URL. Each builder instance produces one URL.
     */
    String url;

    /**
     * Each static helper calls this, so no two URLs share a builder's state.
     */
    public static SingleUrlGetter Builder() {
        return new SingleUrlGetter();
    }

    public SingleUrlGetter baseUrl() {
        try {
            // With path P, server S and oem O, this gives Pstatic/yxt/?dhost=<S
            // percent-encoded>&oemName=O. Only dhost is encoded.
            url = String.format("%sstatic/yxt/?dhost=%s&oemName=%s",
                    BriretixProp.getSinglePagePath(), URLEncoder.encode(BriretixProp.getRealoem_server(), "utf-8"), BriretixProp.getOem());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch does not run in practice. If it
            // did, url would keep its previous value.
            logger.error(e);
        }
        // Presence is checked with getToken, but the value appended is getEncodeToken.
        if (null != AppLike.getAppLike().getToken()) {
            url += String.format("&token=%s", AppLike.getAppLike().getEncodeToken());
        }
        return this;
    }

    public SingleUrlGetter androidPad() {
        // Each appending method adds its fragment verbatim; argument values are inserted without
        // encoding.
        url += "&isAndroidPad=true";
        return this;
    }

    public SingleUrlGetter appType(String type) {
        url += String.format("&appType=%s", type);
        return this;
    }

    public SingleUrlGetter androidVersion(String version) {
        url += String.format("&androidVersion=%s", version);
        return this;
    }

    public SingleUrlGetter userType(String type) {
        url += String.format("&userType=%s", type);
        return this;
    }

    public SingleUrlGetter userId(int id) {
        // %d writes the id in decimal, for example &userid=57.
        url += String.format("&userid=%d", id);
        return this;
    }

    public SingleUrlGetter singlePage() {
        url += String.format("&singlepage=true");
        return this;
    }

    @Override
    public String toString() {
        return url;
    }

    // 首页
    public static String getHome() {
        return Builder().baseUrl().androidPad().appType("home").toString();
    }

    //微课
    public static String getMini() {
        return Builder().baseUrl().androidPad().appType("miniLesson").toString();
    }

    // 直播课堂
    public static String getLiveclass(){
        // For version V and user N, the result ends
        // &isAndroidPad=true&androidVersion=V&userType=t&userid=N&appType=liveclass.
        return Builder().baseUrl().androidPad().androidVersion(BriretixProp.getApp_ver()).userType("t").userId(AppLike.getAppLike().getBriretixUserId()).appType("liveclass").toString();
    }

    // 私教
    public static String getTutor(){
        return Builder().baseUrl().androidPad().appType("newqa").toString();
    }

    // 作业
    public static String getZy(){
        return Builder().baseUrl().androidPad().appType("nhomework").toString();
    }

    // 数据
    public static String getData(){
        return Builder().baseUrl().androidPad().appType("teachingresearch").androidVersion(BriretixProp.getApp_ver()).toString();
    }

    // 资料
    public static String getZiliao(){
        // singlePage is added before androidPad, so singlepage=true comes ahead of isAndroidPad in
        // the query.
        return Builder().baseUrl().singlePage().androidPad().appType("resources").androidVersion(BriretixProp.getApp_ver()).toString();
    }

    public static String getZyj(){
        return Builder().baseUrl().androidPad().appType("teachingresearch").toString();
    }

    public SingleUrlGetter localUrl() {
        try {
            // Replaces any earlier url with the asset page. The token is an empty string when
            // getToken is null or empty, because TextUtils.isEmpty covers both. rhost is the oem
            // server plus static/yxt/, encoded. Unlike baseUrl, oemName is not added.
            url = String.format("file:///android_asset/new_zy.html?token=%s&dhost=%s&rhost=%s",
                    TextUtils.isEmpty(AppLike.getAppLike().getToken()) ? "" : AppLike.getAppLike().getEncodeToken(),
                    URLEncoder.encode(BriretixProp.getRealoem_server(), "utf-8"),
                    URLEncoder.encode(BriretixProp.getOem_server() + "static/yxt/", "utf-8"));
        } catch (UnsupportedEncodingException e) {
            logger.error(e);
        }
        return this;
    }

    // 用户信息
    public static String getUser(){
        return Builder().baseUrl().androidPad().appType("userinfo").androidVersion(BriretixProp.getApp_ver()).toString();
    }

    // 消息中心
    public static String getMsg(){
        return Builder().baseUrl().androidPad().appType("messagecontent").toString();
    }

    public SingleUrlGetter liveClassInfo(String info) {
        url += String.format("&liveClassInfo=%s", info);
        return this;
    }

    public static String blackboardWritingUrl(String isParentVisit, String stuStatus) {
        // isParentVisit fills userType and stuStatus fills liveClassInfo. No pad flag is added.
        return Builder().baseUrl().appType("blackboardwriting")
                .userType(isParentVisit)
                .liveClassInfo(stuStatus)
                .userId(AppLike.getAppLike().getBriretixUserId())
                .androidVersion(BriretixProp.getApp_ver()).toString();
    }

    public static String checkHomeworkUrl(String isParentVisit) {
        return Builder().baseUrl().appType("ocranalysis")
                .userType(isParentVisit)
                .userId(AppLike.getAppLike().getBriretixUserId())
                .androidVersion(BriretixProp.getApp_ver()).toString();
    }

    public SingleUrlGetter withoutC(int withoutC) {
        url += String.format("&withoutC=%d", withoutC);
        return this;
    }

    public SingleUrlGetter header() {
        url += String.format("&header=true");
        return this;
    }

    public static String p403playerUrl() {
        // The resulting order is token, dhost, rhost, userid, withoutC=1, appType=player,
        // header=true, androidVersion.
        return Builder().localUrl().userId(AppLike.getAppLike().getBriretixUserId())
                .withoutC(1)
                .appType("player")
                .header()
                .androidVersion(BriretixProp.getApp_ver())
                .toString();
    }

    public static String p403recorder(String isParentVisit) {
        return Builder().localUrl().appType("nativeRecorder")
                .userId(AppLike.getAppLike().getBriretixUserId())
                .userType(isParentVisit)
                .androidVersion(BriretixProp.getApp_ver()).toString();
    }

    public SingleUrlGetter shortName() {
        // Repeats the oem value that baseUrl already puts in oemName, under a second key.
        url += String.format("&shortName=%s", BriretixProp.getOem());
        return this;
    }

    public static String forgetPassword() {
        return Builder().baseUrl().appType("resetpassword").androidVersion(BriretixProp.getApp_ver())
                .shortName().toString();
    }

    public static String lessFragmentNew(String isParentVisit) {
        return Builder().localUrl().appType("mycourse")
                .userType(isParentVisit)
                .userId(AppLike.getAppLike().getBriretixUserId())
                .androidVersion(BriretixProp.getApp_ver()).toString();
    }

    public static String regFragment(String path) {
        // Builds the string directly without the builder. path comes right after the page path,
        // and every later part starts with &, so path must already contain the query's ?. If
        // encoding fails, dhost is left out.
        String url = BriretixProp.getSinglePagePath() + path + "&oemName=" + BriretixProp.getOem() + "&androidVersion=" + BriretixProp.getApp_ver();
        try {
            url += String.format("&dhost=%s", URLEncoder.encode(BriretixProp.getRealoem_server(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            logger.error(e);
        }
        return url;
    }

    public static String shopFragmentNew(String isParentVisit) {
        // The userid and userType order differs from lessFragmentNew, but the keys are the same
        // kind.
        return Builder().localUrl().appType("market")
                .userId(AppLike.getAppLike().getBriretixUserId())
                .userType(isParentVisit)
                .androidVersion(BriretixProp.getApp_ver()).toString();
    }

    public SingleUrlGetter productId(String productId) {
        url += String.format("&productId=%s", productId);
        return this;
    }

    public static String shopFragmentNewDetail(String isParentVisit, String productId) {
        // Same as shopFragmentNew with &productId=<id> appended last.
        return Builder().localUrl().appType("market")
                .userId(AppLike.getAppLike().getBriretixUserId())
                .userType(isParentVisit)
                .androidVersion(BriretixProp.getApp_ver())
                .productId(productId)
                .toString();
    }

    public static String teacherShare() {
        return Builder().baseUrl().appType("sharePage")
                .userId(AppLike.getAppLike().getBriretixUserId())
                .androidVersion(BriretixProp.getApp_ver())
                .toString();
    }

    public SingleUrlGetter isPhone(){
        url += "&isPhone=true";
        return this;
    }

    public static String teachingFragment(String isParentVisit){
        return Builder()
                .baseUrl()
                .appType("teachingcenter")
                .isPhone()
                .userType(isParentVisit)
                .userId(AppLike.getAppLike().getBriretixUserId())
                .androidVersion(BriretixProp.getApp_ver())
                .toString();
    }

    public SingleUrlGetter addKeyValue(String key, String value){
        // Generic pair appender. The key and value are inserted as given, so callers supply text
        // that is already URL-safe.
        url += String.format("&%s=%s", key, value);
        return this;
    }

    public static String testReporter(long createTime, String isParentVisit, String name, String recordId, int duration) {
        // For example, createTime 1000 and duration 30 give
        // ...&appType=livereport&createTime=1000&userType=...&name=...&recordId=...&userid=N&androidVersion=V&duration=30.
        return Builder().baseUrl().appType("livereport")
                .addKeyValue("createTime", String.valueOf(createTime))
                .userType(isParentVisit)
                .addKeyValue("name", name)
                .addKeyValue("recordId", recordId)
                .userId(AppLike.getAppLike().getBriretixUserId())
                .androidVersion(BriretixProp.getApp_ver())
                .addKeyValue("duration", String.valueOf(duration))
                .toString();
    }

    public static String weekPaper(String isParentVisit) {
        return Builder().baseUrl().appType("weeklyreport")
                .userType(isParentVisit)
                .userId(AppLike.getAppLike().getBriretixUserId())
                .androidVersion(BriretixProp.getApp_ver()).toString();
    }

    public static String zyFragmentNew(String isParentVisit){
        return Builder().localUrl().appType("nhomework").userId(AppLike.getAppLike().getBriretixUserId())
                .userType(isParentVisit)
                .androidVersion(BriretixProp.getApp_ver()).toString();
    }

    public static String courseFragment(){
        return Builder().localUrl().appType("mycourse").userId(AppLike.getAppLike().getBriretixUserId())
                .androidVersion(BriretixProp.getApp_ver()).androidPad().toString();
    }

    public static String homeFragmentS() {
        // Produces the same chain and query as getHome.
        return Builder().baseUrl().androidPad().appType("home").toString();
    }

    public static String liveFragmentS() {
        return Builder().baseUrl().appType("liveclass").androidPad().androidVersion(BriretixProp.getApp_ver()).toString();
    }

    public static String messageFragment(){
        return Builder().baseUrl().appType("messagecontent").androidPad().toString();
    }

    public static String personalInfo(){
        return Builder().localUrl().appType("userinfo").userId(AppLike.getAppLike().getBriretixUserId())
                .androidVersion(BriretixProp.getApp_ver()).androidPad().toString();
    }

    public static String shopMarketFragment(){
        // Used by ShopMarketFragmentS.init. It matches shopFragmentNew without userType and adds
        // the pad flag at the end.
        return Builder().localUrl().appType("market").userId(AppLike.getAppLike().getBriretixUserId())
                .androidVersion(BriretixProp.getApp_ver()).androidPad().toString();
    }

    public static String studentZyFragment(){
        return Builder().localUrl().appType("nhomework").userId(AppLike.getAppLike().getBriretixUserId())
                .androidVersion(BriretixProp.getApp_ver()).androidPad().toString();
    }

    public static String tutorFragment(){
        return Builder().baseUrl().appType("newqa").androidPad().toString();
    }

    public static String replaceUrl(String replaceUrl){
        return replaceUrl.replace("https://loadlocalurl/","file:///android_asset/new_zy.html");
    }
}
