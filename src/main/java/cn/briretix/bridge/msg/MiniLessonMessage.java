package cn.briretix.bridge.msg;

import java.util.List;

/**
 * A control message of the mini-lesson recorder: 2001 ready [type, duration, draft], 2002 stop
 * preview [type], 2003 content changed [type, duration]. Durations are in milliseconds.
 */
public class MiniLessonMessage extends CTMessage {

    public MiniLessonMessage(String method, Object params) {
        super(method, params);
    }

    /** 0 when the message has no duration. */
    public int getDuration() {
        List<?> list = getParams_2();
        if (list != null && list.size() > 1 && list.get(1) instanceof Number) {
            // Truncated to int: 1500.0 gives 1500 ms; an int holds about 24 days.
            return ((Number) list.get(1)).intValue();
        }
        return 0;
    }

    public boolean isDraft() {
        List<?> list = getParams_2();
        // Only a Boolean true counts; 1 or "true" give false.
        return list != null && list.size() > 2 && Boolean.TRUE.equals(list.get(2));
    }
}
