package cn.briretix.upime;

import java.util.Map;

/**
 * A recorded mini lesson as the recorder reports it: its file, its cover image and its duration in
 * milliseconds. The topic is set by the recording screen.
 */
public class LessonInfo {
    public String fileName;
    public String coverName;
    public int duration;
    public String topic;

    /**
     * A missing filename or covername stays null, and a non-string one throws ClassCastException.
     */
    public static LessonInfo parse(Map<String, Object> map) {
        LessonInfo info = new LessonInfo();
        info.fileName = (String) map.get("filename");
        info.coverName = (String) map.get("covername");
        // A duration that is missing or not a number stays 0. A fractional one is truncated, so
        // 1500.9 becomes 1500.
        Object duration = map.get("duration");
        if (duration instanceof Number) {
            info.duration = ((Number) duration).intValue();
        }
        return info;
    }

    @Override
    public String toString() {
        return "LessonInfo{" +
                "fileName='" + fileName + '\'' +
                ", coverName='" + coverName + '\'' +
                ", duration=" + duration +
                ", topic='" + topic + '\'' +
                '}';
    }
}
