/*
 * Login reply parsed into private fields with getters and setters, carrying the account, its
 * tokens, the login error count and freeze time, and org data. The nested MatchedOrgsBean and
 * MyOrgBean hold the matchedOrgs list and the single myOrg object. Helper getters read through
 * myOrg with null guards and turn its code string into a long. toUser converts the reply into a
 * cached User that carries the login name, display name, access token and the host of the OEM
 * server as env.
 */
package com.briretix.student.lib.api.response;

import android.net.Uri;

import cn.briretix.data.User;

import com.google.gson.annotations.SerializedName;
import com.briretix.util.BriretixProp;

import java.io.Serializable;
import java.util.List;

public class LoginResp extends BasicResp {


    private long leftFreezeTime;//距离解冻剩余的时间，单位毫秒
    private int errLoginTimes; //登陆出错次数
    /**
     * autoToken is a separate field from access_token; toUser copies only access_token.
     */
    private String autoToken;
    private String access_token;
    private String createAt;//创建时间
    private int userType;
    private String desc;
    private String mobile;
    private String name;
    /**
     * myid and id are separate ints here, and MatchedOrgsBean has its own myid as well.
     */
    private int myid;
    private String bz;//备注
    private String email;//邮箱
    /**
     * Two login name fields exist: loginname, read by getLoginname, and loginName, read by
     * getLoginName; toUser reads only loginName.
     */
    private String loginname;//登录名
    private int register_from;//注册来源
    private int id;
    private String myMini;//迷你云空间
    /**
     * Gson leaves this null when the key is absent, and getMatchedOrgs returns it without a null
     * guard.
     */
    private List<MatchedOrgsBean> matchedOrgs;
    /**
     * myOrg may be null; getMyServicePhone and getMyOrgCode guard against that, while getMyOrg
     * returns it as is.
     */
    private MyOrgBean myOrg;
    private int sex;//性别
    private int userLevel;//用户等级
    private String loginName;
    private int siteId;
    private int formalFlag;
    private String school;//学校名称
    private String namepinyin;
    /**
     * Kept apart from MyOrgBean.expire_date; nothing here links the two values.
     */
    private long expire_date;
    private int mytype;//班级成员角色，1表示老师，2表示学生
    private int org_id;//所属组织id
    private int active;//激活状态， 0表示未激活， 1表示已经激活
    private long lastLogin;//最后登陆时间
    private String myFav;//收藏空间
    private String myFile;//选课空间
    private int powers;//系统权限
    private String avatarUrl;//用户头像
    private String profile;
    /**
     * This reply's own phone field; getMyServicePhone reads the one inside myOrg instead.
     */
    private String service_phone;//其他人报名电话
    private String city;
    private int supportDownload;

    public String getAutoToken() {
        return autoToken;
    }

    public void setAutoToken(String autoToken) {
        this.autoToken = autoToken;
    }

    public int getErrLoginTimes() {
        return errLoginTimes;
    }

    public void setErrLoginTimes(int errLoginTimes) {
        this.errLoginTimes = errLoginTimes;
    }

    public long getLeftFreezeTime() {
        return leftFreezeTime;
    }

