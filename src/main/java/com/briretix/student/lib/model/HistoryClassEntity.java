package com.briretix.student.lib.model;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.api.response.OrgSettingResp;
import com.briretix.student.lib.util.Res;

import java.util.List;

/**
 * A page of past live classes (recordings): the reply's code (0 when it succeeded) and the
 * recordings, in rs.
 */
public class HistoryClassEntity {

    private int code;
    private List<RsBean> rs;

    public int getCode() {
        return code;
    }

    public List<RsBean> getRs() {
        return rs;
    }

    /**
     * A recorded live class: its id and live class (meetingId), title (shortDesc), teacher,
     * length in seconds, date in milliseconds, the recording file (fileId, fileCommon), and
     * whether the user has it in the favourites, under which favourite id.
     */
    public static class RsBean {

        private String id;
        private String meetingId;
        private String fileId;
        private String favId;
        private String shortDesc;
        private String teacherName;
        /**
         * In seconds. createTime below is in milliseconds and is the base of expiry.
         */
        private int duration;
        private long createTime;
        private CommonFileEntity fileCommon;
        private boolean collection;

        public String getId() {
            return id;
        }

        public String getMeetingId() {
            return meetingId;
        }

        public String getFileId() {
            return fileId;
        }

        public String getFavId() {
            return favId;
        }

        public void setFavId(String favId) {
            this.favId = favId;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public int getDuration() {
            return duration;
        }

        public long getCreateTime() {
            return createTime;
        }

        public CommonFileEntity getFileCommon() {
            return fileCommon;
        }

        public boolean isCollection() {
            return collection;
        }

        public void setCollection(boolean collection) {
            this.collection = collection;
        }

        /**
         * Like RecentBrowseBean.isExpire: the recording expires at the zero clock of its date plus
         * liveRecordExpireTime days, and never without org settings or with forever-effective ones.
         */
        public boolean isExpire() {
            OrgSettingResp orgSettingResp = AppLike.getAppLike().getOrgSettingResp();
            // The L suffixes keep the product in long: in int, 25 days of milliseconds
            // (2,160,000,000) would already pass Integer.MAX_VALUE. For example, 7 days adds
            // 604,800,000 ms to createTime, and the zero clock of that instant is the expiry.
            return orgSettingResp != null && !orgSettingResp.isForEverEffective() && Res.getZeroClock(orgSettingResp.liveRecordExpireTime * 24L * 3600L * 1000L + createTime) < System.currentTimeMillis();
        }

        /**
         * Days left until isExpire turns true, rounded, as RecentBrowseBean.getSurplusTime counts
         * them; without org settings or with forever-effective ones the recording does not expire,
         * and this is Integer.MAX_VALUE.
         */
        public int getSurplusTime() {
            OrgSettingResp orgSettingResp = AppLike.getAppLike().getOrgSettingResp();
            if (orgSettingResp == null || orgSettingResp.isForEverEffective()) {
                return Integer.MAX_VALUE;
            }
            // Both ends are taken at their zero clock, so the difference is in whole days.
            // Rounding absorbs a day not exactly 24 h long. The result is 0 on the day of expiry
            // and negative after it.
            double doubletime = ((Res.getZeroClock(orgSettingResp.liveRecordExpireTime * 24L * 3600L * 1000L + createTime) - Res.getZeroClock(System.currentTimeMillis())) / 1000.0) / 3600.0 / 24;
            return (int) Math.round(doubletime);
        }
    }
}
