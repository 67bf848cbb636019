/*
 * Group membership record holding an expiry instant, an id and a type code of 1 or 2 for student
 * or teacher, with a check that warns of near expiry.
 */
package com.briretix.student.lib.api.response;

import com.briretix.util.TimeUtil;

public class TeacherGroupInfo {

    public static final int STUDENT = 1;
    public static final int TEACHER = 2;

    public long activeEnd;

    public long id;

    public int type;



    /**
     * Returns false once activeEnd is before the current time; otherwise returns true when
     * activeEnd falls before TimeUtil.getStartOfDay of now plus 31 days, so an end 10 days away
     * gives true and one 40 days away gives false.
     */
    public boolean willExpire() {
        long needTime = activeEnd;
        long now =  System.currentTimeMillis();
         if( needTime < now ){

            return false;
        }

        // 31 天的毫秒数
        long DAY = 31L * 24 * 3600 * 1000;
        long day = TimeUtil.getStartOfDay(System.currentTimeMillis() + DAY);

        if( activeEnd < day ){
            return true;
        }

        return false;
    }

    public boolean isStudent(){
        return type == STUDENT;
    }

    public boolean isTeacher(){
        return type == TEACHER;
    }
}
