/*
 * App version and config reply, with YxtApkTypeAdapter named as its parser; the getters replace
 * missing values with defaults instead of returning null.
 */
package com.briretix.student.lib.api.response;

import com.briretix.student.lib.api.ParserInfo;
import com.briretix.student.lib.api.typeAdapter.YxtApkTypeAdapter;

@ParserInfo(parser = YxtApkTypeAdapter.class)
public class YxtApkResp extends BasicResp {
    public String reqId;
    public Long reqTime;
    public String ver;
    public String name;
    public String web;
    public String patch;        // 静默补丁包路径
    public String oemId;
    public String pathchVer;    // 静默补丁版本号
    public String remoteLogin;
    public Boolean registerAble;    // 是否支持注册
    public String imagePath;    // 指导图
    public String minVer;
    public String updateContent;
    public String apkPhone;

    public String getPatch() {
        return patch == null ? "" : patch;
    }

    /**
     * A null oemId falls back to "0" rather than the empty string the other getters use.
     */
    public String getOemId() {
        return oemId == null ? "0" : oemId;
    }

    /**
     * Reads the pathchVer field, whose name is spelled differently from this getter.
     */
    public String getPatchVer() {
        return pathchVer == null ? "" : pathchVer;
    }

    public String getRemoteLogin() {
        return remoteLogin == null ? "" : remoteLogin;
    }

    /**
     * A null registerAble, such as when the key is absent, reads as true.
     */
    public Boolean isRegisterAble() {
        if(registerAble != null){
            return registerAble;
        }else{
            return true;
        }
    }

    public String getImagePath() {
        return imagePath == null ? "" : imagePath;
    }

    public String getMinVer() {
        return minVer == null ? "" : minVer;
    }

    public String getUpdateContent() {
        return updateContent == null ? "" : updateContent;
    }

    public String getApkPhone() {
        return apkPhone == null ? "" : apkPhone;
    }
}
