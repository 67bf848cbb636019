package cn.briretix.server.req.dealtool;

import java.util.Arrays;
import java.util.List;

/**
 * Drives the lesson recorder: startRecord, pauseRecord, stopRecord, getTime (answers the recorded
 * milliseconds), saveRecord, finishRecord (both answer the lesson's info map) and exitRecord.
 */
public class RecordCourseRequest extends DealToolRequest {
    private final String action;

    public RecordCourseRequest(String action) {
        this.action = action;
    }

    @Override
    protected List<Object> getMessage() {
        // The action string is sent as given, not checked against the names above.
        return Arrays.<Object>asList("recordCourse", action);
    }
}