    public void setLeftFreezeTime(long leftFreezeTime) {
        this.leftFreezeTime = leftFreezeTime;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public long getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(long expire_date) {
        this.expire_date = expire_date;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getFormalFlag() {
        return formalFlag;
    }

    public void setFormalFlag(int formalFlag) {
        this.formalFlag = formalFlag;
    }

    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public int getOrg_id() {
        return org_id;
    }

    public void setOrg_id(int org_id) {
        this.org_id = org_id;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getNamepinyin() {
        return namepinyin;
    }

    public void setNamepinyin(String namepinyin) {
        this.namepinyin = namepinyin;
    }

    public int getRegister_from() {
        return register_from;
    }

    public void setRegister_from(int register_from) {
        this.register_from = register_from;
    }

    public String getMyFile() {
        return myFile;
    }

    public void setMyFile(String myFile) {
        this.myFile = myFile;
    }

    public String getMyFav() {
        return myFav;
    }

    public void setMyFav(String myFav) {
        this.myFav = myFav;
    }

    public String getMyMini() {
        return myMini;
    }

    public void setMyMini(String myMini) {
        this.myMini = myMini;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSupportDownload() {
        return supportDownload;
    }

    public void setSupportDownload(int supportDownload) {
        this.supportDownload = supportDownload;
    }

    public int getPowers() {
        return powers;
    }

    public void setPowers(int powers) {
        this.powers = powers;
    }

    public int getMytype() {
        return mytype;
    }

    public void setMytype(int mytype) {
        this.mytype = mytype;
    }

    public int getMyid() {
        return myid;
    }

    public void setMyid(int myid) {
        this.myid = myid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public MyOrgBean getMyOrg() {
        return myOrg;
    }

    /**
     * Gives an empty string only when myOrg is null; if myOrg exists but carries no phone, null
     * comes back.
     */
    public String getMyServicePhone() {
        return myOrg != null ? myOrg.service_phone : "";
    }

    public void setMyOrg(MyOrgBean myOrg) {
        this.myOrg = myOrg;
    }

    public List<MatchedOrgsBean> getMatchedOrgs() {
        return matchedOrgs;
    }

    public void setMatchedOrgs(List<MatchedOrgsBean> matchedOrgs) {
        this.matchedOrgs = matchedOrgs;
    }

    /**
     * Returns 0 both when myOrg is null and when its code is missing or not a number, so callers
     * cannot tell those cases apart by the result.
     */
    public long getMyOrgCode() {
        if (myOrg != null) {
            return myOrg.getCodeXLong();
        }
        return 0;
    }

    /**
     * Entry of matchedOrgs holding a login id and type, a login name, a display name, myid and
     * oemName.
     */
    public static class MatchedOrgsBean implements Serializable {

        private long loginId;
        private int loginType;
        private String loginName;
        private int myid;
        private String name;
        private String oemName;

        /**
         * Any non-zero loginType counts as a student; only 0 returns false.
         */
        public boolean isStudent() {
            return loginType != 0;
        }

        public long getLoginId() {
            return loginId;
        }

        public void setLoginId(long loginId) {
            this.loginId = loginId;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public String getLoginName() {
            return loginName;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public int getMyid() {
            return myid;
        }

        public void setMyid(int myid) {
            this.myid = myid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOemName() {
            return oemName;
        }

        public void setOemName(String oemName) {
            this.oemName = oemName;
        }
    }

    /**
     * Org details attached to the reply as myOrg; its code text is kept in codeX.
     */
    public static class MyOrgBean implements Serializable {

        private String ownerName;
        private int maxChildOrgCount;
        private String name;
        private String shortName;
        /**
         * Gson maps the JSON key "code" to codeX, so renaming the field keeps the wire name.
         */
        @SerializedName("code")
        private String codeX;
        private int parentId;
        private long expire_date;
        private String ownerMobile;
        private String service_phone;//其他人报名电话
        private int formal_limitaccount; // 0.所有都可以登录  1.转正或者试用失效不可登录

        public String getService_phone() {
            return service_phone;
        }

        public void setService_phone(String service_phone) {
            this.service_phone = service_phone;
        }

        public int getMaxChildOrgCount() {
            return maxChildOrgCount;
        }

        public void setMaxChildOrgCount(int maxChildOrgCount) {
            this.maxChildOrgCount = maxChildOrgCount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        public String getCodeX() {
            return codeX;
        }

        /**
         * Long.parseLong throws NumberFormatException for null, empty, non-digit or out-of-range
         * text, and the catch turns each of these into 0; for example "1024" gives 1024, while
         * "A1" gives 0.
         */
        public long getCodeXLong() {
            try {
                return Long.parseLong(codeX);
            } catch (Exception e) {
                return 0;
            }
        }

        public void setCodeX(String codeX) {
            this.codeX = codeX;
        }

        public int getParentId() {
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public long getExpire_date() {
            return expire_date;
        }

        public void setExpire_date(long expire_date) {
            this.expire_date = expire_date;
        }

        public String getOwnerMobile() {
            return ownerMobile;
        }

        public void setOwnerMobile(String ownerMobile) {
            this.ownerMobile = ownerMobile;
        }

        public int getFormal_limitaccount() {
            return formal_limitaccount;
        }

        public void setFormal_limitaccount(int formal_limitaccount) {
            this.formal_limitaccount = formal_limitaccount;
        }

    }

    /**
     * Cache for toUser; stays null until the first call.
     */
    User u;

    /**
     * Builds the User on the first call and returns the same instance afterwards, so later changes
     * to loginName, name or access_token are not reflected in it.
     */
    public User toUser() {

        if (u != null) return u;
        u = new User();
        u.setLoginName(loginName);
        u.setName(name);
        // The online flag is always set to 1 when the User is created.
        u.setOnline(1);
        u.setAccess_token(access_token);
        // env takes only the host part of the OEM server URL; Uri.getHost returns null for text
        // with no authority, such as a bare path.
        Uri uri = Uri.parse(BriretixProp.getOem_server());
        u.setEnv(uri.getHost());
        return u;
    }
}
