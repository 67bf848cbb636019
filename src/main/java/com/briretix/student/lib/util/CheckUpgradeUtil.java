/*
 * Asks the server for app config and update info by oem and app version. The request runs on an IO
 * thread, results arrive on the main thread, and the subscription is disposed with the given
 * lifecycle. A response first updates shared AppLike state (patch, remote login, registration
 * flag, image URL prefix, org id) and broadcasts refresh actions. The callback then learns whether
 * an upgrade exists and whether it is required.
 */
package com.briretix.student.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CheckUpgradeUtil {
    /**
     * callback may be null; the AppLike updates and broadcasts still happen.
     */
    public static void checkUpgrade(final Activity context, LifecycleOwner lifecycleOwner, final CheckUpgradeCallback callback) {
        RetrofitHelper.getService().yxtApk(BriretixProp.getOem(), BriretixProp.getApp_ver())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
                .subscribe(resp -> {
                    AppLike.patchVersion = resp.getPatchVer();
                    AppLike.upDataPatch(resp.getPatch(), resp.getPatchVer());
                    AppLike.getAppLike().setRemoteLogin(resp.getRemoteLogin());
                    AppLike.getAppLike().setRegisterAble(resp.isRegisterAble());
                    // Broadcasts are sent after the matching setters so receivers read the new
                    // values.
                    AppLike.getAppLike().sendBroadcast(new Intent("action refresh remote login"));
                    AppLike.getAppLike().sendBroadcast(new Intent("action refresh registerAble"));
                    AppLike.getAppLike().setImgUrlPre(resp.getImagePath());
                    AppLike.getAppLike().sendBroadcast(new Intent("img_url_update"));
                    AppLike.getAppLike().sendBroadcast(new Intent("show_pre_name"));
                    AppLike.getAppLike().setOrgId(resp.getOemId());
                    // An upgrade is offered only when versionCompare ranks the server ver above
                    // the local app version.
                    if (com.briretix.util.Version.versionCompare(resp.ver, BriretixProp.getApp_ver()) > 0) {
                        if (callback != null) {
                            // This unqualified Version is the class in this package, not
                            // com.briretix.util.Version; it carries the app name, update text, apk
                            // link and minimum version.
                            Version version = new Version(com.briretix.util.Version.getAppName(AppLike.getAppLike().getApplication()),
                                    resp.getUpdateContent(),  resp.getApkPhone(), resp.getMinVer());
                            // isMustUpgrade is true when minVer also ranks above the local
                            // version.
                            callback.onSuccessAndNeedUpgrade(version, com.briretix.util.Version.versionCompare(version.minVer, BriretixProp.getApp_ver()) > 0);
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }, throwable -> {
                    Log.d("yyx", "onCreate: " + throwable);
                    // Request and parse errors are logged and passed on, and the AppLike state is
                    // left as it was.
                    if (callback != null) {
                        callback.onFail(throwable);
                    }
                });
    }

    public interface CheckUpgradeCallback {
        void onSuccess();

        void onSuccessAndNeedUpgrade(Version version, boolean isMustUpgrade);

        void onFail(Throwable throwable);
    }
}
