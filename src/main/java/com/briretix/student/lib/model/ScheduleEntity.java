package com.briretix.student.lib.model;

import com.briretix.student.lib.api.response.BasicResp;

import java.util.List;

/**
 * Reply of the timetable: {code, obj:[lesson]}. ScheduleFragment2 also builds one from the class
 * schedule card.
 */
public class ScheduleEntity extends BasicResp<List<ScheduleEntity.ObjBean>> {

    /**
     * A lesson: topic, start and end in milliseconds, the live class (meetingId) and its teacher,
     * whose name is filled in afterwards.
     */
    public static class ObjBean {

        /**
         * Setters exist so ScheduleFragment2 can build a lesson from the class schedule card as
         * well as from the reply.
         */
        private String topic;
        private long startTime;
        private long endTime;
        /**
         * The id of the live class.
         */
        private int meetingId;
        /**
         * A long here, while LiveInfoEntity keeps its teacher as an int.
         */
        private long teacherId;
        /**
         * Not in the reply. It stays null until it is filled in from teacherId.
         */
        private String teacherName;

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getMeetingId() {
            return meetingId;
        }

        public void setMeetingId(int meetingId) {
            this.meetingId = meetingId;
        }

        public long getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(long teacherId) {
            this.teacherId = teacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }
    }
}
