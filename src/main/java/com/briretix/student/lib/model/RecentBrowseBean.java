/*
 * Holds a recently browsed record with ids, states and times, and decides from the organisation
 * settings whether the record has expired and how many whole days it has left. cannotClick applies
 * the expiry and validState checks only to records of type 7 or sourceWay 3.
 */
package com.briretix.student.lib.model;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.api.response.OrgSettingResp;
import com.briretix.student.lib.util.Res;

public class RecentBrowseBean {
    /**
     * The id-like strings start empty, while type, teacher and className start null.
     */
    String _id = "";
    String userId = "";
    String userType = "";
    String fileId = "";
    int validState;
    long createTime;
    int sourceWay;
    int expireTime;
    String externalXfgId = "";
    String externalDirId = "";
    String externalMeetingId = "";
    int __v;
    String type;
    long generatedTime;//刷新时间
    /**
     * Returns false without org settings or when they are set to be forever effective; otherwise
     * it adds liveRecordExpireTime days in milliseconds to generatedTime, aligns the result with
     * Res.getZeroClock and compares it with now.
     */
    public boolean isExpire() {//是否过期
        OrgSettingResp orgSettingResp = AppLike.getAppLike().getOrgSettingResp();
        return orgSettingResp!=null && !orgSettingResp.isForEverEffective() && Res.getZeroClock(orgSettingResp.liveRecordExpireTime * 24L * 3600L * 1000L + generatedTime) < System.currentTimeMillis();
    }
    /**
     * Counts days between the zero-clock expiry moment and the zero-clock of now, rounded to the
     * nearest int.
     */
    public int getSurplusTime() {//剩余天数
        // Like isExpire, without org settings this never runs out and is Integer.MAX_VALUE; the
        // rounding can give 0 or negative day counts.
        OrgSettingResp orgSettingResp = AppLike.getAppLike().getOrgSettingResp();
        if (orgSettingResp == null) {
            return Integer.MAX_VALUE;
        }
        // The L suffixes keep the arithmetic in long; for example, 7 days add 604800000 ms, and a
        // 172800000 ms difference gives 2.0, which becomes 2.
        double doubletime = ((Res.getZeroClock(orgSettingResp.liveRecordExpireTime * 24L * 3600L * 1000L + generatedTime) -Res.getZeroClock(System.currentTimeMillis()))/1000.0)/3600.0/24;
        return (int) Math.round(doubletime);
    }

    String teacher;//老师
    String className;//班级名称

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int get__v() {
        return __v;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setValidState(int validState) {
        this.validState = validState;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSourceWay(int sourceWay) {
        this.sourceWay = sourceWay;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public void setExternalXfgId(String externalXfgId) {
        this.externalXfgId = externalXfgId;
    }

    public void setExternalDirId(String externalDirId) {
        this.externalDirId = externalDirId;
    }

    public void setExternalMeetingId(String externalMeetingId) {
        this.externalMeetingId = externalMeetingId;
    }

    public String get_id() {
        return _id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getFileId() {
        return fileId;
    }

    public int getValidState() {
        return validState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getSourceWay() {
        return sourceWay;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public String getExternalXfgId() {
        return externalXfgId;
    }

    public String getExternalDirId() {
        return externalDirId;
    }

    public String getExternalMeetingId() {
        return externalMeetingId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getGeneratedTime() {
        return generatedTime;
    }

    public void setGeneratedTime(long generatedTime) {
        this.generatedTime = generatedTime;
    }

    //判断当前是否不可以点击
    public boolean cannotClick(){
        // type must hold a decimal integer; null or other text makes Integer.parseInt throw
        // NumberFormatException.
        int type=Integer.parseInt(this.type);
        // Records of other types and source ways are always clickable, whatever their expiry or
        // state.
        if(type==7||sourceWay==3){
            if(isExpire()){//过期

                return true;
            }
            if(getValidState()!=1){//状态无效不可以点击
                return true;
            }
        }

        return false;
    }
}
