/*
 * Org-level settings in which most feature switches are packed as bits in four ints: _base,
 * _content, _liveClass and _mall. Each boolean getter masks one bit and reads true when that bit
 * is set, except isEnableMall, which inverts the test; a few getters read plain fields instead.
 * Example: _base = 0x8010 makes isDisableTeacherCreateClass and isShowSS true, and every other
 * _base getter false.
 */
package com.briretix.student.lib.api.response;

import java.util.List;

public class OrgSettingResp {

    public int orgId;
    public String videoISP;
    public int _base;
    public int _content;
    public int _liveClass;
    public int _mall;
    public int liveRecordExpireTime;// 回放有效期 -1为永久有效
    public List<String> payProvider;

    /**
     * Only exactly -1 counts; 0 and other negative values return false.
     */
    public boolean isForEverEffective() {
        return liveRecordExpireTime == -1;
    }

    public boolean isDisableTeacherCreateClass() {
        return (_base & 0x10) != 0;
    }

    public boolean isDisableQa() {
        return (_content & 0x80) != 0;
    }

    public boolean isDisableWkT() {
        return (_content & 0x10) != 0;
    }

    public boolean isDisableWk() {
        return (_content & 0x08) != 0;
    }

    /**
     * Inverted test: returns true while bit 0x200 of _mall is clear, so a _mall of 0 enables the
     * mall.
     */
    public boolean isEnableMall() {
        return !((_mall & 0x200) != 0);
    }

    public boolean getEnableZuoyeRevise() {
        return (_content & 0x200000) != 0;
    }

    public boolean isShowSS() {
        return (_base & 0x8000) != 0;
    }

    // 老师过滤班主任的电话
    public boolean getShowPhone() {
        return (_base & 0x10000) != 0;
    }

    // 学生过滤老师电话
    public boolean getShowPhoneT() {
        return (_base & 0x400) != 0;
    }

    public boolean getShowZY() {
        return (_content & 0x4000) != 0;
    }

    // 作业-复核
    public boolean getShowZYJ() {
        return (_content & 0x1000) != 0;
    }

    // 展示错题
    public boolean getShowZW() {
        return (_content & 0x100) != 0;
    }

    public boolean isDisableLiveclass() {
        return (_liveClass & 0x0200) != 0;
    }

    // 禁止直播录播
    public boolean getDisableRecordS() {
        return (_liveClass & 0x01) != 0;
    }

    public boolean getEnableZyVideo() {
        return (_content & 0x2000) != 0;
    }

    // 学生允许编辑名称
    public boolean getEnableStudentEditName() {
        return (_base & 0x100) != 0;
    }

    /**
     * Returns videoISP unchanged, which may be null.
     */
    public String getUploadMode() {
        return videoISP;
    }

    public boolean getEnableClassIconTag() {
        return (_liveClass & 0x100) != 0;
    }

    // 文件打开中
    public boolean getFileOpenType() {
        // 0x0080000 is bit 0x80000 of _base, written with a leading zero.
        return (_base & 0x0080000) != 0;
    }

    // 教学中，上课中，不能签到
    public boolean getTeaching() {
        return (_base & 0x0040) != 0;
    }

    public boolean getSupportCast() {

        return (_liveClass & 0x2000) != 0;
    }

    //支持按题批量打分
    public boolean getSupportZyPigaiOcr() {
        return (_content & 0x40000) != 0;
    }

    public List<String> getPayProvider() {
        return payProvider;
    }

    public boolean isSupportedWatherMark() {
        return (_base & 0x2000) != 0;
    }
}
