/*
 * Holds the id, group ids, media type and end time of a live class copied from a LiveInfoEntity by
 * parse, which leaves teacherObj and assistantObj null.
 */
package com.briretix.student.lib.model;

import com.briretix.student.lib.api.response.NcUserInfo;

import java.util.List;

public class ClassInfo {
    public Integer myid;

    public NcUserInfo teacherObj;
    public NcUserInfo assistantObj;

    public  List<Integer> groupIds;
    public int mediaType;

    public long ret;

    /**
     * liveInfoResponse must be non-null, since every line reads from it.
     */
    public static ClassInfo parse(LiveInfoEntity liveInfoResponse) {
        ClassInfo classInfo = new ClassInfo();

        classInfo.myid = liveInfoResponse.getId();
        classInfo.groupIds = liveInfoResponse.getGroupIds();
        classInfo.mediaType = liveInfoResponse.getMediaType();
        classInfo.ret = liveInfoResponse.getEndTime();
        return classInfo;

    }

    /**
     * Any parse failure, including a null string, gives 0 instead of an exception.
     */
    private static Integer parseInt(String str) {
        try {
            Integer integer = Integer.parseInt(str);
            return integer;
        } catch (Exception ex) {
            return 0;
        }
    }

}
