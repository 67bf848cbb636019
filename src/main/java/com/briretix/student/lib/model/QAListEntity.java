package com.briretix.student.lib.model;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the question list: the question thread and the files of its messages.
 */
public class QAListEntity implements Serializable {

    private ThreadBean thread;
    /**
     * The thread's message files, by id.
     */
    private List<DetailBean> detail;

    public ThreadBean getThread() {
        return thread;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * A question: its topic, who asked (studentId, sname, sav avatar) and who answers (teacherId,
     * tname, tav avatar) in which class, the folder of its messages (dirid), the last update in
     * milliseconds, and its status (bit 0 set once the teacher replied).
     */
    public static class ThreadBean implements Serializable {

        private int id;
        private String topic;
        /**
         * Only bit 0 says the teacher replied. Test it with status & 1, since other bits may be
         * set.
         */
        private int status;
        private int studentId;
        private int groupId;
        private int teacherId;
        /**
         * The folder holding the thread's message files.
         */
        private String dirid;
        private long updateTime;
        private String sname;
        /**
         * sav and tav are the student's and the teacher's avatars.
         */
        private String sav;
        private String tname;
        private String tav;

        public int getId() {
            return id;
        }

        public String getTopic() {
            return topic;
        }

        public int getStatus() {
            return status;
        }

        public int getStudentId() {
            return studentId;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getTeacherId() {
            return teacherId;
        }

        public String getDirid() {
            return dirid;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public String getSname() {
            return sname;
        }

        public String getSav() {
            return sav;
        }

        public String getTname() {
            return tname;
        }

        public String getTav() {
            return tav;
        }
    }

    /**
     * A message file of the thread, by its file id.
     */
    public static class DetailBean implements Serializable {

        private String _id;

        public String get_id() {
            return _id;
        }
    }
}
